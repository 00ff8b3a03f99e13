package com.alvaza.base.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar translucency and icon colour helpers. Each Context argument is cast to Activity, so
 * any other context throws ClassCastException.
 */
public class StatusBarUtil {

    private static final int TYPE_MIUI = 0;
    private static final int TYPE_FLYME = 1;
    // android 6.0
    private static final int TYPE_M = 3;

    /***
     *set ActionBar or Toolbar color
     *
     *@param activity
     *@param colorId  color id
     */
    public static void setActionBar(Context activity, int colorId) {
        // Below KITKAT the window flag is left alone, but the tint manager is still applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager((Activity) activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorId);
    }

    /**
     * set status bar transparency
     * @param activity
     * @param on
     */
    public static void setTranslucentStatus(Context activity, boolean on) {
        Window win = ((Activity) activity).getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this one bit is toggled; all other window flags are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * set Activity's Window status bar transparency
     *
     * @param activity
     */
    private static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // From LOLLIPOP, the translucent flag is cleared and the window draws the bar itself in a
        // transparent colour, with the layout extending under it. KITKAT falls back to the
        // translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * set Activity's Window status bar color to white.
     * Fit system(miui,flyme,android 6.0) status bar dark font icon
     */
    public static void setImmersiveStatusBar(Activity activity, boolean haveTranslucentBar) {
        // set status bar translucent
        setTranslucentStatus(activity);
        // To set the status bar dark font icon
        if (haveTranslucentBar) {
            // The platform light-status-bar flag is used from M onward. The reflection-based
            // TYPE_MIUI and TYPE_FLYME paths run only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarFontIconDark(activity, TYPE_M);
            } else if (OSUtil.isMiui()) {
                setStatusBarFontIconDark(activity, TYPE_MIUI);
            } else if (OSUtil.isFlyme()) {
                setStatusBarFontIconDark(activity, TYPE_FLYME);
            } else {//other, such as android 4.4
                //it will have gray color, just can't make icon dark
                setStatusBarColor(activity, 0xffcccccc);
            }
        }
    }

    /**
     * set status bar dark font icon
     *
     * @param activity
     * @param type     different type will Let different method
     */
    private static void setStatusBarFontIconDark(Activity activity, int type) {
        switch (type) {
            case TYPE_MIUI:
                setMiuiUI(activity, true);
                break;
            case TYPE_FLYME:
                setFlymeUI(activity, true);
                break;
            case TYPE_M:
                setCommonUI(activity);
                break;
            default:
                break;
        }
    }

    /**
     * to set android6.0 status bar dark font icon
     */
    private static void setCommonUI(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // This replaces the whole visibility mask, so LAYOUT_STABLE from setTranslucentStatus
            // is dropped, while LAYOUT_FULLSCREEN is set again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * to set flyme os status bar dark font icon
     */
    private static void setFlymeUI(Activity activity, boolean darkFont) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The first field is a static bit constant, read with a null receiver. The second is
            // the per-instance flags word on lp.
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            meizuFlags.setAccessible(true);
            darkFlag.setAccessible(true);
            int bit = meizuFlags.getInt(null);
            int value = darkFlag.getInt(lp);
            if (darkFont) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            darkFlag.setInt(lp, value);
            // lp is changed through reflection and only takes effect once it is set back on the
            // window. A missing field or denied access is only logged, and the bar stays as it
            // was.
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to set miui status bar dark font icon
     *
     * @param activity
     * @param darkFont
     */
    private static void setMiuiUI(Activity activity, boolean darkFont) {
        try {
            Window window = activity.getWindow();
            Class<?> clazz = activity.getWindow().getClass();
            @SuppressLint("PrivateApi")
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the argument to getInt is ignored.
            int darkFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

            // Both branches pass darkFlag as the second argument. Only the first differs: darkFlag
            // for dark icons, 0 for light ones.
            if (darkFont) {
                //status bar dark font icon
                extraFlagField.invoke(window, darkFlag, darkFlag);
            } else {
                //status bar light font icon
                extraFlagField.invoke(window, 0, darkFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *set Activity's Window status bar color
     *
     *@param activity
     *@param color  status bar color
     */
    private static void setStatusBarColor(Activity activity, int color) {
        // From LOLLIPOP the colour is set directly. On KITKAT a tint view is laid over the
        // translucent bar. Below KITKAT nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        }
    }
}

/*
 * Builds and shows the editor's dialogs: toasts for short messages, one shared loading dialog, and
 * alert dialogs with up to two buttons. Overloads that take string resource ids resolve them and
 * delegate to the String versions. The show methods call the matching create method and then show
 * the result. The loading dialog lives in one static field, so a new one first dismisses the
 * previous one, and cancelLoadingDialog clears it. The createAlertDialog overloads return dialogs
 * that are not yet shown.
 */
package com.pelvovik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 系统对话框: 提示、确认与加载中
 */
public class SysAlertDialog {

    /**
     * The one loading dialog currently tracked; set by showLoadingDialog and set to null by
     * cancelLoadingDialog. Being static, it holds the dialog, and so its context, until it is
     * cancelled or replaced.
     */
    private static Dialog mLoadingDialog;

    /**
     * 自动消失的提示
     *
     * @param title    标题, 可为空
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void showAutoHideDialog(Context context, String title, String message, int duration) {
        if (context == null) {
            return;
        }
        String text;
        // An empty part is dropped so no blank line appears: title "Saved" with message "Done"
        // gives "Saved\nDone", while a title alone gives just "Saved".
        if (TextUtils.isEmpty(title)) {
            text = message;
        } else if (TextUtils.isEmpty(message)) {
            text = title;
        } else {
            text = title + "\n" + message;
        }
        // Both parts empty means there is nothing to show, so no toast is made.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Any duration other than LENGTH_LONG falls back to LENGTH_SHORT.
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * @param titleId 0 表示无标题
     */
    public static void showAutoHideDialog(Context context, int titleId, int messageId, int duration) {
        if (context == null) {
            return;
        }
        // A zero id becomes null, which the String overload treats as absent.
        showAutoHideDialog(context, titleId == 0 ? null : context.getString(titleId),
                messageId == 0 ? null : context.getString(messageId), duration);
    }

    public static Dialog showLoadingDialog(Context context, int messageId) {
        // context must not be null here, since getString is called before the null check of the
        // main overload.
        return showLoadingDialog(context, context.getString(messageId));
    }

    public static Dialog showLoadingDialog(Context context, String message) {
        return showLoadingDialog(context, message, false, null);
    }

    /**
     * 加载中 (同一时间只有一个, 新的替换旧的)
     */
    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener) {
        // The old loading dialog is dismissed even when this call goes on to return null, so a
        // failed call still leaves none showing.
        cancelLoadingDialog();
        // Showing a window for a finishing activity would fail, so null is returned instead.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px, used for the outer padding and for the
        // gap before the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // Without a message only the spinner is shown.
        if (!TextUtils.isEmpty(message)) {
            TextView textView = new TextView(context);
            textView.setText(message);
            textView.setPadding(padding, 0, 0, 0);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it; only the back key can, and only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // Stored after show so that cancelLoadingDialog, or the next showLoadingDialog, can
        // dismiss it.
        mLoadingDialog = dialog;
        return dialog;
    }

    public static void cancelLoadingDialog() {
        if (mLoadingDialog != null) {
            // Dismissing a dialog whose window has already been detached throws
            // IllegalArgumentException, so that case is caught.
            try {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window's activity is already gone.
            }
            // The field is cleared whether or not dismissing worked, so the same dialog is never
            // dismissed twice.
            mLoadingDialog = null;
        }
    }

    /**
     * 只有一个转动图标的加载框 (未显示)
     */
    public static Dialog createAlertDialog(Context context, int drawableId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableId);
        // Rotates about the view's centre (0.5 of its own width and height), one full turn every
        // 1000 ms, repeated without end at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        Dialog dialog = new Dialog(context);
        dialog.setContentView(imageView);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the icon visible, without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The spin starts only when the dialog is shown and is cleared on dismiss, so a dialog
        // that is created but never shown never animates.
        dialog.setOnShowListener(d -> imageView.startAnimation(rotate));
        dialog.setOnDismissListener(d -> imageView.clearAnimation());
        return dialog;
    }

    /**
     * 配音: 替换原有的声音 或 新增一个 (未显示)
     */
    public static Dialog createAlertDialog(Context context, DialogInterface.OnClickListener replaceListener,
                                           DialogInterface.OnClickListener addListener) {
        // The positive button carries replaceListener and the negative button carries addListener.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.sys_alert_tts_message)
                .setPositiveButton(R.string.sys_alert_tts_replace, replaceListener)
                .setNegativeButton(R.string.sys_alert_tts_add, addListener)
                .create();
    }

    /**
     * 两个按钮的确认框 (未显示)
     *
     * @param negativeColor 按钮文字的颜色资源, 0 为默认
     */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, int negativeColor,
                                           DialogInterface.OnClickListener negativeListener,
                                           String positiveText, int positiveColor,
                                           DialogInterface.OnClickListener positiveListener,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        // An empty title, message or button text is skipped, so passing null for a button's text
        // leaves that button out.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        AlertDialog dialog = builder.create();
        // AlertDialog creates its buttons only when first shown, so the colours are set in the
        // show listener rather than here.
        dialog.setOnShowListener(d -> {
            setButtonColor(context, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
            setButtonColor(context, dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
        });
        return dialog;
    }

    private static void setButtonColor(Context context, Button button, int colorId) {
        // A button left out because its text was empty, or a colour id of 0, keeps the default
        // colour.
        if (button != null && colorId != 0) {
            button.setTextColor(ContextCompat.getColor(context, colorId));
        }
    }

    /**
     * 显示两个按钮的提示框; 文字为空的按钮不显示
     */
    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener) {
        // Colours of 0 keep the default button colours; the dialog is cancelable and has no cancel
        // listener.
        Dialog dialog = createAlertDialog(context, title, message, negativeText, 0, negativeListener,
                positiveText, 0, positiveListener, true, null);
        dialog.show();
        return dialog;
    }

    /**
     * 无标题
     */
    public static Dialog showAlertDialog(Context context, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener) {
        return showAlertDialog(context, null, message, negativeText, negativeListener, positiveText, positiveListener);
    }

    public static Dialog showAlertDialog(Context context, int messageId,
                                         int negativeId, DialogInterface.OnClickListener negativeListener,
                                         int positiveId, DialogInterface.OnClickListener positiveListener) {
        // A zero button id becomes null and that button is left out; messageId is always resolved,
        // so it must be a real resource.
        return showAlertDialog(context, null, context.getString(messageId),
                negativeId == 0 ? null : context.getString(negativeId), negativeListener,
                positiveId == 0 ? null : context.getString(positiveId), positiveListener);
    }
}

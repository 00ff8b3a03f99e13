/*
 * Persists the startup configuration and two placeholder paths in the private "coreConfig"
 * SharedPreferences, so that initializeAfterCrash can re-run CoreHelper.initialize with them after
 * a restart. A restore finds data only if putConfig ran in an earlier run, and it throws when no
 * config is stored. The player frame path is also kept in a static field, which the restore
 * refills from storage.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.internal.CoreConfig;

/**
 * 软件参数保存器
 */

public class AppHandler {
    private static final String TAG = "AppHandler";

    private static final String KEY_MEDIA_PLACE_HOLDER_PATH = "mediaplaceholderpath";
    // 画布背景（占位图）
    private static final String KEY_PLAYER_BG_HOLDER_PATH = "player_bg_holder_path";

    private static final String KEY_INIT = "init";

    private static final String SP_NAME = "coreConfig";

    private static SharedPreferences getSharedPrefrence(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null only for a null context; a missing key gives an empty string.
     */
    private static String getValue(Context context, String key) {
        if (context == null)
            return null;
        SharedPreferences sharedPrefrence = getSharedPrefrence(context);
        return sharedPrefrence.getString(key, "");
    }

    /**
     * The stored value is a Parcelable flattened to a string by ParcelableUtils and rebuilt with
     * CoreConfig.CREATOR; an empty or absent value yields null.
     */
    private static CoreConfig getConfig(Context context) {
        if (context == null)
            return null;
        String init = getValue(context, KEY_INIT);
        if (!TextUtils.isEmpty(init)) {
            return ParcelableUtils.toParcelObj(init, CoreConfig.CREATOR);
        }
        return null;
    }

    private static void apply(SharedPreferences sharedPrefrence, String key, String value) {
        SharedPreferences.Editor editor = sharedPrefrence.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a crash right afterwards can lose the write.
        editor.apply();
    }

    public static void putConfig(Context context, CoreConfig config) {
        if ((context != null) && (config != null)) {
            SharedPreferences preferences = getSharedPrefrence(context
                    .getApplicationContext());
            // Writes only when the serialized config is non-empty and differs from the stored
            // string, so repeating an equal config does no I/O.
            String init = preferences.getString(KEY_INIT, "");
            String parcelStr = ParcelableUtils.toParcelStr(config);
            if (!TextUtils.equals(init, parcelStr)) {
                if (!TextUtils.isEmpty(parcelStr)) {
                    apply(preferences, KEY_INIT, parcelStr);
                }
            }
        }
    }

    /**
     * 设置当前context参数
     *
     * @param context         : app context
     * @param placeHolderPath : media place holder path
     */
    public static void putConfig(Context context, String placeHolderPath) {
        if ((context != null) && !TextUtils.isEmpty(placeHolderPath)) {
            SharedPreferences sharedPrefrence = getSharedPrefrence(context);
            String old = sharedPrefrence.getString(KEY_MEDIA_PLACE_HOLDER_PATH, "");
            if (!TextUtils.equals(old, placeHolderPath)) {
                if (!TextUtils.isEmpty(placeHolderPath)) {
                    apply(sharedPrefrence, KEY_MEDIA_PLACE_HOLDER_PATH, placeHolderPath);
                }
            }
        }
    }

    private static String mPlayerFramePath;

    public static void putBGHolderPath(Context context, String holderPath) {
        // The static field is set before any check, so it changes even for a null context or an
        // empty path, while storage keeps the last non-empty path.
        mPlayerFramePath = holderPath;
        if ((context != null) && !TextUtils.isEmpty(holderPath)) {
            SharedPreferences sharedPrefrence = getSharedPrefrence(context);
            String old = sharedPrefrence.getString(KEY_PLAYER_BG_HOLDER_PATH, "");
            if (!TextUtils.equals(old, holderPath)) {
                if (!TextUtils.isEmpty(holderPath)) {
                    apply(sharedPrefrence, KEY_PLAYER_BG_HOLDER_PATH, holderPath);
                }
            }
        }
    }

    public static String getPlayerFramePath() {
        return mPlayerFramePath;
    }

    public static void initializeAfterCrash(Context context) throws InitializeException {
        if (context == null) {
            throw new InitializeException(
                    "initializeAfterCrash: context is null");
        }
        context = context.getApplicationContext();
        CoreConfig config = getConfig(context);
        if (config != null) {
            LogUtil.i(TAG, "init: " + config);

            // Re-initializes with the stored root path, app key, secret, license key and forced
            // software decoder flag, plus a fixed false.
            CoreHelper.initialize(context, config.getRootPath(),
                    config.getAppKey(), config.getAppSecret(),
                    config.getLicenseKey(), false, config.isForceSWDecoder());

            String mediaPlaceHolderPath = getValue(context, KEY_MEDIA_PLACE_HOLDER_PATH);
            if (!TextUtils.isEmpty(mediaPlaceHolderPath)) {
                CoreHelper.setMediaPlaceHolderPath(mediaPlaceHolderPath);
            }
            // Becomes an empty string when no frame path was stored.
            mPlayerFramePath = getValue(context, KEY_PLAYER_BG_HOLDER_PATH);
        } else {
            // Callers must handle InitializeException when nothing was saved.
            throw new InitializeException(
                    "initializeAfterCrash: restore failed");
        }

    }

    public static Context getAppContext() {
        return EnhanceVideoEditor.getContext();
    }

}

/*
 * Keeps the in-app language choice in private SharedPreferences and turns it into a Locale for the
 * app's resources. sCurrentLanguage caches the saved value, with -1 meaning not read yet.
 * getAppLanguage refills the cache, and changeAppLanguage writes both the store and the cache.
 * changeAppLanguage updates the default locale and the application resources at once, while
 * attachBaseContext builds a context with the locale for each activity, so screens created later
 * pick it up.
 */
package com.pelvovik.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.pelvovik.utils.Utils;

import java.util.Locale;

/**
 * 应用内语言: 0 跟随系统, 1 简体中文, 2 英文
 */
public class ChangeLanguageHelper {

    public static final int LANGUAGE_SYSTEM = 0;
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    private static final String PREFERENCES_NAME = "pelvovik_language";
    private static final String KEY_LANGUAGE = "app_language";

    /**
     * -1 means the preference has not been read in this process.
     */
    private static int sCurrentLanguage = -1;

    private static SharedPreferences getPreferences(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的语言
     */
    public static int getAppLanguage(Context context) {
        sCurrentLanguage = getPreferences(context).getInt(KEY_LANGUAGE, LANGUAGE_SYSTEM);
        return sCurrentLanguage;
    }

    /**
     * 当前的语言 (未读过时读保存的)
     */
    public static int getCurrentLanguage() {
        if (sCurrentLanguage < 0) {
            Context context = Utils.getContext();
            // Without a context the system setting is returned but not cached, so a later call
            // tries the store again.
            return context == null ? LANGUAGE_SYSTEM : getAppLanguage(context);
        }
        return sCurrentLanguage;
    }

    /**
     * 保存语言并更新应用的资源; 界面要重建才显示新的语言
     */
    public static void changeAppLanguage(Context context, int language) {
        getPreferences(context).edit().putInt(KEY_LANGUAGE, language).apply();
        sCurrentLanguage = language;
        Locale locale = getLocale(language);
        // Locale.setDefault changes formatting defaults for the whole process, not only the
        // resources.
        Locale.setDefault(locale);
        updateResources(context.getApplicationContext() != null ? context.getApplicationContext() : context, locale);
    }

    /**
     * Activity.attachBaseContext 中使用: 按语言包装 context
     */
    public static Context attachBaseContext(Context context, int language) {
        Locale locale = getLocale(language);
        // Copies the configuration so the base context's own configuration is left untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
        return context.createConfigurationContext(configuration);
    }

    /**
     * 当前界面语言是否中文
     */
    public static boolean isZh(Context context) {
        Locale locale;
        if (context == null) {
            locale = Locale.getDefault();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Only the language part is compared, so any Chinese variant counts.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    private static Locale getLocale(int language) {
        if (language == LANGUAGE_CHINESE) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (language == LANGUAGE_ENGLISH) {
            return Locale.ENGLISH;
        }
        // LANGUAGE_SYSTEM and any other unknown value fall through to the device's first system
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Unlike attachBaseContext, this edits the resources' current configuration object in
        // place before applying it.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

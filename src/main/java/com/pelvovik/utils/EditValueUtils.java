/*
 * Holds pixel sizes, timeline colours and timing limits in mutable static fields shared across the
 * app. The first getInstance call runs the private constructor, which converts dp sizes for the
 * device density and loads colours from resources into those fields. Until then the size fields
 * keep their raw initialisers, EDIT_MENU_WIDTH and every colour stay 0, so getInstance must run
 * before they are read.
 */
package com.pelvovik.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class EditValueUtils {

    /**
     * This 60 is only a placeholder; the constructor replaces it with 50 dp converted to pixels,
     * e.g. 150 px at density 3.
     */
    public static int THUMB_WIDTH = 60;
    public static int THUMB_HEIGHT = 60;
    public static int PIP_WIDTH = 40;
    public static int PIP_HEIGHT = 40;
    public static int LINE_HEIGHT = 80;
    /**
     * ITEM_TIME is the only field changed after construction, through setItemTime.
     */
    public static float ITEM_TIME = 1.0f;
    public static float COVER_TIME = 0.3f;
    public static int EDIT_MENU_WIDTH;
    public static final float ITEM_TIME_MAX = 15;

    public static final float ITEM_TIME_MIN = 0.1f;
    public static final int MIN_SPLIT = 100;
    //投影封面
    public static final int COVER_MAX = 1920;
    //最大图片尺寸
    public static final float IMAGE_MAX = 30000f;
    public static int COLOR_EFFECT;
    public static int COLOR_MASK;
    public static int COLOR_DOODLE;
    public static int COLOR_GRAFFITI;
    public static int COLOR_MUSIC;
    public static int COLOR_SELECT_MUSIC;
    public static int COLOR_TEXT_TEMPLATE;
    public static int COLOR_EXTRACT_TEXT_TEMPLATE;
    public static int COLOR_FICTITIOUS_CV;
    public static int COLOR_PARTICLE;
    public static int COLOR_PIP;
    public static int COLOR_STICKER;
    public static int COLOR_ADJUST;
    public static int COLOR_TEXT;
    public static int COLOR_FILTER;
    public static float ENDING_TIME = 3.0f;
    public static int MODE_DELETE_WATERMARK;
    /**
     * 比特率
     */
    public static final float BIT_RATE[][] = {{4f, 4.5f, 5f, 5.5f, 6f}, {8f, 9f, 10f, 13f, 14f}, {14f, 15f, 16f, 20f, 23f}, {20f, 21f, 25f, 30f, 35f}};
    /**
     * 默认跳过的时间
     */
    public static final int DEFAULT_TIME = 3000;

    /**
     * The field is volatile so the double-checked locking in getInstance never hands a thread a
     * partly built instance.
     */
    private static volatile EditValueUtils singleton = null;

    /**
     * The second null check inside the lock stops two racing threads from both running the
     * constructor and loading the statics twice.
     */
    public static EditValueUtils getInstance(Context context) {
        if (singleton == null) {
            synchronized (EditValueUtils.class) {
                if (singleton == null) {
                    // Only the application context is passed on, and the constructor just reads
                    // resources from it without keeping it.
                    singleton = new EditValueUtils(context.getApplicationContext());
                }
            }
        }

        return singleton;
    }

    private EditValueUtils(Context context) {
        THUMB_WIDTH = CoreUtils.dip2px(context, 50);
        THUMB_HEIGHT = CoreUtils.dip2px(context, 50);
        PIP_WIDTH = CoreUtils.dip2px(context, 40);
        PIP_HEIGHT = CoreUtils.dip2px(context, 40);
        LINE_HEIGHT = CoreUtils.dip2px(context, 70);
        COLOR_EFFECT = ContextCompat.getColor(context, R.color.data_effects);
        COLOR_MASK = ContextCompat.getColor(context, R.color.data_masks);
        // This field named MODE_DELETE_WATERMARK receives a colour int, not the mode id 999 in
        // EditStaticCode.
        MODE_DELETE_WATERMARK = ContextCompat.getColor(context, R.color.data_delete_watermark);
        COLOR_DOODLE = ContextCompat.getColor(context, R.color.data_doodles);
        COLOR_GRAFFITI = ContextCompat.getColor(context, R.color.data_graffiti);
        COLOR_PARTICLE = ContextCompat.getColor(context, R.color.data_particle);
        COLOR_STICKER = ContextCompat.getColor(context, R.color.data_stickers);
        COLOR_TEXT = ContextCompat.getColor(context, R.color.data_texts);
        COLOR_PIP = ContextCompat.getColor(context, R.color.data_pips);
        COLOR_MUSIC = ContextCompat.getColor(context, R.color.data_musics);
        COLOR_SELECT_MUSIC = ContextCompat.getColor(context, R.color.data_select_musics);
        COLOR_FILTER = ContextCompat.getColor(context, R.color.data_filters);
        COLOR_ADJUST = ContextCompat.getColor(context, R.color.data_adjust);
        COLOR_TEXT_TEMPLATE = ContextCompat.getColor(context, R.color.data_text_templates);
        COLOR_EXTRACT_TEXT_TEMPLATE = ContextCompat.getColor(context, R.color.data_extract_text_templates);
        COLOR_FICTITIOUS_CV = ContextCompat.getColor(context, R.color.kk_data_fictitious_cv);
        EDIT_MENU_WIDTH = CoreUtils.dip2px(context, 104);
    }

    /**
     * Stores the value unchanged, with no check against ITEM_TIME_MIN or ITEM_TIME_MAX.
     */
    public static void setItemTime(float itemTime) {
        EditValueUtils.ITEM_TIME = itemTime;
    }
}

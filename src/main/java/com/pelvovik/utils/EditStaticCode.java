/*
 * Compile-time constants shared by the editing code, with no behaviour of their own: CODE_FOR_*
 * request codes, MODE_* ids for edit modes, two result codes and two string keys. Each is a static
 * final primitive or String, so Java inlines the value into every class that reads it, and
 * changing a number only takes effect once those classes are recompiled. Values are distinct
 * within the CODE_FOR_* group and within the MODE_* group, so either set can be used as switch
 * cases without clashes.
 */
package com.pelvovik.utils;

public class EditStaticCode {

    /**
     * 读取SDCARD权限
     */
    public static final int CODE_FOR_READ_EXTERNAL_STORAGE_PERMISSIONS = 1;
    /**
     * The CODE_FOR_* codes from 600 to 621 run one apart, and CODE_FOR_MUSIC_MANY further down
     * also sits in that range at 604.
     */
    public static final int CODE_FOR_ADD_WATERMARK = 600;
    public static final int CODE_FOR_EDIT_APPEND = 601;
    public static final int CODE_FOR_CANVAS = 602;
    public static final int CODE_FOR_EDIT_APPEND_TEXT = 605;
    public static final int CODE_FOR_EDIT_CROP = 606;
    public static final int CODE_FOR_EDIT_REPLACE = 607;
    public static final int CODE_FOR_EDIT_TEXT = 608;
    public static final int CODE_FOR_COLLAGE_ADD_MEDIA = 609;
    public static final int CODE_FOR_COLLAGE_EDIT = 610;
    public static final int CODE_FOR_COLLAGE_REPLACE = 611;
    public static final int CODE_FOR_COVER = 612;
    public static final int CODE_FOR_COVER_CROP = 613;
    public static final int CODE_FOR_WATERMARK_CROP = 614;
    public static final int CODE_FOR_EDIT_COVER = 615;
    public static final int CODE_FOR_EXTRACT_MUSIC = 616;
    public static final int CODE_FOR_LOCAL_VIDEO_MUSIC = 617;
    public static final int CODE_FOR_EXPORT_TEMPLATE = 618;
    public static final int CODE_FOR_TRIM_FIXED = 619;
    public static final int CODE_FOR_INTERCEPT_CROP = 620;
    public static final int CODE_FOR_RECORDER_CROP = 621;

    /**
     * 604 belongs to the same 600-range as the CODE_FOR_* block above, even though it is declared
     * here.
     */
    public static final int CODE_FOR_MUSIC_MANY = 604;
    /**
     * MODE_PREVIEW (0) and MODE_ALL (-1) lie below every positive MODE_* id that follows, so
     * neither can be mistaken for a specific mode.
     */
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_ALL = -1;

    public static final int MODE_SPINDLE = 1;//主轴
    public static final int MODE_MUSIC = 32;//音乐
    public static final int MODE_VOLUME = 60;//音量
    public static final int MODE_MUSIC_PITCH = 61;//变声
    public static final int MODE_SOUND_EFFECT = 62;//音效
    public static final int MODE_PROPORTION = 2;//画幅尺寸
    public static final int MODE_TEXT = 30;//文本
    public static final int MODE_STICKER = 31;//贴纸
    public static final int MODE_TEXT_STICKER = 3;//复用文字贴纸
    public static final int MODE_DOODLE = 12;//涂鸦
    public static final int MODE_SOUND = 33;//声音相关（除音乐以外相关）
    public static final int MODE_RECORDING = 34;//录音
    public static final int MODE_MEDIA = 36;
    public static final int MODE_FREEZE = 37;
    public static final int MODE_SWITCH_SPINDLE = 38;//切换（替换）主轴
    public static final int MODE_SWITCH_PIP = 39;//切换（替换）画中画
    public static final int MODE_EFFECT = 6;//特效
    public static final int MODE_PIP = 5;//画中画
    public static final int MODE_AUDIO = 4;//声音
    public static final int MODE_BACKGROUND = 8;//背景
    public static final int MODE_FILTER = 7;//滤镜
    public static final int MODE_MOSAIC = 9;//马赛克
    public static final int MODE_WATERMARK = 10;//水印
    public static final int MODE_TRANSITION = 11;//转场
    public static final int MODE_COVER = 13;//封面
    public static final int MODE_ENDING = 14;//片尾
    public static final int MODE_ENDING_TEXT = 15;//片尾文字
    public static final int MODE_PARTICLE = 16;//粒子
    public static final int MODE_THEME = 18;//主题片头
    public static final int MODE_RULER = 17;//片尾尺子
    /**
     * The value 999 is only a mode id; EditValueUtils has a field with the same name that holds a
     * colour instead.
     */
    public static final int MODE_DELETE_WATERMARK = 999;//水印
    public static final int MODE_FICTITIOUS_CV = 300;//虚拟主播

    /**
     * Ids 3001 and 3002 sit far above the other MODE_* ids, so they can't collide with the small
     * ones.
     */
    public static final int MODE_TEXT_TEMPLATE = 3001;//文字模板
    public static final int MODE_TEXT_NEW = 3002;//新文本

    public static final int MODE_ADJUST = 35;//调色

    /**
     * The two result codes, 113 and 512, also lie outside the 600-range of CODE_FOR_* values.
     */
    public static final int ALBUM_RESULT_CODE_FOR_CAMERA = 113;//录制

    /**
     * SP_NAME and SP_DRAFT_ID are plain strings used as a name and a key; their text must stay
     * unchanged for any stored data under them to be found again.
     */
    public static final String SP_NAME = "draft_save";
    public static final String SP_DRAFT_ID = "draft_id";

    public static final int RECORD_RESULT_CODE_NEXT_STEP = 512;
}

package com.pelvovik.model.template;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.alvaza.AlvaZaHelper;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the template beans: folders and relative paths, the codes a template stores
 * for the engine's enums (filter, voice, blend, effect, transition, mosaic), and registering a
 * template's custom animations, effects, transitions and masks with the engine.
 */
public class TemplateUtils {

    /**
     * Version of the template being read. Beans read it to convert values from older versions.
     */
    public static int tempVersion = 0;

    /**
     * Writes the value unless it is NaN; a missing key reads back as NaN through optDouble.
     */
    public static void putFloat(JSONObject obj, String key, float value) throws JSONException {
        if (!Float.isNaN(value)) {
            obj.put(key, value);
        }
    }

    /**
     * Built-in filters by their template code; 11 is a lookup (picture) filter, which needs its
     * file and is not made from the code alone.
     */
    private static final int[] FILTER_IDS = {
            VisualFilterConfig.FILTER_ID_NORMAL,
            VisualFilterConfig.FILTER_ID_GRAY,
            VisualFilterConfig.FILTER_ID_SEPIA,
            VisualFilterConfig.FILTER_ID_ACV_START,
            VisualFilterConfig.FILTER_ID_BEAUTIFY,
            VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR,
            VisualFilterConfig.FILTER_ID_DARK,
            VisualFilterConfig.FILTER_ID_PIXELATE,
            VisualFilterConfig.FILTER_ID_ECHO,
            VisualFilterConfig.FILTER_ID_VIGNETTE,
            -1,
            VisualFilterConfig.FILTER_ID_LOOKUP,
    };

    /**
     * Colours telling groups apart, used in turn.
     */
    private static final int[] GROUP_COLORS = {
            0xFFE8524A, 0xFF4A90E2, 0xFF50C878, 0xFFF5A623, 0xFF9B59B6,
            0xFF1ABC9C, 0xFFE91E63, 0xFF8D6E63,
    };

    private TemplateUtils() {
    }

    /**
     * The colour marking a group (1 and up).
     */
    public static int getGroupColor(int group) {
        int index = (Math.max(group, 1) - 1) % GROUP_COLORS.length;
        return GROUP_COLORS[index];
    }

    /**
     * Makes the folder name under parent (if missing) and returns its path.
     */
    public static String mkDir(String parent, String name) {
        File file = new File(parent, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * A path stored in a template, resolved against the template folder. An absolute path or an
     * asset/url form is kept; an empty one stays empty.
     */
    public static String getPath(String basePath, String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith("/") || path.contains("://") || TextUtils.isEmpty(basePath)) {
            return path;
        }
        return new File(basePath, path).getAbsolutePath();
    }

    public static int getFilterType(VisualFilterConfig config) {
        if (config == null) {
            return 0;
        }
        int id = config.getId();
        for (int i = 0; i < FILTER_IDS.length; i++) {
            if (FILTER_IDS[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The filter for a template code, or null for none, a lookup or an unknown code.
     */
    public static VisualFilterConfig filterTypeToId(int type) {
        if (type <= 0 || type >= FILTER_IDS.length || FILTER_IDS[type] < 0
                || FILTER_IDS[type] == VisualFilterConfig.FILTER_ID_LOOKUP) {
            return null;
        }
        if (FILTER_IDS[type] == VisualFilterConfig.FILTER_ID_PIXELATE) {
            return new VisualFilterConfig.Pixelate();
        }
        return new VisualFilterConfig(FILTER_IDS[type]);
    }

    /**
     * Voice codes are the MusicFilterType ordinals; an unknown code is the normal voice.
     */
    public static int getAudioFilterType(int index) {
        if (index < 0 || index >= MusicFilterType.values().length) {
            return MusicFilterType.MUSIC_FILTER_NORMAL.ordinal();
        }
        return index;
    }

    public static int getAudioIndex(MusicFilterType type) {
        return type == null ? MusicFilterType.MUSIC_FILTER_NORMAL.ordinal() : type.ordinal();
    }

    /**
     * Blend codes, in the order of the blend menu: 0 none, 1 screen, then darken, overlay,
     * multiply, lighten, hard light, soft light, linear burn, color burn, color dodge; 11 color.
     */
    public static BlendParameters getBlend(int index) {
        switch (index) {
            case 1:
                return new BlendParameters.Screen(false);
            case 2:
                return new BlendParameters.Darken();
            case 3:
                return new BlendParameters.Overlay();
            case 4:
                return new BlendParameters.Multiply();
            case 5:
                return new BlendParameters.Lighten();
            case 6:
                return new BlendParameters.HardLight();
            case 7:
                return new BlendParameters.SoftLight();
            case 8:
                return new BlendParameters.LinearBurn();
            case 9:
                return new BlendParameters.ColorBurn();
            case 10:
                return new BlendParameters.ColorDodge();
            case 11:
                return new BlendParameters.ColorBlend();
            default:
                return null;
        }
    }

    public static int getBlendIndex(BlendParameters parameters) {
        if (parameters instanceof BlendParameters.Screen) {
            return 1;
        } else if (parameters instanceof BlendParameters.Darken) {
            return 2;
        } else if (parameters instanceof BlendParameters.Overlay) {
            return 3;
        } else if (parameters instanceof BlendParameters.Multiply) {
            return 4;
        } else if (parameters instanceof BlendParameters.Lighten) {
            return 5;
        } else if (parameters instanceof BlendParameters.HardLight) {
            return 6;
        } else if (parameters instanceof BlendParameters.SoftLight) {
            return 7;
        } else if (parameters instanceof BlendParameters.LinearBurn) {
            return 8;
        } else if (parameters instanceof BlendParameters.ColorBurn) {
            return 9;
        } else if (parameters instanceof BlendParameters.ColorDodge) {
            return 10;
        } else if (parameters instanceof BlendParameters.ColorBlend) {
            return 11;
        }
        return 0;
    }

    /**
     * Built-in effect codes are EffectType ordinals; 0 means a custom effect from a folder.
     */
    public static EffectType getEffectType(int index) {
        EffectType[] values = EffectType.values();
        if (index < 0 || index >= values.length) {
            return values[0];
        }
        return values[index];
    }

    public static int getEffectIndex(EffectType type) {
        return type == null ? 0 : type.ordinal();
    }

    /**
     * Transition codes are TransitionType ordinals; null for a code past them.
     */
    public static TransitionType getTransitionType(int index) {
        TransitionType[] values = TransitionType.values();
        if (index < 0 || index >= values.length) {
            return null;
        }
        return values[index];
    }

    public static int getTransitionIndex(TransitionType type) {
        return type == null ? 0 : type.ordinal();
    }

    /**
     * Mosaic codes are DewatermarkObject.Type ordinals; null for an unknown code.
     */
    public static DewatermarkObject.Type getMosaicsType(int index) {
        DewatermarkObject.Type[] values = DewatermarkObject.Type.values();
        if (index < 0 || index >= values.length) {
            return null;
        }
        return values[index];
    }

    /**
     * The name a mosaic item is shown and stored by: its type's name.
     */
    public static String getMosaicsName(int index) {
        DewatermarkObject.Type type = getMosaicsType(index);
        return type == null ? null : type.name();
    }

    public static int getMosaicsIndex(String name) {
        for (DewatermarkObject.Type type : DewatermarkObject.Type.values()) {
            if (type.name().equals(name)) {
                return type.ordinal();
            }
        }
        return 0;
    }

    /**
     * Registers the animation folder and writes the engine's id and flags into the info.
     *
     * @return false when the folder is missing or the engine refuses it
     */
    public static boolean registeredAnim(AnimInfo animInfo) {
        if (animInfo == null || TextUtils.isEmpty(animInfo.getLocalFilePath())) {
            return false;
        }
        IAnimation animation = AlvaZaHelper.registerAnim(animInfo.getLocalFilePath());
        if (animation == null) {
            return false;
        }
        animInfo.setAnimId(animation.getId(), animation.isKok());
        animInfo.setPaintMode(animation.isPaintMode());
        animInfo.setWriteMode(animation.getWritingMode());
        return true;
    }

    /**
     * @return the effect's filter id, or 0 when it could not be registered
     */
    public static int registeredEffect(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        IEffect effect = AlvaZaHelper.registerEffect(path);
        return effect == null ? 0 : effect.getId();
    }

    /**
     * @return the mask id, 0 or less when it could not be registered
     */
    public static int registeredMask(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return AlvaZaHelper.registerMask(path);
    }

    /**
     * @return the registered filter id, or minus the TransitionType ordinal for a built-in
     * transition; 0 when it could not be registered
     */
    public static int registeredTransition(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        ITransition transition = AlvaZaHelper.registerTransition(path);
        if (transition == null) {
            return 0;
        }
        TransitionType type = transition.getTransitionType();
        if (type != null && type != TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
            return -type.ordinal();
        }
        return transition.getId();
    }
}

/*
 * Turns a JSON effect config into a tree of VisualCustomFilter objects. parseConfig first rejects
 * configs whose minimum core version is too high. It then builds either a graph of named effects
 * linked by "inputEffect" or one single filter, adds optional "other" filters and a script, and
 * records the version. Every filter goes through parseSingleFilter, which resolves shader and
 * texture paths against the config path with pathLink and passes "textureParams" and
 * "uniformParams" to parseParams. Flag bits choose whether a default input texture is prepended,
 * or whether textures are left for checkTransitionTexture to add "from" and "to" slots.
 */
package com.alvaza.utils.internal.filter;

import android.content.Context;
import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.models.VisualCustomFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods. The one piece of state is the internal-filter map, which every parse
 * reads and fills.
 */
public class VisualCustomFilterHelper {

    /**
     * 附加默认纹理资源参数
     */
    public static final int PARAMS_FLAG_APPEND_DEF_TEX_INTERNAL = 0x1;
    /**
     * 转场需要处理的参数
     */
    private static final int PARAMS_FLAG_TRANSITION = 0x2;

    /**
     * Internal filters, keyed by the full "alvaza:" name. They are shared by every parse, so the
     * same instance is reused across configs.
     */
    private static final LinkedHashMap<String, VisualCustomFilter> internalFitlers = new LinkedHashMap<>();

    /**
     * An inputEffect name with this prefix refers to a shared internal filter, not to an effect
     * declared in the same config.
     */
    private static final String ALVAZA_INTERNAL_PREFIX = "alvaza:";
    private static final String KEY_PARAM_NAME = "paramName";
    /**
     * pathLink removes this prefix before joining with File and adds it back afterwards, so File
     * only ever sees the plain path part.
     */
    private final static String ASSET_PREFIX = "asset://";

    /**
     * 支持转场
     *
     * @param context         app上下文
     * @param jsonObjectEx    jsonObject
     * @param configPath      配置文件路径
     * @param isTransition    是否是转场
     * @return VisualCustomFilter
     * @throws JSONException JSONException
     */
    public static VisualCustomFilter parseConfig(Context context, JSONObjectEx jsonObjectEx, String configPath, boolean isTransition) throws JSONException {
        // optInt gives 0 when "minCoreVer" is missing, so such a config passes for any
        // non-negative core version.
        int alvazaMinVer = jsonObjectEx.optInt("minCoreVer");
        int alvazaVer = AlvaZa.getVersionCode();
        // A too-new config yields null rather than an exception, so callers must check the result.
        if (alvazaMinVer > alvazaVer) return null;

        int ver = jsonObjectEx.optInt("ver", 0);
        // -1 means no duration; only positive values are ever applied to a filter.
        float duration = (float) jsonObjectEx.optDouble("duration", -1D);
        JSONArray effects = jsonObjectEx.optJSONArray("effect");
        VisualCustomFilter customFilter;
        // The graph form needs both ver >= 2 and an "effect" array. With several effects and none
        // that takes a non-internal input, parseMultiFilter returns null and so does this method.
        if (ver >= 2 && effects != null) {
            customFilter = parseMultiFilter(context, effects, isTransition, duration, configPath, null);
            if (customFilter == null) return null;
        } else {
            String builtIn = jsonObjectEx.optString("builtIn", "");
            if (!TextUtils.isEmpty(builtIn)) {
                customFilter = new VisualCustomFilter(isTransition, builtIn);
            } else {
                customFilter = new VisualCustomFilter(isTransition);
            }
            if (ver >= 2) {
                customFilter.setName(jsonObjectEx.optString("name", ""));
            }
            // A missing or zero "nit" asks for the default input texture to be prepended. For
            // transitions this flag has no effect, because parseSingleFilter then passes only the
            // transition flag.
            parseSingleFilter(context, customFilter, isTransition, jsonObjectEx, configPath, jsonObjectEx.optInt("nit") == 0, null);
            if (duration > 0) {
                customFilter.setDuration(duration);
            }
            if (ver >= 5) {
                customFilter.setRepeatMode(jsonObjectEx.optInt("repeatMode", 0));
            }
            // This runs after the params are parsed, so "from" and "to" are placed in front of
            // whatever textures textureParams produced.
            if (isTransition) {
                checkTransitionTexture(customFilter);
            }
        }

        JSONArray other = jsonObjectEx.optJSONArray("other");
        // Each "other" entry must be an object with a "name", or getJSONObject/getString throws.
        // Params are always parsed as non-transition with no default texture, even when the outer
        // config is a transition.
        if (ver >= 6 && other != null) {
            List<VisualCustomFilter> otherFilters = new ArrayList<>();
            for (int i = 0; i < other.length(); i++) {
                JSONObject otherObj = other.getJSONObject(i);
                VisualCustomFilter otherFilter;
                String builtIn = otherObj.optString("builtIn", "");
                if (!TextUtils.isEmpty(builtIn)) {
                    otherFilter = new VisualCustomFilter(isTransition, builtIn);
                } else {
                    otherFilter = new VisualCustomFilter(isTransition);
                }
                otherFilter.setName(otherObj.getString("name"));
                parseSingleFilter(context, otherFilter, false, otherObj, configPath, false, null);
                otherFilters.add(otherFilter);
            }
            customFilter.setOther(otherFilters);
        }
        // The script is kept only when the resolved file exists; otherwise it is dropped without
        // any error.
        if (jsonObjectEx.has("script")) {
            String scriptPath = pathLink(configPath, jsonObjectEx.optString("script"));
            if (FileUtils.isExist(context, scriptPath)) {
                customFilter.setScript(scriptPath);
            }
        }
        customFilter.setVersion(ver);
        return customFilter;
    }

    /**
     * Works in two passes over the same array. The first pass builds every effect by name, and the
     * second links inputs, so an effect may name one declared later. The root is the single effect
     * if there is only one. Otherwise it is what remains after removing every effect used as
     * another's input. Example: A, and B with inputEffect ["A"]: A is removed, and B, with input
     * [A], is returned.
     */
    private static VisualCustomFilter parseMultiFilter(Context context, JSONArray effects, boolean isTransition, float duration, String configPath, String defTexPath) throws JSONException {

        LinkedHashMap<String, VisualCustomFilter> hashMap = new LinkedHashMap<>();
        for (int i = 0; i < effects.length(); i++) {
            JSONObject effect = effects.getJSONObject(i);
            VisualCustomFilter visualCustomFilter;
            String builtIn = effect.optString("builtIn", "");
            if (!TextUtils.isEmpty(builtIn)) {
                visualCustomFilter = new VisualCustomFilter(isTransition, builtIn);
            } else {
                visualCustomFilter = new VisualCustomFilter(isTransition);
            }
            // A missing "name" throws. With a duplicate name, put keeps the later filter, and both
            // JSON entries then resolve to it in the second pass.
            visualCustomFilter.setName(effect.getString("name"));
            // Duration is set before parseSingleFilter because texture sequences read
            // getDuration() while they are parsed.
            if (duration > 0) visualCustomFilter.setDuration(duration);
            hashMap.put(visualCustomFilter.getName(), visualCustomFilter);
            // When called from parseConfig, defTexPath is null.
            parseSingleFilter(context, visualCustomFilter, isTransition, effect, configPath, effect.optInt("nit") == 0, defTexPath);
        }

        List<VisualCustomFilter> tmpSubFilters = new ArrayList<>();
        for (int i = 0; i < effects.length(); i++) {
            JSONObject effect = effects.getJSONObject(i);
            VisualCustomFilter visualCustomFilter = hashMap.get(effect.getString("name"));
            if (visualCustomFilter != null) {
                JSONArray inputEffect = effect.optJSONArray("inputEffect");
                // A list that names only "alvaza:" filters does not count, so such an effect gets
                // no input. For a transition it gets from/to textures instead.
                if (existsValidInputEffect(inputEffect)) {
                    List<VisualCustomFilter> subFilters = new ArrayList<>();
                    for (int j = 0; j < inputEffect.length(); j++) {
                        String name = inputEffect.getString(j);
                        // Internal filters are not added to tmpSubFilters; they are never keys of
                        // hashMap, so there is nothing to remove.
                        if (name.startsWith(ALVAZA_INTERNAL_PREFIX)) {
                            subFilters.add(getOrCreateInternalFilter(name));
                        } else {
                            VisualCustomFilter customFilter = hashMap.get(name);
                            // A name that matches no effect in this config is skipped, and no
                            // error is raised.
                            if (customFilter == null) continue;
                            subFilters.add(customFilter);
                            // Records effects that feed another effect, so that they can be ruled
                            // out as the root below.
                            tmpSubFilters.add(customFilter);
                        }
                    }
                    visualCustomFilter.setInput(subFilters);
                } else if (isTransition) {
                    checkTransitionTexture(visualCustomFilter);
                }
            }
        }

        VisualCustomFilter resultFilter = null;
        // A single effect is returned even when it has no input at all.
        if (hashMap.size() == 1) {
            Map.Entry<String, VisualCustomFilter> next = hashMap.entrySet().iterator().next();
            resultFilter = next.getValue();
        } else {
            for (VisualCustomFilter sub : tmpSubFilters) {
                hashMap.remove(sub.getName());
            }
            // If several remaining effects have inputs, the last one in declaration order wins. If
            // none does, the result stays null.
            for (VisualCustomFilter filterItem : hashMap.values()) {
                if (filterItem.getInput() != null && filterItem.getInput().size() > 0) {
                    resultFilter = filterItem;
                }
            }
        }
        return resultFilter;
    }


    /**
     * Returns true as soon as one entry's string form lacks the internal prefix. Example:
     * ["alvaza:x", "blur"] gives true, and ["alvaza:x"] gives false. optString turns non-string
     * entries into text, so they count as well.
     */
    private static boolean existsValidInputEffect(JSONArray inputEffect) {
        if (inputEffect == null) return false;
        for (int i = 0; i < inputEffect.length(); i++) {
            String name = inputEffect.optString(i);
            if (name != null && !name.startsWith(ALVAZA_INTERNAL_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    private static void parseSingleFilter(Context context, VisualCustomFilter customFilter, boolean isTransition, JSONObject jsonObject, String parseFile, boolean appendDefaultNeed, String defTexPath) throws JSONException {
        // Shader paths are set only when the resolved file exists; otherwise the filter keeps
        // whatever its constructor left.
        String fragPath = pathLink(parseFile, jsonObject.optString("fragShader"));
        if (FileUtils.isExist(context, fragPath)) {
            customFilter.setFragmentShader(fragPath);
        }
        String vertShader = jsonObject.optString("vertShader");
        // An empty "vertShader" is skipped before resolving, so the config directory itself is
        // never probed as a vertex shader.
        if (!TextUtils.isEmpty(vertShader)) {
            String vertPath = pathLink(parseFile, vertShader);
            if (FileUtils.isExist(context, vertPath)) {
                customFilter.setVertexShader(vertPath);
            }
        }
        customFilter.setRepeatMode(jsonObject.optInt("repeatMode", 0));
        // Transitions ignore appendDefaultNeed and always use the transition flag, which keeps
        // parseTextureParams from clearing textures that checkTransitionTexture will extend.
        if (isTransition) {
            parseParams(context, jsonObject, customFilter, parseFile, PARAMS_FLAG_TRANSITION, defTexPath);
        } else {
            parseParams(context, jsonObject, customFilter, parseFile, appendDefaultNeed ? PARAMS_FLAG_APPEND_DEF_TEX_INTERNAL : 0, defTexPath);
        }
    }

    /**
     * Prepends "from" and "to" unless the filter already has at least two textures and one of them
     * has resource type 1. Example: a lone type-1 texture still gets "from" and "to" placed before
     * it, giving three entries.
     */
    private static void checkTransitionTexture(VisualCustomFilter customFilter) {
        boolean needAppend = true;
        TextureResource[] textures = customFilter.getTextureResources();
        if (textures != null && textures.length >= 2) {
            for (TextureResource texture : textures) {
                if (texture.getResourceType() == 1) {
                    needAppend = false;
                    break;
                }
            }
        }
        if (needAppend) {
            List<TextureResource> list = new ArrayList<>();
            list.add(new TextureResource("from"));
            list.add(new TextureResource("to"));
            if (textures != null) {
                Collections.addAll(list, textures);
            }
            textures = new TextureResource[list.size()];
            list.toArray(textures);
            customFilter.setTextureResources(textures);
        }
    }

    /**
     * Passes a null Context on to every FileUtils.isExist call made while parsing.
     */
    public static void parseParams(JSONObject jsonObject, VisualCustomFilter customFilter, String parseFile, int flags, String defTexPath) throws JSONException {
        parseParams(null, jsonObject, customFilter, parseFile, flags, defTexPath);
    }

    /**
     * Textures are parsed before uniforms. The two write separate parts of the filter, so neither
     * step depends on the other.
     */
    public static void parseParams(Context context, JSONObject jsonObject, VisualCustomFilter customFilter, String parseFile, int flags, String defTexPath) throws JSONException {
        JSONArray textureParams = jsonObject.optJSONArray("textureParams");
        parseTextureParams(context, textureParams, customFilter, parseFile, flags, defTexPath);
        JSONArray uniformParams = jsonObject.optJSONArray("uniformParams");
        parseUniformParams(uniformParams, customFilter);
    }

    /**
     * Fills a 16-float array as origin[row * 4 + col]. Anything but exactly four rows yields an
     * all-zero matrix. Shorter rows leave zeros, and longer rows are cut at four values.
     */
    private static Matrix4f initUniformValueMatrix4x4(JSONArray jsonArray) throws JSONException {
        Matrix4f matrix4f;

        float[] origin = new float[16];
        if (jsonArray != null && jsonArray.length() == 4) {
            for (int i = 0; i < 4; i++) {
                JSONArray row = jsonArray.getJSONArray(i);
                int length = Math.min(row.length(), 4);
                for (int j = 0; j < length; j++) {
                    origin[i * 4 + j] = (float) row.getDouble(j);
                }
            }
        }
        matrix4f = new Matrix4f(origin);
        return matrix4f;
    }

    /**
     * Returns null for a null array. A non-numeric entry makes getDouble throw.
     */
    private static float[] initUniformValueFloatArr(JSONArray jsonArray) throws JSONException {
        float[] values = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            values = new float[length];
            for (int i = 0; i < length; i++) {
                values[i] = (float) jsonArray.getDouble(i);
            }
        }
        return values;
    }

    private static void parseUniformParams(JSONArray uniformParams, VisualCustomFilter customFilter) throws JSONException {
        if (uniformParams != null) {
            int length = uniformParams.length();
            if (length <= 0) return;
            for (int i = 0; i < length; i++) {
                parseItemUniformParams(uniformParams.getJSONObject(i), customFilter);
            }
        }
    }

    /**
     * Builds one keyframe per frameArray entry. Each UniformValue spans from the previous
     * keyframe's time to its own, in milliseconds. Example: times 0.5 and 1.2 give [0, 500] and
     * [500, 1200]. A missing or empty frameArray sets no uniform at all.
     */
    private static void parseItemUniformParams(JSONObject itemValue, VisualCustomFilter customFilter) throws JSONException {
        String type = itemValue.optString("type", "");
        JSONArray frameArray = itemValue.optJSONArray("frameArray");
        if (frameArray != null) {
            int length = frameArray.length();
            if (length <= 0) return;
            UniformValue[] uniforms = new UniformValue[length];
            int iTime = 0;
            float fUniTime;
            for (int i = 0; i < length; i++) {
                JSONObject itemAt = frameArray.getJSONObject(i);
                // A missing "time" gives NaN, and the int cast below turns NaN into 0.
                fUniTime = (float) itemAt.optDouble("time");
                int uTime = (int) (fUniTime * 1000);
                if ("floatArray".equalsIgnoreCase(type)) {
                    JSONArray valueAt = itemAt.getJSONArray("value");
                    float[] values = initUniformValueFloatArr(valueAt);
                    if (values != null) {
                        uniforms[i] = new UniformValue(iTime, uTime, values);
                    }
                } else if ("float".equalsIgnoreCase(type)) {
                    JSONArray values;
                    float[] value;
                    values = itemAt.optJSONArray("value");
                    if (values != null) {
                        value = initUniformValueFloatArr(values);
                    } else {
                        double value1 = itemAt.optDouble("value", 0);
                        value = new float[]{(float) value1};
                    }
                    // A scalar "value" becomes a one-element array, and a missing value becomes 0,
                    // so every "float" keyframe has a value.
                    uniforms[i] = new UniformValue(iTime, uTime, value);
                } else if ("matrix4x4".equalsIgnoreCase(type)) {
                    JSONArray mat4 = itemAt.getJSONArray("value");
                    UniformValue uniformValue = new UniformValue(iTime, uTime);
                    uniformValue.setValue(initUniformValueMatrix4x4(mat4));
                    uniforms[i] = uniformValue;
                } else if ("int".equalsIgnoreCase(type)) {
                    JSONArray values = itemAt.optJSONArray("value");
                    if (values != null) {
                        // Only the first element of an array value is used for "int".
                        int integer = values.getInt(0);
                        uniforms[i] = new UniformValue(iTime, uTime, integer);
                    } else {
                        int value = itemAt.optInt("value", 0);
                        uniforms[i] = new UniformValue(iTime, uTime, value);
                    }
                }
                // The start time advances even when an unknown type left this slot null, so the
                // later spans stay in order.
                iTime = uTime;
            }
            // A missing "paramName" yields an empty name, but the uniform is still set.
            String name = itemValue.optString(KEY_PARAM_NAME);
            // Only exactly 1 turns repeat on.
            boolean repeat = itemValue.optInt("repeat", 0) == 1;
            customFilter.setUniform(name, uniforms, repeat);
        }
    }

    private static void parseTextureParams(Context context, JSONArray textureParams, VisualCustomFilter customFilter, String parseFile, int flags, String defTexPath) throws JSONException {
        List<TextureResource> textureResources = new ArrayList<>();
        for (int i = 0; textureParams != null && i < textureParams.length(); i++) {
            // The duration is read now, so only a duration set on the filter before this call
            // affects sequence timing. The item parser gets null for defTexPath here.
            parseItemTextureParams(context, textureParams.getJSONObject(i), customFilter.getDuration(), textureResources, parseFile, null);
        }
        if (!textureResources.isEmpty()) {
            boolean existsInputTexture = false;
            for (TextureResource existsRes : textureResources) {
                if (existsRes.getResourceType() == 1) {
                    existsInputTexture = true;
                    break;
                }
            }
            // "inputImageTexture" is put at index 0 so that it comes ahead of the declared
            // textures. It is added only when the append flag is set and no declared texture has
            // type 1.
            if (!existsInputTexture && (flags & PARAMS_FLAG_APPEND_DEF_TEX_INTERNAL) == PARAMS_FLAG_APPEND_DEF_TEX_INTERNAL) {
                textureResources.add(0, new TextureResource("inputImageTexture"));
            }
            TextureResource[] textures = new TextureResource[textureResources.size()];
            textureResources.toArray(textures);
            customFilter.setTextureResources(textures);
        } else if ((flags & PARAMS_FLAG_TRANSITION) != PARAMS_FLAG_TRANSITION
                && (flags & PARAMS_FLAG_APPEND_DEF_TEX_INTERNAL) != PARAMS_FLAG_APPEND_DEF_TEX_INTERNAL) {
            // Textures are cleared only when neither flag is set. With the append flag but no
            // textureParams, existing textures stay as they are, and no default is added.
            customFilter.setTextureResources(null);
        }
    }


    public static String pathLink(String parseFile, String url) {
        boolean isAsset = parseFile.startsWith(ASSET_PREFIX);
        parseFile = parseFile.replaceFirst(ASSET_PREFIX, "");
        if (isAsset) {
            return ASSET_PREFIX + new File(parseFile, url).toString();
        } else {
            return new File(parseFile, url).toString();
        }

    }

    /**
     * Handles three shapes: a string "source" becomes one type-2 file texture, an array "source"
     * becomes a timed sequence, and an entry with "paramName" but no source becomes a placeholder.
     * An entry with neither key is dropped.
     */
    private static void parseItemTextureParams(Context context, JSONObject itemJsonObject, float duration, List<TextureResource> textureResources, String parseFile, String defTexPath) {
        String paramName = itemJsonObject.optString("paramName", "");
        if (itemJsonObject.has("source")) {
            Object source = itemJsonObject.opt("source");
            if (source instanceof String) {
                String sourcePath = pathLink(parseFile, (String) source);
                if (FileUtils.isExist(context, sourcePath)) {
                    String warpModeStr = itemJsonObject.optString("wrapMode", "");
                    // Either spelling is accepted, and "wrapMode" wins when both are present. The
                    // mode checks ignore case, and unknown values fall back to ClampToEdge and
                    // Linear.
                    if (TextUtils.isEmpty(warpModeStr)) warpModeStr = itemJsonObject.optString("warpMode", "");

                    TextureResource.TextureWarpMode warpMode = TextureResource.TextureWarpMode.ClampToEdge;
                    if ("Repeat".toLowerCase().equals(warpModeStr.toLowerCase())) {
                        warpMode = TextureResource.TextureWarpMode.Repeat;
                    } else if ("MirroredRepeat".toLowerCase().equals(warpModeStr.toLowerCase())) {
                        warpMode = TextureResource.TextureWarpMode.MirroredRepeat;
                    }
                    String filterModeStr = itemJsonObject.optString("filterMode", "");
                    TextureResource.TextureFilterMode filterMode = TextureResource.TextureFilterMode.Linear;
                    if ("Nearest".toLowerCase().equals(filterModeStr.toLowerCase())) {
                        filterMode = TextureResource.TextureFilterMode.Nearest;
                    }
                    TextureResource textureResource = new TextureResource(paramName, 2, sourcePath, warpMode, filterMode);
                    textureResources.add(textureResource);
                }
            } else if (source instanceof JSONArray) {
                // Treats the duration as at least one second, so a missing -1 duration still
                // spreads frames out.
                duration = Math.max(1f, duration);
                JSONArray sourcePathArr = (JSONArray) source;
                TextureResource textureResource = new TextureResource(paramName, null);
                // Gives each array entry an equal slot of milliseconds. Example: 2 s and four
                // paths give 500 ms slots at 0, 500, 1000 and 1500. Max(1, …) avoids dividing by
                // zero when the array is empty. Skipped entries still use up their slot, which
                // leaves gaps.
                int uTime = (int) (duration * 1000) / Math.max(1, sourcePathArr.length());
                for (int i = 0; i < sourcePathArr.length(); i++) {
                    if (!(sourcePathArr.opt(i) instanceof String)) continue;
                    String sourcePath = pathLink(parseFile, (String) sourcePathArr.opt(i));
                    if (FileUtils.isExist(context, sourcePath)) {
                        textureResource.addResourcePathAtTime(sourcePath, uTime * i);
                    }
                }
                // The sequence texture is added even when none of its paths existed.
                textureResources.add(textureResource);
            }
        } else if (itemJsonObject.has(KEY_PARAM_NAME)) {
            // currentFrameTexture uses defTexPath with Repeat wrapping when that file exists, and
            // otherwise a name-only texture.
            if (paramName.equals("currentFrameTexture")) {
                TextureResource.TextureWarpMode textureWarpMode = TextureResource.TextureWarpMode.Repeat;
                if (FileUtils.isExist(context, defTexPath)) {
                    textureResources.add(new TextureResource(paramName, 2, defTexPath, textureWarpMode));
                } else {
                    textureResources.add(new TextureResource(paramName));
                }
            } else {
                // Other name-only textures point to an input effect by index, with -1 when none is
                // given.
                int inputEffectIdx = itemJsonObject.optInt("inputEffectIndex", -1);
                textureResources.add(new TextureResource(paramName, inputEffectIdx));
            }
        }
    }

    /**
     * Lazily creates one filter per internal name and caches it, so later configs get the same
     * instance. It returns null for names without the prefix, but the shown caller passes only
     * prefixed names.
     */
    private static VisualCustomFilter getOrCreateInternalFilter(String name) {
        if (name.startsWith(ALVAZA_INTERNAL_PREFIX)) {
            VisualCustomFilter visualCustomFilter = internalFitlers.get(name);
            if (visualCustomFilter == null) {
                visualCustomFilter = new VisualCustomFilter(name);
                visualCustomFilter.setTextureNames(null);
                internalFitlers.put(name, visualCustomFilter);
            }
            return visualCustomFilter;
        }
        return null;
    }
}

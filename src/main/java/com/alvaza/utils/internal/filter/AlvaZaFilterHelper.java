/*
 * Registers custom visual filters from resource folders with the core engine, as masks,
 * animations, transitions and effects. Most paths read config.json from the folder and reject it
 * when its minCoreVer is above CoreHelper's version code. They then build a VisualCustomFilter,
 * either directly or through VisualCustomFilterHelper, and hand it to sendBroadcast. sendBroadcast
 * registers the filter to obtain its id and then broadcasts it synchronously. Callers get back
 * either the raw id or a wrapper that carries the id plus flags read from the config.
 */
package com.alvaza.utils.internal.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.models.internal.IAnimationImpl;
import com.alvaza.models.internal.IEffectImpl;
import com.alvaza.models.internal.ITransitionImpl;
import com.alvaza.utils.internal.BroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜辅助工具
 *
 */
public class AlvaZaFilterHelper {

    private static final String TAG = "AlvaZaFilterHelper";
    /**
     * Appended to the error log whenever a config's minCoreVer is newer than the running core.
     */
    private static final String NOT_SUPPORT = "Current version not supported !";

    /**
     * Returns -1 when the context is missing, the path is empty or missing, config.json is empty,
     * the core is too old, or the JSON fails to parse. Otherwise it returns the id from
     * sendBroadcast.
     */
    public static int registerMask(String path) {
        int r = -1;
        final Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e(TAG, "registerMask: " + path + " context:" + context);
            return r;
        }
        String config = null;
        File rootFile = new File(path);
        config = FileUtils.readTxtFile(new File(rootFile, "config.json"));
        if (TextUtils.isEmpty(config)) {
            return r;
        }

        try {
            JSONObjectEx jsonObject = new JSONObjectEx(config);
            // minCoreVer defaults to 0, so configs that omit it always pass. For example,
            // minCoreVer 5 against version code 4 is rejected.
            if (jsonObject.optInt("minCoreVer", 0) > CoreHelper.getVersionCode()) {
                Log.e(TAG, "registerMask: " + NOT_SUPPORT + " getVersion:" + CoreHelper.getVersion() + " config:" + config);
                return r;
            }

            VisualCustomFilter visualCustomFilter = new VisualCustomFilter();
            // Older configs (ver below 2) never set a name, even if one is present.
            if (jsonObject.optInt("ver", 0) >= 2) {
                visualCustomFilter.setName(jsonObject.optString("name", ""));
            }
            /* 设置片段着色器路径*/
            final String fragFileName = jsonObject.optString("fragShader");
            // Shader names resolve relative to the folder. A name pointing to a missing file is
            // skipped, leaving that shader unset rather than failing the registration.
            if (!TextUtils.isEmpty(fragFileName)) {
                String fileName = new File(rootFile, fragFileName).getAbsolutePath();
                if (FileUtils.isExist(fileName)) {
                    visualCustomFilter.setFragmentShader(fileName);
                }
            }

            /* 设置顶点着色器路径*/
            final String vertexFileName = jsonObject.optString("vertShader");
            if (!TextUtils.isEmpty(vertexFileName)) {
                String fileName = new File(rootFile, vertexFileName).getAbsolutePath();
                if (FileUtils.isExist(fileName)) {
                    visualCustomFilter.setVertexShader(fileName);
                }
            }

            /**添加其他参数*/
            VisualCustomFilterHelper.parseParams(jsonObject, visualCustomFilter, rootFile.getAbsolutePath(), 1, null);
            final TextureResource[] textureResources = visualCustomFilter.getTextureResources();
            boolean hasVideoRes = false/*存在视频*/;
            if (textureResources != null) {
                for (TextureResource texture : textureResources) {
                    // One type-2 texture is enough to set the flag, so the scan stops at the first
                    // match.
                    if (texture.getResourceType() == 2) {
                        hasVideoRes = true;
                        break;
                    }
                }
            }
            // Without a type-2 texture, the array is rebuilt with the same entries. A null array
            // becomes an empty one, so getTextureResources is non-null afterwards. With a type-2
            // texture, the array stays exactly as parseParams left it.
            if (!hasVideoRes) {
                List<TextureResource> res = new ArrayList<>();
                if (textureResources != null)
                    Collections.addAll(res, textureResources);

                TextureResource[] textures = new TextureResource[res.size()];
                res.toArray(textures);
                visualCustomFilter.setTextureResources(textures);
            }
            // This is the only place r changes, so a JSONException anywhere above leaves the
            // result at -1.
            r = sendBroadcast(context, visualCustomFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * The 3D branch skips JSON parsing and the version check; it only hands the canonical
     * config.json path to the filter. Its flags therefore stay false and isScribble stays -1.
     */
    public static IAnimation registerAnim(String path, boolean is3d) {
        final Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e(TAG, "registerAnim: " + path + " context:" + context);
            return null;
        }

        try {

            int filterId;
            boolean bScreenFilter = false;
            boolean bKok = false;
            boolean isPainting = false;
            int isScribble = -1;
            if (is3d) {
                final VisualCustomFilter visualCustomFilter = new VisualCustomFilter();
                final File file = new File(path, "config.json");
                // getCanonicalPath may throw IOException, which is caught below and yields null
                // before anything is registered.
                visualCustomFilter.set3DAnimConfig(file.getCanonicalPath());
                filterId = sendBroadcast(context, visualCustomFilter);
            } else {
                File rootFile = new File(path);
                String config = FileUtils.readTxtFile(new File(rootFile, "config.json"));
                if (TextUtils.isEmpty(config)) {
                    Log.e(TAG, "registerAnim:  config.json not found");
                    return null;
                }
                final JSONObjectEx jsonObject = new JSONObjectEx(config);
                if (jsonObject.optInt("minCoreVer", 0) > CoreHelper.getVersionCode()) {
                    Log.e(TAG, "registerAnim: " + NOT_SUPPORT + " getVersion:" + CoreHelper.getVersion() + " config:" + config);
                    return null;
                }

                // The false argument distinguishes this from registerTransition, which passes
                // true.
                final VisualCustomFilter visualCustomFilter = VisualCustomFilterHelper.parseConfig(context, jsonObject, path, false);

                if (visualCustomFilter == null) {
                    return null;
                }

                // applyScreen and kok count only when exactly 1; any other value leaves the flag
                // false.
                if (jsonObject.optInt("applyScreen", 0) == 1) {
                    bScreenFilter = true;
                }
                if (jsonObject.optInt("kok", 0) == 1) {
                    bKok = true;
                }
                final TextureResource[] textureResources = visualCustomFilter.getTextureResources();
                boolean hasVideoRes = false/*存在视频*/;
                if (textureResources != null) {
                    for (TextureResource texture : textureResources) {
                        if (texture.getResourceType() == 2) {
                            hasVideoRes = true;
                            break;
                        }
                    }
                }
                if (!hasVideoRes) {
                    List<TextureResource> res = new ArrayList<>();
                    if (textureResources != null)
                        Collections.addAll(res, textureResources);

                    TextureResource[] textures = new TextureResource[res.size()];
                    res.toArray(textures);
                    visualCustomFilter.setTextureResources(textures);
                }
                // Pen detection needs both an "other" array in the JSON and a non-null getOther on
                // the parsed filter.
                final JSONArray other = jsonObject.optJSONArray("other");
                if (other != null) {
                    if (visualCustomFilter.getOther() != null) {
                        for (int i = 0; i < other.length(); i++) {
                            final JSONObject otherItem = other.getJSONObject(i);
                            // Painting is flagged only when "other" has exactly one item and it is
                            // named pen. Its writingMode defaults to -1 here.
                            if (other.length() == 1 && "pen".equals(otherItem.optString("name"))) {
                                isPainting = true;
                                isScribble = otherItem.optInt("writingMode", -1);
                            }
                        }

                        // extPaint is read only inside this block, so without an "other" array it
                        // is ignored. Missing fields default to writingMode 1, aspect ratio 1.0
                        // and scale 1.0.
                        final JSONObject extPaint = jsonObject.optJSONObject("extPaint");
                        if (extPaint != null) {
                            visualCustomFilter.appendScriptConfig("writingMode", extPaint.optInt("writingMode", 1));
                            visualCustomFilter.appendScriptConfig("penAspectRatio", (float) extPaint.optDouble("penAspectRatio", 1.0f));
                            visualCustomFilter.appendScriptConfig("penScale", (float) extPaint.optDouble("penScale", 1.0f));
                            final JSONArray nibOffset = extPaint.optJSONArray("nibOffset");
                            if (nibOffset != null && nibOffset.length() > 0) {
                                // The nib offset is copied entry by entry, e.g. [0.5, 0.2] becomes
                                // {0.5f, 0.2f}. A non-numeric entry throws JSONException before
                                // sendBroadcast runs, so nothing is registered.
                                final float[] fv = new float[nibOffset.length()];
                                for (int i = 0; i < fv.length; i++) {
                                    fv[i] = (float) nibOffset.getDouble(i);
                                }
                                visualCustomFilter.appendScriptConfig("nibOffset", fv);
                            }
                        }
                    }
                }
                filterId = sendBroadcast(context, visualCustomFilter);
            }
            // Both branches reach this point only after sendBroadcast has returned an id.
            return new IAnimationImpl(filterId, bScreenFilter, bKok, isPainting, isScribble);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A directory is parsed through its config.json. Any other existing path is treated as a
     * single shader file.
     */
    public static ITransition registerTransition(String path) {
        final Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e(TAG, "registerTransition: " + path + " context:" + context);
            return null;
        }

        VisualCustomFilter visualCustomFilter;
        File rootFile = new File(path);
        if (rootFile.isDirectory()) {
            String config = FileUtils.readTxtFile(new File(rootFile, "config.json"));
            if (TextUtils.isEmpty(config)) {
                return null;
            }
            try {
                final JSONObjectEx jsonObject = new JSONObjectEx(config);
                if (jsonObject.optInt("minCoreVer", 0) > CoreHelper.getVersionCode()) {
                    Log.e(TAG, "registerTransition: " + NOT_SUPPORT + " getVersion:" + CoreHelper.getVersion() + " config:" + config);
                    return null;
                }
                visualCustomFilter = VisualCustomFilterHelper.parseConfig(context, jsonObject, rootFile.getAbsolutePath(), true);
                if (visualCustomFilter == null) {
                    return null;
                }
            } catch (JSONException e) {
                // Parse errors here return null without logging.
                return null;
            }
        } else {
            // The single-file form uses the VisualCustomFilter(true) constructor. It passes
            // readTxtFile's result for the file as the fragment shader, and supplies two textures
            // named from and to.
            visualCustomFilter = new VisualCustomFilter(true);
            visualCustomFilter.setFragmentShader(FileUtils.readTxtFile(context, rootFile.getAbsolutePath()));

            TextureResource[] textureResources = new TextureResource[]{
                    new TextureResource("from"),
                    new TextureResource("to")};
            visualCustomFilter.setTextureResources(textureResources);
        }

        // The id is wrapped without a check, so whatever registerCustomFilter returns reaches the
        // caller.
        return new ITransitionImpl(sendBroadcast(context, visualCustomFilter));
    }

    public static IEffect registerEffect(String path) {
        final Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e(TAG, "registerEffect: " + path + " context:" + context);
            return null;
        }


        String config = FileUtils.readTxtFile(new File(path, "config.json"));
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        IEffectImpl ie = null;
        try {
            final JSONObjectEx jsonObject = new JSONObjectEx(config);
            // ie exists before the remaining steps. A JSONException thrown after this line returns
            // ie, possibly holding only its color, while one thrown by the constructor returns
            // null.
            ie = new IEffectImpl();

            if (jsonObject.optInt("minCoreVer", 0) > CoreHelper.getVersionCode()) {
                Log.e(TAG, "registerEffect: " + NOT_SUPPORT + " getVersion:" + CoreHelper.getVersion() + "  config:" + config);
                return null;
            }

            JSONArray colors = jsonObject.optJSONArray("color");
            // Only four-entry arrays are applied here; otherwise ie keeps its default color.
            if (colors != null && colors.length() == 4) {
                ie.setColor(initColor(colors));
            }


            final VisualCustomFilter visualCustomFilter = VisualCustomFilterHelper.parseConfig(context, jsonObject, path, false);
            if (visualCustomFilter != null) {
                ie.setDuration(visualCustomFilter.getDuration());
                // A non-empty builtin reuses the filter's own id and skips registration and the
                // broadcast entirely.
                if (!TextUtils.isEmpty(visualCustomFilter.getBuiltin())) {
                    ie.setFilterId(visualCustomFilter.getId());
                } else {
                    ie.setFilterId(sendBroadcast(context, visualCustomFilter));
                }
                return ie;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ie;
        }
        // Reached when parseConfig returns null.
        return null;
    }


    /**
     * Registration comes first so the id exists before receivers run. The broadcast is
     * synchronous, so listeners have handled the filter by the time the id is returned.
     */
    private static int sendBroadcast(Context context, VisualCustomFilter customFilter) {
        final int filterId = CoreHelper.registerCustomFilter(context, customFilter);
        Intent intent = new Intent("action_register_custom_filter");
        intent.putExtra("_custom_filter", customFilter);
        BroadcastManager.getInstance().sendBroadcastSync(intent);
        return filterId;
    }

    /**
     * Entries are read as R, G, B, A: colour channels as 0–255 values truncated to int, alpha as a
     * 0–1 fraction scaled by 255. For example, [255, 128, 0, 0.5] gives argb(127, 255, 128, 0).
     * Any other length, or a JSON error, yields Color.GREEN.
     */
    private static int initColor(final JSONArray colorValues) {
        int color = Color.GREEN;
        if (colorValues != null) {
            try {
                if (colorValues.length() == 4) {
                    color = Color.argb((int) (colorValues.getDouble(3) * 255), (int) (colorValues.getDouble(0)), (int) (colorValues.getDouble(1)), (int) (colorValues.getDouble(2)));
                } else if (colorValues.length() == 3) {
                    color = Color.rgb((int) (colorValues.getDouble(0)), (int) (colorValues.getDouble(1)), (int) (colorValues.getDouble(2)));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return color;
    }


}

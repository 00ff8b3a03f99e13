/*
 * Builds one shared, lenient Gson configuration that stores VideoOb and ExtSceneParam as parcel
 * strings, turns empty-string numbers into zero, picks a concrete VisualFilterConfig subclass from
 * its type field, and rewrites AnimationGroup JSON text before reading it. getInstance hands out a
 * single lazily built wrapper whose getGson exposes the configured instance. The polymorphic and
 * AnimationGroup adapters keep their own inner Gson built from a subset of the same adapters, so
 * they can delegate to reflection for the concrete class without calling themselves again. Numeric
 * adapters are registered for both boxed and primitive types because Gson matches registered types
 * exactly.
 */
package com.pelvovik.gson;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.VideoOb;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.FrameInfo;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gson {
    /**
     * Configured delegate returned by getGson; it is assigned once in the constructor and never
     * reassigned.
     */
    private com.google.gson.Gson gson;
    /**
     * Generic type of SparseArray<FrameInfo>; the anonymous TypeToken subclass keeps the type
     * argument, so the sparse-array adapter is chosen only for exactly this parameterized type.
     */
    private static final Type sparseArrayType = new TypeToken<SparseArray<FrameInfo>>() {
    }.getType();

    /**
     * Each numeric adapter instance serves both its boxed and its primitive registration, since
     * the adapters hold no fields.
     */
    public Gson() {
        IntegerDefault0Adapter intAdapter = new IntegerDefault0Adapter();
        LongDefault0Adapter longAdapter = new LongDefault0Adapter();
        FloatDefault0Adapter floatAdapter = new FloatDefault0Adapter();
        DoubleDefault0Adapter doubleAdapter = new DoubleDefault0Adapter();

        VideoObAdapter videoObAdapter = new VideoObAdapter();
        ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();
        VisualFilterConfigAdapter visualFilterConfigAdapter = new VisualFilterConfigAdapter();
        AnimationGroupAdapter animationGroupAdapter = new AnimationGroupAdapter();


        // serializeSpecialFloatingPointValues lets NaN and Infinity be written instead of
        // throwing, and setLenient makes the reader accept non-strict JSON such as unquoted names.
        gson = new GsonBuilder()

                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                .registerTypeAdapter(VideoOb.class, videoObAdapter)
                .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                .registerTypeAdapter(Integer.class, intAdapter)
                .registerTypeAdapter(int.class, intAdapter)
                .registerTypeAdapter(Long.class, longAdapter)
                .registerTypeAdapter(long.class, longAdapter)
                .registerTypeAdapter(Float.class, floatAdapter)
                .registerTypeAdapter(float.class, floatAdapter)
                .registerTypeAdapter(Double.class, doubleAdapter)
                .registerTypeAdapter(double.class, doubleAdapter)
                .registerTypeAdapter(VisualFilterConfig.class, visualFilterConfigAdapter)
                .registerTypeAdapter(AnimationGroup.class, animationGroupAdapter)


                .setLenient()
                .create();
    }


    /**
     * Returns the same instance on every call; it is created on first use through the holder
     * class, whose static initialization the JVM runs once.
     */
    public static Gson getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final Gson INSTANCE = new Gson();
    }

    /**
     * Every caller receives this same delegate, so its configuration is shared across the program.
     */
    public com.google.gson.Gson getGson() {
        return gson;
    }


    /**
     * VideoOb类型数据适配器
     */
    static class VideoObAdapter implements JsonSerializer<VideoOb>, JsonDeserializer<VideoOb> {
        private static final String TAG = "VideoObAdapter";

        /**
         * Flattens the object via ParcelableUtils into one string, so the JSON holds a single
         * string value instead of the object's fields; a null source yields null.
         */
        @Override
        public JsonElement serialize(VideoOb obj, Type type, JsonSerializationContext jsonSerializationContext) {
            if (obj == null)
                return null;
            String str = ParcelableUtils.toParcelStr(obj);
            return new JsonPrimitive(str);
        }

        /**
         * Only a primitive is accepted; an object or array throws JsonParseException. The string
         * is decoded through VideoOb.CREATOR only when the requested type is exactly VideoOb and
         * the string is non-empty; an empty string or any other requested type falls through to
         * null.
         */
        @Override
        public VideoOb deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            if (jsonElement instanceof JsonPrimitive) {
                String str = jsonElement.getAsString();
                // A TypeToken of a non-generic class yields the Class itself, so this identity
                // check holds when type is VideoOb.class.
                if (type != null && type == new TypeToken<VideoOb>() {
                }.getType() && !TextUtils.isEmpty(str)) {
                    return ParcelableUtils.toParcelObj(str, VideoOb.CREATOR);
                }

            } else {
                throw new JsonParseException("The value error ");
            }
            return null;
        }
    }

    /**
     * ExtSceneParam类型适配器
     */
    static class ExtSceneParamAdapter implements JsonSerializer<ExtSceneParam>, JsonDeserializer<ExtSceneParam> {

        private static final String TAG = "ExtSceneParamAdapter";

        /**
         * Writes the parcel string; reading a string primitive restores it from that parcel string.
         */
        @Override
        public JsonElement serialize(ExtSceneParam obj, Type type, JsonSerializationContext jsonSerializationContext) {
            if (obj == null)
                return null;
            String str = ParcelableUtils.toParcelStr(obj);
            return new JsonPrimitive(str);
        }

        /**
         * Unlike the VideoOb adapter, non-primitive input is not rejected: an empty string gives
         * null, a non-empty string is decoded via ExtSceneParam.CREATOR, and an object form is
         * read field by field.
         */
        @Override
        public ExtSceneParam deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            if (jsonElement instanceof JsonPrimitive) {
                String str = jsonElement.getAsString();
                return TextUtils.isEmpty(str) ? null : ParcelableUtils.toParcelObj(str, ExtSceneParam.CREATOR);
            }
            // A fresh default Gson is used instead of the outer one, so reading the object form
            // cannot come back into this adapter, and nested numbers in it get no empty-string
            // defaulting.
            return new com.google.gson.Gson().fromJson(jsonElement, ExtSceneParam.class);
        }
    }


    /**
     * Reads an empty string as 0 and otherwise defers to getAsInt. Examples: "" gives 0, "42" or
     * 42 gives 42, and "abc" raises NumberFormatException, rethrown as JsonSyntaxException so Gson
     * reports it as a syntax error.
     */
    static class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                try {
                    // getAsString throws for objects and arrays; that failure is swallowed so
                    // getAsInt below raises its own exception, which is not wrapped because only
                    // NumberFormatException is caught.
                    if (json.getAsString().equals("")) {//定义为int类型,如果后台返回"",则返回0
                        return 0;
                    }
                } catch (Exception ignore) {
                }
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the boxed value as a JSON number, so output never contains the empty string
            // accepted on input.
            return new JsonPrimitive(src);
        }
    }


    /**
     * Same empty-string rule for long: "" gives 0L, "9000000000" gives 9000000000, and a
     * non-numeric string becomes JsonSyntaxException.
     */
    static class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                try {
                    if (json.getAsString().equals("")) {//定义为long类型,如果后台返回"",则返回0L
                        return 0L;
                    }
                } catch (Exception ignore) {
                }
                return json.getAsLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * Float version of the same rule: "" gives 0F, "1.5" gives 1.5F, and other non-numeric strings
     * become JsonSyntaxException.
     */
    static class FloatDefault0Adapter implements JsonSerializer<Float>, JsonDeserializer<Float> {
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                try {
                    if (json.getAsString().equals("")) {//定义为float类型,如果后台返回"",则返回0F
                        return 0F;
                    }
                } catch (Exception ignore) {
                }
                return json.getAsFloat();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * Double version of the same rule: "" gives 0.0, "2.25" gives 2.25, and other non-numeric
     * strings become JsonSyntaxException.
     */
    static class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                try {
                    if (json.getAsString().equals("")) {//定义为double类型,如果后台返回"",则返回0.00
                        return 0.00;
                    }
                } catch (Exception ignore) {
                }
                return json.getAsDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * 特效数据适配器
     */
    static class VisualFilterConfigAdapter implements JsonSerializer<VisualFilterConfig>, JsonDeserializer<VisualFilterConfig> {
        /**
         * Inner Gson with the outer adapters except the VisualFilterConfig and AnimationGroup
         * ones, so reading or writing a concrete filter class goes through reflection instead of
         * re-entering this adapter.
         */
        private com.google.gson.Gson mGson;
        /**
         * Maps a class's binary name, as held in the type field, to that class; a nested class is
         * keyed by its outer class name followed by $ and its simple name, for example
         * ...VisualFilterConfig$ChromaKey.
         */
        private Map<String, Class> mMap;

        public VisualFilterConfigAdapter() {
            IntegerDefault0Adapter intAdapter = new IntegerDefault0Adapter();
            LongDefault0Adapter longAdapter = new LongDefault0Adapter();
            FloatDefault0Adapter floatAdapter = new FloatDefault0Adapter();
            DoubleDefault0Adapter doubleAdapter = new DoubleDefault0Adapter();

            VideoObAdapter videoObAdapter = new VideoObAdapter();
            ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();
            mGson = new GsonBuilder()

                    .serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(VideoOb.class, videoObAdapter)
                    .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                    .registerTypeAdapter(Integer.class, intAdapter)
                    .registerTypeAdapter(int.class, intAdapter)
                    .registerTypeAdapter(Long.class, longAdapter)
                    .registerTypeAdapter(long.class, longAdapter)
                    .registerTypeAdapter(Float.class, floatAdapter)
                    .registerTypeAdapter(float.class, floatAdapter)
                    .registerTypeAdapter(Double.class, doubleAdapter)
                    .registerTypeAdapter(double.class, doubleAdapter)

                    .setLenient()
                    .create();

            // Entries are fixed at construction; a subclass not put here makes both directions
            // throw for it.
            mMap = new TreeMap();
            mMap.put(VisualFilterConfig.class.getName(), VisualFilterConfig.class);
            mMap.put(VisualFilterConfig.ChromaKey.class.getName(), VisualFilterConfig.ChromaKey.class);
            mMap.put(VisualFilterConfig.SkinBeauty.class.getName(), VisualFilterConfig.SkinBeauty.class);
            mMap.put(VisualFilterConfig.FaceAdjustment.class.getName(), VisualFilterConfig.FaceAdjustment.class);
            mMap.put(VisualFilterConfig.Pixelate.class.getName(), VisualFilterConfig.Pixelate.class);
            mMap.put(VisualFilterConfig.AutoKeying.class.getName(), VisualFilterConfig.AutoKeying.class);
            mMap.put(VisualFilterConfig.BlurConfig.class.getName(), VisualFilterConfig.BlurConfig.class);
            mMap.put(VisualFilterConfig.AntiShake.class.getName(), VisualFilterConfig.AntiShake.class);
            mMap.put(VisualFilterConfig.Panorama.class.getName(), VisualFilterConfig.Panorama.class);
        }

        /*自动反序列化*/
        @Override
        public VisualFilterConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Reads type as a string from the object; a non-object element makes getAsJsonObject
            // throw IllegalStateException.
            String type = json.getAsJsonObject().get("type").getAsString();
            Class clazz = mMap.get(type);
            // An unregistered type stops deserialization with an unchecked RuntimeException rather
            // than a JsonParseException.
            if (clazz == null) {
                throw new RuntimeException("Unknow class: " + type);
            }
            // Delegates to the inner Gson with the concrete class, so subclass fields are filled
            // in and the result is that subclass, returned as its base type.
            return (VisualFilterConfig) mGson.fromJson(json, clazz);
        }

        /*自动序列化,子类都会走这里*/
        @Override
        public JsonElement serialize(VisualFilterConfig filterConfig, Type typeOfSrc, JsonSerializationContext context) {
            if (filterConfig != null) {
                // The class comes from the object's own type field, not its runtime class, so that
                // field must name a registered class for the output to include that class's
                // fields.
                Class clazz = mMap.get(filterConfig.type);
                if (clazz == null) {
                    throw new RuntimeException("Unknow class: " + filterConfig.type);
                }
                return mGson.toJsonTree(filterConfig, clazz);
            } else {
                return null;
            }

        }
    }

    /**
     * AnimationGroup类型适配器
     */
    static class AnimationGroupAdapter implements JsonDeserializer<AnimationGroup> {
        /**
         * Inner Gson with only the sparse-array and numeric adapters; it has no AnimationGroup
         * adapter, so reading through it does not call back into this deserializer.
         */
        private com.google.gson.Gson mGson;

        public AnimationGroupAdapter() {
            IntegerDefault0Adapter intAdapter = new IntegerDefault0Adapter();
            LongDefault0Adapter longAdapter = new LongDefault0Adapter();
            FloatDefault0Adapter floatAdapter = new FloatDefault0Adapter();
            DoubleDefault0Adapter doubleAdapter = new DoubleDefault0Adapter();

            mGson = new GsonBuilder()

                    .serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(Integer.class, intAdapter)
                    .registerTypeAdapter(int.class, intAdapter)
                    .registerTypeAdapter(Long.class, longAdapter)
                    .registerTypeAdapter(long.class, longAdapter)
                    .registerTypeAdapter(Float.class, floatAdapter)
                    .registerTypeAdapter(float.class, floatAdapter)
                    .registerTypeAdapter(Double.class, doubleAdapter)
                    .registerTypeAdapter(double.class, doubleAdapter)

                    .setLenient()
                    .create();
        }

        /**
         * Returns null for anything but a JSON object and for input that org.json or the inner
         * Gson rejects with JSONException or IllegalStateException; other exceptions propagate.
         */
        @Override
        public AnimationGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                if (json.isJsonObject()) {
                    // The element is turned back into text so org.json can inspect it and the
                    // rename below can be applied as a plain string replacement.
                    String jsonStr = json.toString();
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONArray jsonArray = new JSONObject(jsonStr).optJSONArray("I");
                        if (jsonArray != null && jsonArray.length() > 0
                                && !jsonArray.optJSONObject(0).has("there")) {
                            jsonStr = jsonStr.replace("yet", "there");
                        }
                        // Parsing the possibly rewritten text with the inner Gson applies the
                        // empty-string number defaults to the group's fields.
                        return mGson.fromJson(jsonStr, AnimationGroup.class);
                    }
                }

            } catch (JSONException | IllegalStateException e) {

            }
            return null;
        }
    }

}

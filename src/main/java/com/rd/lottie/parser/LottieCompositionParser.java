/*
 * Turns a composition's JSON into a LottieComposition: size, frame range and rate come from the
 * root, each asset becomes either a precomp layer list or an image asset keyed by its id, and the
 * root layers are parsed last before init receives everything. Each layer gets visibility
 * keyframes built from its in and out frames, a solid colour, shapes, a transform and optional
 * effects. Every animatable property goes through parseKeyframes, which takes a ValueParser that
 * turns one raw JSON value into the property's type. The composition object exists before any
 * layer is parsed, so layers and keyframes can hold it, but it is initialised only at the end.
 */
package com.rd.lottie.parser;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.Interpolator;

import com.rd.lottie.LottieComposition;
import com.rd.lottie.LottieImageAsset;
import com.rd.lottie.model.animatable.AnimatableColorValue;
import com.rd.lottie.model.animatable.AnimatableFloatArrayValue;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.AnimatableIntegerValue;
import com.rd.lottie.model.animatable.AnimatablePathValue;
import com.rd.lottie.model.animatable.AnimatableScaleValue;
import com.rd.lottie.model.animatable.AnimatableShapeValue;
import com.rd.lottie.model.animatable.AnimatableSplitDimensionPathValue;
import com.rd.lottie.model.animatable.AnimatableTransform;
import com.rd.lottie.model.animatable.AnimatableValue;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.CircleShape;
import com.rd.lottie.model.content.ContentModel;
import com.rd.lottie.model.content.RectangleShape;
import com.rd.lottie.model.content.ShapeData;
import com.rd.lottie.model.content.ShapeFill;
import com.rd.lottie.model.content.ShapeGroup;
import com.rd.lottie.model.content.ShapePath;
import com.rd.lottie.model.content.ShapeStroke;
import com.rd.lottie.model.layer.Layer;
import com.rd.lottie.utils.BezierInterpolator;
import com.rd.lottie.utils.HoldInterpolator;
import com.rd.lottie.utils.Utils;
import com.rd.lottie.value.Keyframe;
import com.rd.lottie.value.ScaleXY;
import com.alvaza.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a composition from its After Effects export: size, frames, layers, precomp and image
 * assets, shapes, transforms, keyframes and the layers' effects.
 */
public final class LottieCompositionParser {

    /**
     * Converts one raw JSON value (a number, an array or an object) into a keyframe value;
     * parseKeyframes calls it for a still value and for each start and end value.
     */
    private interface ValueParser<T> {
        T parse(Object json) throws JSONException;
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private LottieCompositionParser() {
    }

    public static LottieComposition parse(JSONObject json) throws JSONException {
        LottieComposition composition = new LottieComposition();
        int width = json.getInt("w");
        int height = json.getInt("h");
        // Missing in and out frames default to 0 and a missing rate to 25.
        float startFrame = (float) json.optDouble("ip", 0);
        float endFrame = (float) json.optDouble("op", 0);
        float frameRate = (float) json.optDouble("fr", 25);
        int rdVer = json.optInt("rdVer", 1);

        Map<String, LottieImageAsset> images = new HashMap<>();
        Map<String, List<Layer>> precomps = new HashMap<>();
        JSONArray assets = json.optJSONArray("assets");
        if (assets != null) {
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.getJSONObject(i);
                String id = asset.optString("id", null);
                // An asset without an id cannot be referenced by a layer's refId, so it is
                // skipped.
                if (id == null) {
                    continue;
                }
                JSONArray layers = asset.optJSONArray("layers");
                // An asset with a layers array is a precomp; otherwise one with a "p" entry is an
                // image; an asset with neither is dropped.
                if (layers != null) {
                    // The root end frame is passed on, so a precomp layer without its own out
                    // frame stays visible until the root composition ends.
                    precomps.put(id, parseLayers(layers, composition, endFrame));
                } else if (asset.has("p")) {
                    images.put(id, new LottieImageAsset(asset.optInt("w"), asset.optInt("h"), id,
                            asset.optString("p", ""), asset.optString("u", "")));
                }
            }
        }
        // A missing layers array gives an empty list, because parseLayers checks for null.
        List<Layer> layers = parseLayers(json.optJSONArray("layers"), composition, endFrame);
        // init comes last, so code reached from the layers that reads the composition's frames or
        // size is only meaningful once parse has returned.
        composition.init(new Rect(0, 0, width, height), startFrame, endFrame, frameRate, layers, precomps, images, rdVer);
        return composition;
    }

    private static List<Layer> parseLayers(JSONArray array, LottieComposition composition, float compositionEnd)
            throws JSONException {
        List<Layer> layers = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                layers.add(parseLayer(array.getJSONObject(i), composition, compositionEnd));
            }
        }
        return layers;
    }

    private static Layer parseLayer(JSONObject json, LottieComposition composition, float compositionEnd)
            throws JSONException {
        int type = json.optInt("ty", -1);
        // The type code maps by ordinal onto LayerType, so 4 gives SHAPE; a missing code (-1), a
        // negative one or anything from 6 up gives UNKNOWN.
        Layer.LayerType layerType = type >= 0 && type < Layer.LayerType.UNKNOWN.ordinal()
                ? Layer.LayerType.values()[type] : Layer.LayerType.UNKNOWN;
        float inFrame = (float) json.optDouble("ip", 0);
        float outFrame = (float) json.optDouble("op", 0);
        // An out frame of 0 or less is replaced by the composition end.
        if (outFrame <= 0) {
            outFrame = compositionEnd;
        }
        // Hidden (0) until the in frame, shown (1) to the out frame, hidden after
        List<Keyframe<Float>> inOutKeyframes = new ArrayList<>();
        // With ip 10 and op 60 this builds [0..10 value 0], [10..60 value 1], [60..MAX value 0];
        // with ip 0 the list starts at the visible keyframe, which Layer finds by its value of 1.
        if (inFrame > 0) {
            inOutKeyframes.add(new Keyframe<>(composition, 0f, 0f, null, 0f, inFrame));
        }
        inOutKeyframes.add(new Keyframe<>(composition, 1f, 1f, null, inFrame, outFrame));
        inOutKeyframes.add(new Keyframe<>(composition, 0f, 0f, null, outFrame, Float.MAX_VALUE));

        int solidColor = Color.TRANSPARENT;
        // An empty or unparseable "sc" leaves the colour transparent instead of failing the parse.
        String sc = json.optString("sc", null);
        if (sc != null && sc.length() > 0) {
            try {
                solidColor = Color.parseColor(sc);
            } catch (IllegalArgumentException e) {
                solidColor = Color.TRANSPARENT;
            }
        }
        List<ContentModel> shapes = parseShapes(json.optJSONArray("shapes"), composition);
        JSONArray effects = json.optJSONArray("ef");

        // Defaults when absent: id -1, parent -1 (no parent), start frame 0, time stretch 1, all
        // sizes 0, effects null.
        return new Layer(composition, json.optString("nm", ""), json.optLong("ind", -1), layerType,
                json.optLong("parent", -1), json.optString("refId", null),
                parseTransform(json.optJSONObject("ks"), composition), inOutKeyframes,
                (float) json.optDouble("st", 0), (float) json.optDouble("sr", 1),
                json.optInt("w"), json.optInt("h"), json.optInt("sw"), json.optInt("sh"), solidColor,
                shapes, effects != null ? parseEffects(effects, composition) : null, json.optBoolean("hd", false));
    }

    private static AnimatableTransform parseTransform(JSONObject json, LottieComposition composition)
            throws JSONException {
        // A layer without "ks" gets a default transform.
        if (json == null) {
            return new AnimatableTransform();
        }
        JSONObject anchor = json.optJSONObject("a");
        JSONObject scale = json.optJSONObject("s");
        // "r" is preferred; "rz" is read only when "r" is absent.
        JSONObject rotation = json.has("r") ? json.optJSONObject("r") : json.optJSONObject("rz");
        JSONObject opacity = json.optJSONObject("o");
        // Each missing component is passed as null; the anchor is parsed as spatial so its path
        // tangents are kept.
        return new AnimatableTransform(
                anchor != null ? new AnimatablePathValue(parseKeyframes(anchor, composition, POINT, true)) : null,
                parsePosition(json.optJSONObject("p"), composition),
                scale != null ? new AnimatableScaleValue(parseKeyframes(scale, composition, SCALE, false)) : null,
                rotation != null ? new AnimatableFloatValue(parseKeyframes(rotation, composition, FLOAT, false)) : null,
                opacity != null ? new AnimatableIntegerValue(parseKeyframes(opacity, composition, INTEGER, false)) : null);
    }

    /**
     * A point, or two numbers animated apart when the property splits its dimensions.
     */
    private static AnimatableValue<PointF, PointF> parsePosition(JSONObject json, LottieComposition composition)
            throws JSONException {
        if (json == null) {
            return null;
        }
        // A true "s" means x and y animate apart, each as its own float property; getJSONObject
        // throws if either is missing.
        if (json.optBoolean("s", false)) {
            return new AnimatableSplitDimensionPathValue(
                    new AnimatableFloatValue(parseKeyframes(json.getJSONObject("x"), composition, FLOAT, false)),
                    new AnimatableFloatValue(parseKeyframes(json.getJSONObject("y"), composition, FLOAT, false)));
        }
        return new AnimatablePathValue(parseKeyframes(json, composition, POINT, true));
    }

    private static List<ContentModel> parseShapes(JSONArray array, LottieComposition composition) throws JSONException {
        List<ContentModel> shapes = new ArrayList<>();
        // A missing array gives an empty list; items parseShape cannot read come back as null and
        // are left out.
        if (array == null) {
            return shapes;
        }
        for (int i = 0; i < array.length(); i++) {
            ContentModel model = parseShape(array.getJSONObject(i), composition);
            if (model != null) {
                shapes.add(model);
            }
        }
        return shapes;
    }

    /**
     * Groups, outlines, rectangles, ellipses, fills, strokes and group transforms; other items
     * are not drawn.
     */
    private static ContentModel parseShape(JSONObject json, LottieComposition composition) throws JSONException {
        String name = json.optString("nm", "");
        boolean hidden = json.optBoolean("hd", false);
        switch (json.optString("ty", "")) {
            case "gr":
                // Groups recurse through parseShapes, so nested items follow the same rules.
                return new ShapeGroup(name, parseShapes(json.optJSONArray("it"), composition), hidden);
            case "sh":
                return new ShapePath(name, new AnimatableShapeValue(
                        parseKeyframes(json.getJSONObject("ks"), composition, SHAPE, false)), hidden);
            case "rc":
                return new RectangleShape(name, parsePosition(json.getJSONObject("p"), composition),
                        new AnimatablePathValue(parseKeyframes(json.getJSONObject("s"), composition, POINT, false)),
                        json.has("r") ? new AnimatableFloatValue(parseKeyframes(json.getJSONObject("r"), composition, FLOAT, false))
                                : new AnimatableFloatValue(0f), hidden);
            case "el":
                return new CircleShape(name, parsePosition(json.getJSONObject("p"), composition),
                        new AnimatablePathValue(parseKeyframes(json.getJSONObject("s"), composition, POINT, false)), hidden);
            case "fl":
                return new ShapeFill(name, parseColor(json.optJSONObject("c"), composition),
                        parseOpacity(json.optJSONObject("o"), composition), json.optInt("r", 1) == 2, hidden);
            case "st": {
                JSONObject width = json.optJSONObject("w");
                return new ShapeStroke(name, parseColor(json.optJSONObject("c"), composition),
                        parseOpacity(json.optJSONObject("o"), composition),
                        width != null ? new AnimatableFloatValue(parseKeyframes(width, composition, FLOAT, false))
                                : new AnimatableFloatValue(1f),
                        CAPS[Math.max(1, Math.min(3, json.optInt("lc", 1))) - 1],
                        JOINS[Math.max(1, Math.min(3, json.optInt("lj", 1))) - 1], hidden);
            }
            case "tr":
                // A group's transform item is parsed like a layer transform and kept among the
                // group's contents.
                return parseTransform(json, composition);
            default:
                // Unknown item types return null, which parseShapes skips.
                return null;
        }
    }

    /**
     * Array order follows the 1-based cap and join codes used in parseShape.
     */
    private static final Paint.Cap[] CAPS = {Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.SQUARE};
    private static final Paint.Join[] JOINS = {Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.BEVEL};

    private static AnimatableColorValue parseColor(JSONObject json, LottieComposition composition) throws JSONException {
        if (json == null) {
            // A missing colour property gives one still black keyframe.
            return new AnimatableColorValue(Collections.singletonList(new Keyframe<>(Color.BLACK)));
        }
        return new AnimatableColorValue(parseKeyframes(json, composition, COLOR, false));
    }

    private static AnimatableIntegerValue parseOpacity(JSONObject json, LottieComposition composition) throws JSONException {
        if (json == null) {
            // A missing opacity property gives a still 100.
            return new AnimatableIntegerValue(100);
        }
        return new AnimatableIntegerValue(parseKeyframes(json, composition, INTEGER, false));
    }

    /**
     * Each effect keeps its type, its property count as sub type, its names and its values.
     */
    private static AnimatableEffects parseEffects(JSONArray array, LottieComposition composition) throws JSONException {
        List<AnimatableEffects.AnimatableEffect> effects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // "en" may be a boolean or a number, so both forms are checked; an effect without "en"
            // is kept.
            if (Boolean.FALSE.equals(json.opt("en")) || json.optInt("en", 1) == 0) {
                // Switched off in After Effects
                continue;
            }
            List<AnimatableEffects.EffectValue> values = new ArrayList<>();
            JSONArray valueArray = json.optJSONArray("ef");
            if (valueArray != null) {
                for (int j = 0; j < valueArray.length(); j++) {
                    values.add(parseEffectValue(valueArray.getJSONObject(j), composition));
                }
            }
            // The property count "np" is stored as the sub type; a missing "ty" gives -1.
            effects.add(new AnimatableEffects.AnimatableEffect(json.optString("nm", null), json.optString("mn", null),
                    json.optInt("ty", -1), json.optInt("np", 0), values));
        }
        return new AnimatableEffects(effects);
    }

    /**
     * Value types: 0 slider, 1 angle, 7 menu (numbers), 2 colour, 3 point, 4 checkbox; others
     * keep only their names.
     */
    private static AnimatableEffects.EffectValue parseEffectValue(JSONObject json, LottieComposition composition)
            throws JSONException {
        String name = json.optString("nm", null);
        String matchName = json.optString("mn", null);
        JSONObject value = json.optJSONObject("v");
        // A value without "v" keeps only its names.
        if (value == null) {
            return new AnimatableEffects.EffectValue(name, matchName);
        }
        switch (json.optInt("ty", -1)) {
            case 0:
            case 1:
            case 7:
                return new AnimatableEffects.AnimatableSliderEffectValue(name, matchName,
                        new AnimatableFloatValue(parseKeyframes(value, composition, FLOAT, false)));
            case 2:
                // An animated colour becomes keyframes of float arrays; a still one is read
                // straight from "k" as a single array.
                if (isAnimated(value)) {
                    return new AnimatableEffects.AnimatableColorEffectValue(name, matchName,
                            new AnimatableFloatArrayValue(parseKeyframes(value, composition, FLOAT_ARRAY, false)));
                }
                // value.get throws JSONException if "k" is missing.
                return new AnimatableEffects.ColorEffectValue(name, matchName, FLOAT_ARRAY.parse(value.get("k")));
            case 3:
                return new AnimatableEffects.AnimatablePathEffectValue(name, matchName,
                        new AnimatablePathValue(parseKeyframes(value, composition, POINT, true)));
            case 4: {
                List<Keyframe<Float>> keyframes = parseKeyframes(value, composition, FLOAT, false);
                return new AnimatableEffects.CheckedEffectValue(name, matchName,
                        !keyframes.isEmpty() && keyframes.get(0).startValue != 0f);
            }
            default:
                return new AnimatableEffects.EffectValue(name, matchName);
        }
    }

    private static boolean isAnimated(JSONObject property) {
        // A property counts as animated when "a" is 1, or when "k" is a non-empty array whose
        // first item is an object with a time "t": k [0.5, 0.5] is still, k [{"t": 0, ...}] is
        // animated.
        if (property.optInt("a", 0) == 1) {
            return true;
        }
        Object k = property.opt("k");
        if (k instanceof JSONArray && ((JSONArray) k).length() > 0) {
            Object first = ((JSONArray) k).opt(0);
            return first instanceof JSONObject && ((JSONObject) first).has("t");
        }
        return false;
    }

    /**
     * The keyframes of a property. A still property is one keyframe for all time. An animated one
     * ends each keyframe where the next begins, and ends it at the next one's start value where it
     * names no end value; a last keyframe without a value only marks the end of the one before.
     */
    private static <T> List<Keyframe<T>> parseKeyframes(JSONObject property, LottieComposition composition,
                                                       ValueParser<T> parser, boolean spatial) throws JSONException {
        List<Keyframe<T>> keyframes = new ArrayList<>();
        // A still property becomes one keyframe built from "k" alone.
        if (!isAnimated(property)) {
            keyframes.add(new Keyframe<>(parser.parse(property.get("k"))));
            return keyframes;
        }
        JSONArray array = property.getJSONArray("k");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // The last keyframe gets no interpolator, since nothing follows it.
            boolean last = i == array.length() - 1;
            T start = json.has("s") ? parser.parse(json.get("s")) : null;
            T end = json.has("e") ? parser.parse(json.get("e")) : null;
            Interpolator interpolator;
            if (last) {
                interpolator = null;
            } else if (json.optInt("h", 0) == 1) {
                interpolator = new HoldInterpolator();
            } else if (json.has("o") && json.has("i")) {
                JSONObject o = json.getJSONObject("o");
                JSONObject in = json.getJSONObject("i");
                // firstNumber takes only the first entry when x or y are arrays, so per-dimension
                // easing collapses to the first dimension.
                interpolator = new BezierInterpolator(firstNumber(o.get("x")), firstNumber(o.get("y")),
                        firstNumber(in.get("x")), firstNumber(in.get("y")));
            } else {
                // Without easing handles the curve has control points (0,0) and (1,1), which is a
                // straight line.
                interpolator = new BezierInterpolator(0f, 0f, 1f, 1f);
            }
            Keyframe<T> keyframe = new Keyframe<>(composition, start, end, interpolator,
                    (float) json.optDouble("t", 0), Float.MAX_VALUE);
            if (spatial && json.has("to") && json.has("ti")) {
                PointF to = POINT.parse(json.get("to"));
                PointF ti = POINT.parse(json.get("ti"));
                // Tangents of zero length move in a straight line
                if (to.x != 0 || to.y != 0 || ti.x != 0 || ti.y != 0) {
                    // Non-zero tangents become the keyframe's path control points.
                    keyframe.pathCp1 = to;
                    keyframe.pathCp2 = ti;
                }
            }
            keyframes.add(keyframe);
        }
        // Second pass, in order: take a missing start from the previous end, take the end frame
        // and any missing end from the next keyframe, then copy start and end into each other if
        // one is still missing. Keys at t 0 (s A, e B), t 10 (s B, e C) and t 20 with no "s" give
        // 0..10 A to B, 10..20 B to C, and a third keyframe of C that is then removed.
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe<T> keyframe = keyframes.get(i);
            // The previous keyframe's end value is already final here, because its own iteration
            // ran every fallback before this one.
            if (keyframe.startValue == null && i > 0) {
                keyframe.startValue = keyframes.get(i - 1).endValue;
            }
            if (i + 1 < keyframes.size()) {
                Keyframe<T> next = keyframes.get(i + 1);
                keyframe.endFrame = next.startFrame;
                if (keyframe.endValue == null) {
                    keyframe.endValue = next.startValue;
                }
            }
            if (keyframe.startValue == null) {
                keyframe.startValue = keyframe.endValue;
            }
            if (keyframe.endValue == null) {
                keyframe.endValue = keyframe.startValue;
            }
        }
        // A final keyframe without "s" only marked where the one before ends, so it is removed; a
        // lone keyframe is always kept.
        if (keyframes.size() > 1 && !array.getJSONObject(array.length() - 1).has("s")) {
            keyframes.remove(keyframes.size() - 1);
        }
        return keyframes;
    }

    /**
     * Arrays give their first element; anything else must be a number, or the cast throws.
     */
    private static float firstNumber(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            return (float) ((JSONArray) json).getDouble(0);
        }
        return ((Number) json).floatValue();
    }

    private static final ValueParser<Float> FLOAT = new ValueParser<Float>() {
        @Override
        public Float parse(Object json) throws JSONException {
            return firstNumber(json);
        }
    };

    private static final ValueParser<Integer> INTEGER = new ValueParser<Integer>() {
        @Override
        public Integer parse(Object json) throws JSONException {
            // Rounds to the nearest integer, so 99.6 gives 100.
            return Math.round(firstNumber(json));
        }
    };

    private static final ValueParser<PointF> POINT = new ValueParser<PointF>() {
        @Override
        public PointF parse(Object json) throws JSONException {
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                // An array of one sets y to 0; a bare number is used for both axes, so 50 gives
                // (50, 50).
                return new PointF((float) array.getDouble(0), array.length() > 1 ? (float) array.getDouble(1) : 0f);
            }
            float value = ((Number) json).floatValue();
            return new PointF(value, value);
        }
    };

    /**
     * Percentages to factors.
     */
    private static final ValueParser<ScaleXY> SCALE = new ValueParser<ScaleXY>() {
        @Override
        public ScaleXY parse(Object json) throws JSONException {
            PointF point = POINT.parse(json);
            // [50, 200] gives factors 0.5 and 2.0.
            return new ScaleXY(point.x / 100f, point.y / 100f);
        }
    };

    private static final ValueParser<float[]> FLOAT_ARRAY = new ValueParser<float[]>() {
        @Override
        public float[] parse(Object json) throws JSONException {
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                float[] values = new float[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (float) array.getDouble(i);
                }
                return values;
            }
            // A bare number becomes an array of one.
            return new float[]{((Number) json).floatValue()};
        }
    };

    /**
     * r, g, b and an optional a, of 0..1 (or of 0..255 when a channel passes 1), to ARGB.
     */
    private static final ValueParser<Integer> COLOR = new ValueParser<Integer>() {
        @Override
        public Integer parse(Object json) throws JSONException {
            float[] c = FLOAT_ARRAY.parse(json);
            float r = c.length > 0 ? c[0] : 0, g = c.length > 1 ? c[1] : 0, b = c.length > 2 ? c[2] : 0;
            float a = c.length > 3 ? c[3] : 1;
            // If any channel is above 1, all are read as 0..255: [255, 128, 0] gives r 1, g about
            // 0.502, b 0; [1, 0.5, 0] stays as it is.
            if (r > 1 || g > 1 || b > 1 || a > 1) {
                r /= 255f;
                g /= 255f;
                b /= 255f;
                // Alpha is divided only when it was given; otherwise it stays fully opaque at 1.
                a = c.length > 3 ? a / 255f : 1;
            }
            return Utils.argb(a, r, g, b);
        }
    };

    private static final ValueParser<ShapeData> SHAPE = new ValueParser<ShapeData>() {
        @Override
        public ShapeData parse(Object json) throws JSONException {
            // In a keyframe the outline stands in an array of one
            if (json instanceof JSONArray) {
                // Only the first element of such an array is read.
                json = ((JSONArray) json).get(0);
            }
            JSONObject shape = (JSONObject) json;
            // Each missing array becomes an empty one; the closed flag defaults to false.
            return new ShapeData(points(shape.optJSONArray("v")), points(shape.optJSONArray("i")),
                    points(shape.optJSONArray("o")), shape.optBoolean("c", false));
        }

        private float[] points(JSONArray array) throws JSONException {
            if (array == null) {
                return new float[0];
            }
            // Pairs are flattened into one array, so [[1, 2], [3, 4]] gives [1, 2, 3, 4];
            // getJSONArray throws if an entry is not an array.
            float[] points = new float[array.length() * 2];
            for (int i = 0; i < array.length(); i++) {
                JSONArray point = array.getJSONArray(i);
                points[2 * i] = (float) point.getDouble(0);
                points[2 * i + 1] = (float) point.getDouble(1);
            }
            return points;
        }
    };
}

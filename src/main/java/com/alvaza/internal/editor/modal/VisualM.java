/*
 * Abstract base for visual media objects that keeps a few settings in Java fields and pushes the
 * rest to a native object through keyed native_setData calls, often as ParcelEx blobs. Filters
 * form a chain: the first add restarts the parcel in native slot 65537, later adds append to it,
 * and addFilterTypeFinished sends the head filter type to slot 4. Rotation angles and the anchor
 * point live in fields and are re-sent whenever the show rectangle or the animation changes,
 * because the anchor sent depends on both. When a media path is missing, a placeholder file
 * replaces it and layout, clip and show-rectangle changes are then ignored. The nested
 * FilterParameters, KeyFrame and GrayFilterConfig types carry the parameter sets that get
 * serialized.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.BlendParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Shared filter, flag, rotation, clip and animation handling for media objects that are drawn;
 * subclasses supply the media-specific parts.
 */
public abstract class VisualM extends MediaObject2 implements
		MediaObjectMeasureInterface, MediaObjectRegionInterface {
	/**
	 * Types from here through FILTER_TYPE_CHROMA_KEY_2 lie above FILTER_ID_EXTRA_BASE (0x10000 =
	 * 65536); for example 65537 is the base plus 1. All of them are at least
	 * FILTER_TYPE_CUSTOM_START, so addFilterParametersData treats them as custom types.
	 */
	public static final int FILTER_TYPE_LOOKUP = 65537;
	public static final int FILTER_TYPE_BEAUTIFY = 65549;
	protected static final int FILTER_TYPE_SKIN_BEAUTIFY = 65550;
	public static final int FILTER_TYPE_COLOR_SEPARATION = 65551;
	public static final int FILTER_TYPE_SPOT_LIGHTS = 65552;
	public static final int FILTER_TYPE_VIGNETTE = 65553;
	public static final int FILTER_TYPE_PIXELATION = 65554;
	public static final int FILTER_TYPE_DARK = 65547;
	public static final int FILTER_TYPE_GAUSSIAN_BLUR = 65548;

	public static final int FILTER_TYPE_ECHO = 65557;
	public static final int FILTER_TYPE_DEWATERMARK = 65558;
	public static final int FILTER_TYPE_PENCIL_SKETCH = 65559;
	public static final int FILTER_TYPE_CHROMA_KEY = 65560;
	public static final int FILTER_TYPE_AUTO_KEYING = 65561;

	public static final int FILTER_TYPE_MOTION_BLUR = 65562;
	public static final int FILTER_TYPE_ZOOM_BLUR = 65563;
	public static final int FILTER_TYPE_RADIAL_BLUR = 65564;

	public static final int FILTER_TYPE_FACE_ADJUST = 65566;
	public static final int FILTER_TYPE_FACE_ADJUST_EXTRA = 65567;
	public static final int FILTER_TYPE_LIQUIFY = 65568;

	public static final int FILTER_TYPE_KUWAHARA = 65569;

	public static final int FILTER_TYPE_CHROMA_KEY_2 = 65570;

	/**
	 * Types at or above 512 are handled as custom in addFilterParametersData and
	 * addFilterParamsDataEx. Types below it get the extra sharpen, highlights, light-sensation and
	 * fade filters.
	 */
	public static final int FILTER_TYPE_CUSTOM_START = 512;
	public static final int FILTER_TYPE_NORMAL = 0;
	public static final int FILTER_TYPE_GRAY = FILTER_TYPE_NORMAL + 1; // 1
	public static final int FILTER_TYPE_SEPIA = FILTER_TYPE_GRAY + 1; // 2
	public static final int FILTER_TYPE_NINE_PATCH = FILTER_TYPE_SEPIA + 1; // 3

	/**
	 * NINE_PATCH is 3, so this is 7; values 4 to 6 are written directly by addFilterParamsDataEx
	 * for highlights, light sensation and fade.
	 */
	public static final int FILTER_TYPE_PANORAMA = FILTER_TYPE_NINE_PATCH + 4;

	public static final int CUSTOM_ACV_FILTER_ID_START = 256;

	public static final int FLIP_TYPE_NONE = 0;
	public static final int FLIP_TYPE_HORIZONTAL = 1;
	public static final int FLIP_TYPE_VERTICAL = 2;

	protected static final int FILTER_ID_EXTRA_BASE = 0x10000;

	/**
	 * Indices passed to setExternalProperty; the background config packs a filter type with a
	 * level, see setBackgroundFilterType.
	 */
	protected static final int EP_INDEX_LAYOUT_MODE = 1;

	protected static final int EP_INDEX_BACKGROUND_FILTER_CONFIG = 2;
	protected static final int EP_INDEX_MAX = EP_INDEX_BACKGROUND_FILTER_CONFIG;

	/**
	 * Bit flags set through appendFlag and removeFlag and tested with existsFlag. Positions:
	 * direct out 0, main video 1, audio mute 2, repeat 3, force software 4, preloading 5,
	 * visibility 6, blend-one 7, background 8, blend enabled 9, merge load 10, image format 11,
	 * non-default output 12, delayed load 13, has audio 15, extra draw 16 to 18, gray extra draw
	 * 19 and 20, frame interpolation 22. Literal 16384 (bit 14) and 2097152 (bit 21) are used
	 * inline further down.
	 */
	protected static final long EP_FLAG_DIRECT_OUT = 1;
	protected static final long EP_FLAG_APPLIED_BY_MAIN_VIDEO = EP_FLAG_DIRECT_OUT << 1;

	protected static final long EP_FLAG_AUDIO_MUTE = EP_FLAG_DIRECT_OUT << 2;

	protected static final long EP_FLAG_FORCE_SW = EP_FLAG_DIRECT_OUT << 4;

	// 视频是否循环播放
	protected static final long EP_FLAG_REPEAT = EP_FLAG_DIRECT_OUT << 3;

	protected static final long EP_FLAG_VIDEO_PRELOADING = EP_FLAG_DIRECT_OUT << 5;

	/**
	 * Shares bit 5 with EP_FLAG_VIDEO_PRELOADING, so setting either sets both.
	 */
	protected static final long EP_FLAG_WRITING_PRELOADING = EP_FLAG_VIDEO_PRELOADING;

	protected static final long EP_FLAG_VISIBILITY = EP_FLAG_DIRECT_OUT << 6;

	public static final long EP_FLAG_BLEND_ONE_MODE = EP_FLAG_DIRECT_OUT << 7;

	protected static final long EP_FLAG_BACKGROUND_VISIABLE = EP_FLAG_DIRECT_OUT << 8;

	public static final long EP_FLAG_BLEND_ENABLED = EP_FLAG_DIRECT_OUT << 9;

	protected static final long EP_FLAG_MERGE_MEDIA_LOAD = EP_FLAG_DIRECT_OUT << 10;

	// 记住是使用image格式（和video格式区别开）
	protected final static long EP_FLAG_USE_IMAGE_FORMAT = EP_FLAG_DIRECT_OUT << 11;

	protected final static long EP_FLAG_DELAYED_LOAD = EP_FLAG_DIRECT_OUT << 13;

	/**
	 * Written as an int shift and widened to long; bit 12 sits between the image-format bit and
	 * the delayed-load bit.
	 */
	protected static final long EP_FLAG_NONE_DEFAULT_OUTPUT = 1 << 12;

	protected static final long EP_FLAG_EXTRA_DRAW_ENABLED = 1 << 16;
	/**
	 * Include filters to create.
	 */
	protected static final long EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER = EP_FLAG_EXTRA_DRAW_ENABLED << 1;

	/**
	 * Bit 18, two above EP_FLAG_EXTRA_DRAW_ENABLED.
	 */
	protected static final long EP_FLAG_SEO_FORCE_GROUP = EP_FLAG_EXTRA_DRAW_ENABLED << 2;

	protected static final long EP_FLAG_HAS_AUDIO = 1 << 15;
	protected static final long EP_FLAG_GRAY_EXTRA_DRAW_ENABLED = 1 << 19;
	protected static final long EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER = EP_FLAG_GRAY_EXTRA_DRAW_ENABLED << 1;

	protected static final long EP_FLAG_VIDEO_FRAME_INTERPOLATION = 1L << 22;

	/**
	 * The only group holding this object; recycle detaches from it, and orderBy refuses to run
	 * while it is set.
	 */
	private MGroup parentGroup;
	/**
	 * Anchor for rotation, in coordinates where 0.5, 0.5 is the centre. It is kept as its own copy
	 * and never handed to native code directly when animation parameters exist.
	 */
	private PointF showAnchorPoint;
	private boolean filterDisabled;
	/**
	 * When non-null, applyShowAngle derives the anchor sent to native code from these parameters
	 * and the start and end show rectangles.
	 */
	private AnimationParameters animationParameters;
	private BlendParameters blendParameters;
	/**
	 * Last gray configuration sent; compared against new requests so that an unchanged path and
	 * config skip the native write.
	 */
	private GrayFilterConfig grayFilterConfig;
	/**
	 * Both angles are kept so reapplyShowAngle can resend them after show-rectangle or animation
	 * changes.
	 */
	private int showAngleStart;
	private int showAngleEnd;
	/**
	 * Starts at 1, and both constructors push it to native code through
	 * setLayoutMode(getLayoutMode()).
	 */
	private int layoutMode = 1;
	/**
	 * When true, a first filter with a custom type is preceded by a normal filter that carries the
	 * adjustment parameters.
	 */
	private boolean needAppendNormalFilter = true;
	protected boolean autoTimeline;

	/**
	 * Set once setMediaFilePath swaps in the placeholder; from then on setLayoutMode returns at
	 * once, setClipRectangle sends empty clips, and most setShowRectangle calls are ignored.
	 */
	protected boolean mMediaPlaceHolderUsing;

	/**
	 * Filter types in chain order as last written; index 0 is the head that addFilterTypeFinished
	 * sends to slot 4. Cleared at the start of every first write.
	 */
	private final List<Integer> filterTypeList = new ArrayList<Integer>();

	/**
	 * Parameter holding raw bytes with no end value and no interpolation.
	 */
	private static class ByteArrayParam extends ParamValue<byte[]> {

		ByteArrayParam(byte[] value) {
			super(value, null, null);
		}

	}

	private static class PointFArrayParam extends ParamValue<PointF[]> {

		PointFArrayParam(PointF[] value) {
			super(value, null, null);
		}

	}

	/**
	 * Stores a start and end ARGB pair and marks the entry with FLAG_COLOR_DATA, so it parcels
	 * with flags 1 where an IntParam with the same numbers parcels with 0.
	 */
	private static class ColorParam extends ParamValue<Integer> {

		ColorParam(int value, int otherValue, AnimationInterpolation interpolation) {
			super(value, otherValue, interpolation);
			setFlags(FLAG_COLOR_DATA);
		}

	}

	private static class PointParam extends ParamValue<Point> {

		PointParam(Point value, Point otherValue, AnimationInterpolation interpolation) {
			super(value, otherValue, interpolation);
		}

	}

	private static class PointFParam extends ParamValue<PointF> {

		PointFParam(PointF value, PointF otherValue, AnimationInterpolation interpolation) {
			super(value, otherValue, interpolation);
		}

	}

	private static class RectFParam extends ParamValue<RectF> {

		RectFParam(RectF value, RectF otherValue, AnimationInterpolation interpolation) {
			super(value, otherValue, interpolation);
		}

	}

	private static class RectParam extends ParamValue<Rect> {

		RectParam(Rect value, Rect otherValue, AnimationInterpolation interpolation) {
			super(value, otherValue, interpolation);
		}

	}

	private static class IntParam extends ParamValue<Integer> {

		IntParam(int value, int otherValue, AnimationInterpolation endInter) {
			super(value, otherValue, endInter);
		}

	}

	private static class FloatParam extends ParamValue<Float> {

		FloatParam(float value, float otherValue, AnimationInterpolation endInter) {
			super(value, otherValue, endInter);
		}

	}

	/**
	 * Typed parameter entry with a start value, optional end value for animation, interpolation
	 * and flags; every put overload in FilterParameters wraps its input in one of these.
	 */
	static private class ParamValue<T> {
		protected static final int FLAG_COLOR_DATA = 1;
		private T value;
		private T otherValue;
		private AnimationInterpolation interpolation;
		private int flags;

		ParamValue(T value, T otherValue, AnimationInterpolation interpolation) {
			this.interpolation = interpolation;
			this.value = value;
			this.otherValue = otherValue;
		}

		public T getValue() {
			return value;
		}

		public ParamValue<T> setFlags(int flags) {
			this.flags = flags;
			return this;
		}

		/**
		 * Fixed layout per entry: value, end value, interpolation ordinal, flags. A null
		 * interpolation is written as 0, the same ordinal as LINER.
		 */
		public void writeToParcel(ParcelEx dest) {

			dest.writeValue(value);
			dest.writeValue(otherValue);
			dest.writeInt(null == interpolation ? 0 : interpolation.ordinal());
			dest.writeInt(flags);
		}

	}

	/**
	 * Key-value set describing one filter in a chain: typed animated parameters in params, plain
	 * strings in stringParams, plus flags, duration and a timeline range. Setters return this so
	 * calls can be chained.
	 */
	public static final class FilterParameters {

		public static final int FILTER_FLAG_APPLY_FULL_SCREEN = 2;
		public static final int FILTER_FLAG_APPLY_ALPHA_FIRST = 4;
		/**
		 * Equals 8; with FILTER_FLAG_APPLY_ALPHA_FIRST (4) and FULL_SCREEN (2), these fit in the
		 * low 16 bits that appendFlag keeps.
		 */
		public static final int FILTER_FLAG_REPEAT_MODE = (FILTER_FLAG_APPLY_ALPHA_FIRST << 1);
		public static final int FLAG_CUSTOM_FILTER_VERSION_8 = 128;
		/**
		 * Two bits plus a two-bit field shifted by 2: 2 | 12 is 14, and the non-premultiplied
		 * variant is 3 | 12, which is 15.
		 */
		public static final int FLAG_EXTRA_BF_PREMULTIPIED_MODE = 2 | (3 << 2);
		public static final int FLAG_EXTRA_BF_NONE_PREMULTIPIED_MODE = 3 | (3 << 2);

		public static final int FLAG_EXTRA_BF_SRC_MODE = 1;

		public static final int FLAG_EXTRA_RM_REPEAT_ALWAYS = 0;
		public static final int FLAG_EXTRA_RM_REPEAT_ONCE = 1;

		public static final int FLAG_SET_BLEND_FUNC = 1;

		public static final String KEY_SHARPEN_LEVEL = "sharpen";
		public static final String KEY_BRIGHTNESS = "brightness";
		public static final String KEY_CONTRAST = "contrast";
		public static final String KEY_HIGHLIGHTS = "highlights";
		public static final String KEY_LIGHTSENSATION = "lightsensation";
		public static final String KEY_PENCIL_LINESIZE = "lineSize";
		public static final String KEY_PENCIL_HATCHINGSIZE = "hatchingSize";
		public static final String KEY_PENCIL_CHROMA = "chroma";
		public static final String KEY_PENCIL_TYPE = "pencilType";
		public static final String KEY_CHROMA_KEY_THRESHOLD_UPPER = "thresholdUpper";
		public static final String KEY_CHROMA_KEY_THRESHOLD_LOWER = "thresholdLower";
		public static final String KEY_CHROMA_KEY_EDGE_SIZE = "edgeSize";
		public static final String KEY_DEFAULT = "default"; // 默认数值

		public static final String KEY_EXPOSURE = "exposure";
		public static final String KEY_TEMPERATURE = "temperature";
		public static final String KEY_WRITING_OUTLINE_SIZE = "writing_outline_size";

		public static final String KEY_TINT = "tint";
		public static final String KEY_SATURATION = "saturation";
		public static final String KEY_GRAININESS = "graininess";
		public static final String KEY_FEATHER_X = "feather";
		public static final String KEY_WRITING_OUTLINE_COLOR = "writing_outline_color";
		public static final String KEY_ASPECT_RATIO = "aspectRatio";

		public static final String KEY_SHADOWS = "shadows";
		public static final String KEY_VIBRANCE = "vibrance";
		public static final String KEY_FFMPEG_FILTER = "ffmpegFilter";
		public static final String KEY_PATH_LOOKUP = "lookupfilterpath";
		public static final String KEY_PATH_ACV = "acvfitlerpath";
		public static final String KEY_FADE = "fadeColor";
		public static final String KEY_STRING_SHADER = "stringshader";
		public static final String KEY_PATH_RESOURCE = "path_resource";

		public static final String KEY_RESOURCE_DATA = "resourceData";
		public static final float DEFAULT_SATURATION_VALUE = 1.0f;
		public static final float DEFAULT_EXPOSURE_VALUE = 0;
		public static final float DEFAULT_CONTRAST_VALUE = 1f;
		public static final float DEFAULT_BRIGHTNESS_VALUE = 0f;
		public static final float DEFAULT_SHARPEN_VALUE = 0f;
		public static final float DEFAULT_WHITEBLANCE_VALUE = 0f;
		public int filterType;
		private int flags;
		private int duration;
		/**
		 * Not final because removeAdjustmentParams and keepAdjustmentParams replace the whole map
		 * with a filtered one.
		 */
		private HashMap<String, ParamValue<?>> params = new HashMap<String, ParamValue<?>>();
		private final HashMap<String, String> stringParams = new HashMap<String, String>();
		private int timelineStart;
		private int timelineEnd;

		/**
		 * @see #FilterParameters(float, float, AnimationInterpolation)
		 */

		public FilterParameters() {
			// Float.NaN makes put skip the default key, so a FilterParameters built this way
			// starts with no entries.
			this(Float.NaN);
		}

		/**
		 * @see #FilterParameters(float, float, AnimationInterpolation)
		 */

		public FilterParameters(float value) {
			this(value, value, AnimationInterpolation.LINER);
		}

		/**
		 * @see #FilterParameters(float, float, AnimationInterpolation)
		 */

		public FilterParameters(float defaultValue, float defaultEndValue) {
			this(defaultValue, defaultEndValue, AnimationInterpolation.LINER);
		}

		/**
		 * @see #put(String, float, float, AnimationInterpolation)
		 */
		public FilterParameters(float defaultValue, float defaultEndValue, AnimationInterpolation interpolation) {
			// setDefaultValue stores under KEY_DEFAULT only if defaultValue is not NaN.
			setDefaultValue(defaultValue, defaultEndValue, interpolation);
		}

		/**
		 * @see #put(String, int, int)
		 */
		public FilterParameters(int defaultValue) {
			this(defaultValue, defaultValue);
		}

		/**
		 * @see #put(String, int, int)
		 */
		public FilterParameters(int defaultValue, int defaultEndValue) {
			put(KEY_DEFAULT, defaultValue, defaultEndValue);
		}

		/**
		 * @see #put(String, Point)
		 */
		public FilterParameters(Point defaultValue) {
			put(KEY_DEFAULT, defaultValue);
		}

		/**
		 * @see #put(String, PointF, PointF)
		 */
		public FilterParameters(PointF defaultValue) {
			this(defaultValue, defaultValue);
		}

		/**
		 * @see #put(String, PointF, PointF)
		 */
		public FilterParameters(PointF defaultValue, PointF defaultEndValue) {
			put(KEY_DEFAULT, defaultValue, defaultEndValue);
		}

		/**
		 * @see #put(String, Rect)
		 */
		public FilterParameters(Rect defaultValue) {
			put(KEY_DEFAULT, defaultValue);
		}

		/**
		 * @see #put(String, RectF)
		 */
		public FilterParameters(RectF defaultValue) {
			put(KEY_DEFAULT, defaultValue);
		}

		/**
		 * Starts from the empty default constructor, then copies every field. putAll copies the
		 * map entries, so both objects share the same ParamValue instances; each later put
		 * replaces an entry instead of changing a shared one.
		 */
		public FilterParameters(FilterParameters filterParameters) {
			this();
			params.putAll(filterParameters.params);
			stringParams.putAll(filterParameters.stringParams);
			timelineStart = filterParameters.timelineStart;
			timelineEnd = filterParameters.timelineEnd;
			flags = filterParameters.flags;
			duration = filterParameters.duration;
			filterType = filterParameters.filterType;
		}

		/**
		 * Answers negative infinity when the key is absent or holds a non-float entry.
		 * addFilterParamsDataEx relies on this, since it fails both its "> 0" and ">= -1" tests.
		 */
		private float getFloatValue(String key) {
			if (params.containsKey(key) && (params.get(key) instanceof FloatParam)) {
				return ((FloatParam) params.get(key)).getValue();
			}
			return Float.NEGATIVE_INFINITY;
		}

		/**
		 * Only one path is sent; the first key present wins in the order ACV, lookup, resource,
		 * string shader. A filter carrying both an ACV and a lookup path sends only the ACV one.
		 */
		private String getResourcePath() {
			if (stringParams.containsKey(KEY_PATH_ACV)) {
				return stringParams.get(KEY_PATH_ACV);
			}

			if (stringParams.containsKey(KEY_PATH_LOOKUP)) {
				return stringParams.get(KEY_PATH_LOOKUP);
			}

			if (stringParams.containsKey(KEY_PATH_RESOURCE)) {
				return stringParams.get(KEY_PATH_RESOURCE);
			}

			if (stringParams.containsKey(KEY_STRING_SHADER)) {

				return stringParams.get(KEY_STRING_SHADER);
			}

			return null;
		}

		/**
		 * Builds a new map without the eleven adjustment keys (brightness, contrast, exposure,
		 * saturation, temperature, tint, feather, sharpen, highlights, light sensation, fade) and
		 * swaps it in. String params and the timeline stay as they are. writeFilterParameters
		 * calls this on a copy.
		 */
		void removeAdjustmentParams() {
			HashMap<String, ParamValue<?>> newParams = new HashMap<String, ParamValue<?>>();
			Set<String> keys = params.keySet();
			String key;
			for (Iterator<String> i = keys.iterator(); i.hasNext();) { // 遍历所有的键
				key = i.next();

				if (!(key.equals(KEY_BRIGHTNESS) || key.equals(KEY_CONTRAST) || key.equals(KEY_EXPOSURE)
						|| key.equals(KEY_SATURATION) || key.equals(KEY_TEMPERATURE) || key.equals(KEY_TINT)
						|| key.equals(KEY_FEATHER_X) || key.equals(KEY_SHARPEN_LEVEL) || key.equals(KEY_HIGHLIGHTS)
						|| key.equals(KEY_LIGHTSENSATION) || key.equals(KEY_FADE))) {
					newParams.put(key, params.get(key));
				}
			}
			params = newParams;
		}

		@SuppressWarnings("unused")
		public FilterParameters appendFlag(int flag) {
			this.flags = (flag & 0xffff) | this.flags;
			return this;
		}

		@SuppressWarnings("unused")
		public FilterParameters appendFlag(int flag, int level) {
			this.flags = (flag & 0xffff) | this.flags;
			this.flags = this.flags | (level << 16);
			return this;
		}

		public FilterParameters clearFlags() {
			flags = 0;
			return this;
		}

		/**
		 * Masked to the low 16 bits, so a level packed by appendFlag(int, int) never affects the
		 * result. Every bit of flag must be set for true.
		 */
		public boolean existsFlag(long flag) {
			return (flags & 0xFFFF & flag) == flag;
		}

		public int getDuration() {
			return duration;
		}

		@SuppressWarnings("unused")
		public int getFlag() {
			return flags;
		}

		public boolean isReverse() {
			// Bit value 16 marks reverse playback; setReverse appends or removes it.
			return existsFlag(16);
		}

		/**
		 * Shallow copy through the copy constructor; see there for shared entries.
		 */
		FilterParameters copy() {
			return new FilterParameters(this);
		}

		/**
		 * @see #put(String, float, float, AnimationInterpolation)
		 */

		public FilterParameters put(String key, float value) {
			return put(key, value, value, AnimationInterpolation.LINER);
		}

		/**
		 * @see #put(String, float, float, AnimationInterpolation)
		 */

		public FilterParameters put(String key, float value, float endValue) {
			return put(key, value, endValue, AnimationInterpolation.LINER);
		}

		/**
		 * 添加滤镜属性参数
		 *
		 * @param key
		 *            属性名
		 * @param value
		 *            起始值
		 * @param end
		 *            结束值
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters put(String key, float value, float end, AnimationInterpolation interpolation) {
			// A NaN start means "no value" and nothing is stored. A NaN end falls back to the
			// start, so put("contrast", 1.2f, Float.NaN) stores 1.2 for both ends.
			if (!Float.isNaN(value)) {
				if (Float.isNaN(end)) {
					end = value;
				}
				params.put(key, new FloatParam(value, end, interpolation));
			}
			return this;
		}

		/**
		 *
		 * @param key
		 *            属性名
		 * @param value
		 *            属性起始值
		 * @see #put(String, int, int, AnimationInterpolation)
		 */

		public FilterParameters put(String key, int value) {
			return put(key, value, value, AnimationInterpolation.LINER);
		}

		/**
		 * @param key
		 *            属性名
		 * @param value
		 *            起始值
		 * @param endValue
		 *            结束值
		 * @see #put(String, int, int, AnimationInterpolation)
		 */

		public FilterParameters put(String key, int value, int endValue) {
			return put(key, value, endValue, AnimationInterpolation.LINER);
		}

		/**
		 *
		 * @param key
		 *            属性名
		 * @param value
		 *            起始值
		 * @param endValue
		 *            结束值
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters put(String key, int value, int endValue, AnimationInterpolation interpolation) {
			params.put(key, new IntParam(value, endValue, interpolation));
			return this;
		}

		/**
		 * @see #put(String, Point, Point, AnimationInterpolation)
		 */

		public FilterParameters put(String key, Point value) {
			return put(key, value, null, AnimationInterpolation.LINER);
		}

		/**
		 * @see #put(String, Point, Point, AnimationInterpolation)
		 */

		public FilterParameters put(String key, Point value, Point endValue) {
			return put(key, value, endValue, AnimationInterpolation.LINER);
		}

		/**
		 * 添加点属性的属性参数值
		 *
		 * @param key
		 *            属性名
		 * @param value
		 *            起始值
		 * @param endValue
		 *            结束值，可以为null
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters put(String key, Point value, Point endValue, AnimationInterpolation interpolation) {
			// Unlike the float overload, no NaN or null check happens here; a null end value is
			// stored as null and parcelled that way.
			params.put(key, new PointParam(value, endValue, interpolation));
			return this;
		}

		/**
		 * @see #put(String, PointF, PointF, AnimationInterpolation)
		 */
		public FilterParameters put(String key, PointF value) {
			return put(key, value, null, AnimationInterpolation.LINER);
		}

		/**
		 * @see #put(String, PointF, PointF, AnimationInterpolation)
		 */
		public FilterParameters put(String key, PointF value, PointF endValue) {
			return put(key, value, endValue, AnimationInterpolation.LINER);
		}

		/**
		 * 添加点浮点数属性参数值
		 *
		 * @param key
		 *            属性参数名
		 * @param value
		 *            起始值
		 * @param endValue
		 *            结束值，可以为空
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters put(String key, PointF value, PointF endValue, AnimationInterpolation interpolation) {
			params.put(key, new PointFParam(value, endValue, interpolation));
			return this;
		}

		/**
		 * @see #put(String, Rect, Rect, AnimationInterpolation)
		 */

		public FilterParameters put(String key, Rect value) {
			return put(key, value, null, AnimationInterpolation.LINER);
		}

		/**
		 * @see #put(String, Rect, Rect, AnimationInterpolation)
		 */
		public FilterParameters put(String key, Rect value, Rect endValue) {
			return put(key, value, endValue, AnimationInterpolation.LINER);
		}

		/**
		 * 添加矩形属性参数值
		 *
		 * @param key
		 *            属性名
		 * @param value
		 *            起始值
		 * @param endValue
		 *            结束值，可以为null
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters put(String key, Rect value, Rect endValue, AnimationInterpolation interpolation) {
			params.put(key, new RectParam(value, endValue, interpolation));
			return this;
		}

		/**
		 * @see #put(String, RectF, RectF, AnimationInterpolation)
		 */
		public FilterParameters put(String key, RectF value) {
			return put(key, value, null, AnimationInterpolation.LINER);
		}

		/**
		 * @see #put(String, RectF, RectF, AnimationInterpolation)
		 */
		public FilterParameters put(String key, RectF endValue, RectF endValue1) {
			// The parameters are the start and end rectangles despite their names.
			return put(key, endValue, endValue1, AnimationInterpolation.LINER);
		}

		/**
		 * 添加矩形浮点数属性参数值
		 *
		 * @param key
		 *            属性名
		 * @param value
		 *            起始值
		 * @param endValue
		 *            结束值，可以为空
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters put(String key, RectF value, RectF endValue, AnimationInterpolation interpolation) {
			params.put(key, new RectFParam(value, endValue, interpolation));
			return this;
		}

		/**
		 * Add string parameter value.
		 */
		public FilterParameters put(String key, String value) {
			// String values live in their own map. Only the resource path chosen by
			// getResourcePath and KEY_FFMPEG_FILTER are ever parcelled.
			stringParams.put(key, value);
			return this;
		}

		/**
		 * Add byte array parameter value.
		 */
		public FilterParameters put(String key, byte[] value) {
			params.put(key, new ByteArrayParam(value));
			return this;
		}

		/**
		 * Add point array parameter value.
		 */
		public FilterParameters put(String key, PointF[] value) {
			params.put(key, new PointFArrayParam(value));
			return this;
		}

		/**
		 * @see #putColor(String, int, int, AnimationInterpolation)
		 */

		public FilterParameters putColor(String key, int argb) {
			// Passes a null interpolation, which ParamValue.writeToParcel writes as ordinal 0.
			return putColor(key, argb, argb, null);
		}

		/**
		 * @see #putColor(String, int, int, AnimationInterpolation)
		 */
		public FilterParameters putColor(String key, int argb, int endArgb) {
			return putColor(key, argb, endArgb, null);
		}

		/**
		 *
		 * @param argb
		 *            起始颜色值
		 * @param endArgb
		 *            结束颜色值
		 * @param interpolation
		 *            动画插值
		 * @return this
		 */
		public FilterParameters putColor(String key, int argb, int endArgb, AnimationInterpolation interpolation) {
			params.put(key, new ColorParam(argb, endArgb, interpolation));
			return this;
		}

		/**
		 * Removes the key from both maps, since a key may sit in either one.
		 */
		public FilterParameters remove(String key) {
			params.remove(key);
			stringParams.remove(key);
			return this;
		}

		/**
		 * @return this
		 */
		public FilterParameters removeFlag(int flag) {
			// Clears exactly the bits of flag; the level bits above 16 stay unless flag includes
			// them.
			this.flags = (~flag) & this.flags;
			return this;
		}

		/**
		 * 重置滤镜参数
		 *
		 * @return this
		 */

		public FilterParameters reset() {
			// Flags, duration and filterType survive a reset; only parameters and the timeline
			// range are cleared.
			params.clear();
			stringParams.clear();

			timelineStart = timelineEnd = 0;
			return this;
		}

		/**
		 * @see #setDefaultValue(float, float, AnimationInterpolation)
		 */

		public FilterParameters setDefaultValue(float defaultValue) {
			return setDefaultValue(defaultValue, defaultValue, AnimationInterpolation.LINER);
		}

		/**
		 *
		 * @param value
		 *            默认起始值
		 * @param endValue
		 *            默认结束值
		 * @param interpolation
		 *            动画插值参数
		 * @see #put(String, float, float, AnimationInterpolation)
		 */
		public FilterParameters setDefaultValue(float value, float endValue, AnimationInterpolation interpolation) {
			return put(KEY_DEFAULT, value, endValue, interpolation);
		}

		public FilterParameters setDuration(int duration) {
			this.duration = duration;
			return this;
		}

		public FilterParameters setFilterType(int filterType) {
			this.filterType = filterType;
			return this;
		}

		public FilterParameters setReverse(boolean reverse) {
			if (reverse) {
				this.appendFlag(16);
			} else {
				this.removeFlag(16);
			}
			return this;
		}

		public FilterParameters setTimelineRange(int timelineStart, int timelineEnd) {
			this.timelineStart = timelineStart;
			this.timelineEnd = timelineEnd;
			return this;
		}

		/**
		 * Complement of removeAdjustmentParams over the same eleven keys. It also zeros the
		 * timeline range and clears all string params, so resource paths and the ffmpeg filter do
		 * not reach the normal filter built from this copy.
		 */
		void keepAdjustmentParams() {

			HashMap<String, ParamValue<?>> newParams = new HashMap<String, ParamValue<?>>();
			Set<String> keys = params.keySet(); // 得到全部的key
			String key;
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				key = i.next();
				if (key.equals(KEY_BRIGHTNESS) || key.equals(KEY_CONTRAST) || key.equals(KEY_EXPOSURE)
						|| key.equals(KEY_SATURATION) || key.equals(KEY_TEMPERATURE) || key.equals(KEY_TINT)
						|| key.equals(KEY_SHARPEN_LEVEL) || key.equals(KEY_HIGHLIGHTS) || key.equals(KEY_LIGHTSENSATION)
						|| key.equals(KEY_FADE) || key.equals(KEY_FEATHER_X)) {
					newParams.put(key, params.get(key));
				}
			}
			setTimelineRange(0, 0);
			params = newParams;

			stringParams.clear();
		}

		/**
		 * Layout: flags, duration, timeline start and end, entry count, then a key and ParamValue
		 * for each entry, then the chosen resource path and the ffmpeg filter string. The count is
		 * written before the loop, so every entry must produce exactly one key-value pair.
		 */
		public void writeToParcel(ParcelEx ex) {
			ex.writeInt(flags);
			ex.writeInt(duration);
			ex.writeInt(timelineStart);
			ex.writeInt(timelineEnd);
			ex.writeInt(params.size());
			for (String key : params.keySet()) {
				ParamValue<?> value = params.get(key);
				// A null entry still emits a null key and a zero FloatParam, so the number of
				// pairs keeps matching the count written above.
				if (null != value) {
					ex.writeString(key);
					value.writeToParcel(ex);
				} else {
					ex.writeString(null);
					(new FloatParam(0, 0, AnimationInterpolation.LINER)).writeToParcel(ex);
				}
			}
			ex.writeString(getResourcePath());
			ex.writeString(stringParams.get(KEY_FFMPEG_FILTER));
		}
	}

	/**
	 * Ordinals are what reach native code and parcels, so reordering constants changes the stored
	 * data.
	 */
	public enum AnimationInterpolation {
		LINER, ACCELERATE_DECELERATE, ACCELERATE, DECELERATE, CYCLE;

		/**
		 * Any ordinal outside the range, including negatives read from a parcel, maps to LINER
		 * instead of throwing.
		 */
		public static AnimationInterpolation valueOf(int value) {
			if (value < 0 || value >= values().length) {
				return LINER;
			}

			return values()[value];
		}
	}

	public enum AnimationType {
		STATIC, MOVE, ZOOM_IN, ZOOM_OUT, FADE_IN, FADE_OUT, EXPAND, SCROLL, SHAKE, STRETCH;

		/**
		 * Out-of-range ordinals map to STATIC.
		 */
		public static AnimationType valueOf(int value) {
			if (value < 0 || value >= values().length) {
				return STATIC;
			}

			return values()[value];
		}
	}

	/**
	 * 关键帧：时间点上的位置、缩放、旋转等属性
	 */
	public static class KeyFrame implements Parcelable {

		public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
			@Override
			public KeyFrame createFromParcel(Parcel in) {
				return new KeyFrame(in);
			}

			@Override
			public KeyFrame[] newArray(int size) {
				return new KeyFrame[size];
			}
		};
		private int alpha;
		/**
		 * 当前角度
		 */
		private int showAngle;
		private PointF anchorPoint = new PointF(0.5f, 0.5f);
		private RectF clipRect;
		private RectF showRect;
		private AnimationType animationType = AnimationType.MOVE;
		private AnimationInterpolation animationInterpolation = AnimationInterpolation.LINER;
		private long time;
		private Quad2 quad2;

		/**
		 * NaN means no scale has been set; setPositionAndScale then leaves showRect unset.
		 */
		private float scale = Float.NaN;
		private PointF position = new PointF();

		public KeyFrame(long time, PointF position) {
			this(time, position, 1f);
		}

		public KeyFrame(long time, PointF position, float scale) {
			this.time = time;
			setPositionAndScale(position, scale);
		}

		public KeyFrame(long time, RectF showRect) {
			this.time = time;
			setShowRect(showRect);
		}

		public KeyFrame(long time, RectF showRect, int showAngle) {
			this(time, showRect, showAngle, new PointF(0.5f, 0.5f));

		}

		public KeyFrame(long time, RectF showRect, int showAngle, PointF anchorPoint) {
			this.time = time;
			this.showRect = showRect;
			this.showAngle = showAngle;
			this.anchorPoint = anchorPoint;
		}

		public KeyFrame(long time, Quad2 quad) {
			this.time = time;
			setQuad2(quad);
		}

		/**
		 * Reads fields in the same order as writeToParcel(Parcel, int). Position and scale are not
		 * in that layout, so a restored frame has position (0, 0) and scale NaN.
		 */
		protected KeyFrame(Parcel in) {
			time = in.readLong();
			alpha = in.readInt();
			showAngle = in.readInt();
			anchorPoint = in.readParcelable(PointF.class.getClassLoader());
			clipRect = in.readParcelable(RectF.class.getClassLoader());
			showRect = in.readParcelable(RectF.class.getClassLoader());
			animationType = AnimationType.valueOf(in.readInt());
			animationInterpolation = AnimationInterpolation.valueOf(in.readInt());
			quad2 = in.readParcelable(Quad2.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public int getAlpha() {
			return alpha;
		}

		public PointF getAnchorPoint() {
			return anchorPoint;
		}

		public AnimationInterpolation getAnimationInterpolation() {
			return animationInterpolation;
		}

		public AnimationType getAnimationType() {
			return animationType;
		}

		public RectF getClipRect() {
			return clipRect;
		}

		public PointF getPosition() {

			// Returns a copy, so callers cannot change the stored point.
			return new PointF(position.x, position.y);
		}

		public Quad2 getQuad2() {
			return quad2;
		}

		public float getScale() {

			return scale;
		}

		/**
		 * 当前旋转角度
		 */
		public int getShowAngle() {
			return showAngle;
		}

		public RectF getShowRect() {
			return showRect;
		}

		public long getTime() {
			return time;
		}

		public KeyFrame setAlpha(int alpha) {
			this.alpha = alpha;
			return this;
		}

		/**
		 * 当前视图的锚点
		 * <p/>
		 * 默认为（0.5f,0.5f）
		 */
		public KeyFrame setAnchorPoint(PointF anchorPoint) {

			// Copies into the existing point instead of keeping the caller's instance.
			this.anchorPoint.set(anchorPoint);
			return this;
		}

		public KeyFrame setAnimationInterpolation(AnimationInterpolation animationInterpolation) {
			this.animationInterpolation = animationInterpolation;
			return this;
		}

		public KeyFrame setAnimationType(AnimationType animationType) {
			this.animationType = animationType;
			return this;
		}

		/**
		 * 裁剪视图当前位置
		 */
		public KeyFrame setClipRect(RectF clipRect) {
			this.clipRect = new RectF(clipRect);
			return this;
		}

		public KeyFrame setPosition(PointF position) {
			// Passes the stored scale, so a NaN scale stays NaN and the early-return check below
			// never matches.
			return setPositionAndScale(position, scale);

		}

		public KeyFrame setPositionAndScale(PointF position, float scale) {
			// Skips work only when both values match and a real scale is stored; the NaN test
			// keeps a first call from being treated as unchanged.
			if (this.position.equals(position) && this.scale == scale && !Float.isNaN(this.scale)) {
				return this;
			}
			// A null position keeps the previous position and only updates the scale.
			if (null != position) {
				this.position = new PointF(position.x, position.y);
			}

			// Caps the scale at one million and leaves NaN as NaN.
			this.scale = Float.isNaN(scale) ? scale : Math.min(1000000f, scale);
			if (null == showRect) {
				showRect = new RectF();
			}
			if (!Float.isNaN(this.scale)) {
				// RectF.set takes left, top, right, bottom, so position 0.2, 0.3 with scale 0.5
				// gives (0.2, 0.3, 500, 500).
				showRect.set(this.position.x, this.position.y, this.scale * 1000f, this.scale * 1000f);
			}

			return this;
		}

		public KeyFrame setQuad2(Quad2 quad2) {
			this.quad2 = new Quad2(quad2);
			return this;

		}

		public KeyFrame setScale(float scale) {
			return setPositionAndScale(position, scale);
		}

		/**
		 * 当前旋转角度
		 */
		public KeyFrame setShowAngle(int showAngle) {
			this.showAngle = showAngle;
			return this;
		}

		/**
		 * 当前视图显示位置和大小
		 */
		public KeyFrame setShowRect(RectF showRect) {
			this.showRect = new RectF(showRect);
			return this;
		}

		public KeyFrame setTime(long time) {
			this.time = time;
			return this;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(time);
			dest.writeInt(alpha);
			dest.writeInt(showAngle);
			dest.writeParcelable(anchorPoint, flags);
			dest.writeParcelable(clipRect, flags);
			dest.writeParcelable(showRect, flags);
			dest.writeInt(animationType.ordinal());
			dest.writeInt(animationInterpolation.ordinal());
			dest.writeParcelable(quad2, flags);
		}

		/**
		 * ParcelEx form of the frame. A quad is written as four corner values, or as a single null
		 * when absent, so a reader must look at the first value to know which form follows.
		 */
		protected void writeToParcel(ParcelEx dest) {
			dest.writeLong(time);
			dest.writeInt(alpha);
			dest.writeInt(showAngle);
			dest.writeValue(anchorPoint);
			dest.writeValue(clipRect);
			dest.writeValue(showRect);
			dest.writeInt(animationType.ordinal());
			dest.writeInt(animationInterpolation.ordinal());
			if (quad2 == null) {
				dest.writeValue(null);
			} else {
				dest.writeValue(quad2.getTopLeft());
				dest.writeValue(quad2.getTopRight());
				dest.writeValue(quad2.getBottomLeft());
				dest.writeValue(quad2.getBottomRight());
			}
		}
	}

	/**
	 * Pushes the layout field to native code; the no-argument constructor below also sets the
	 * other defaults.
	 */
	public VisualM(MediaObject2 parent) {
		super(parent);
		setLayoutMode(getLayoutMode());
	}

	/**
	 * Sets defaults in order: no group, no path, visible, not direct out, layout mode, no rotation
	 * about the centre, background config 0, background visible, then a dark background at 0.45.
	 * The visible flag must come before setBackgroundFilterType, which does nothing while the flag
	 * is clear.
	 */
	public VisualM() {

		setParentGroup(null);
		setMediaFilePath(null);
		applyVisibility(true, false);
		setDirectOut(false);
		setLayoutMode(getLayoutMode());
		applyShowAngle(0, 0, new PointF(0.5f, 0.5f), false);
		setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, 0);
		setBackgroundVisiable(true);
		setBackgroundFilterType(FILTER_TYPE_DARK, 0.45f);

	}

	/**
	 * On a first write, clears the native filter bytes and starts an empty parcel. Otherwise it
	 * loads the stored bytes so the new filter is appended after them. The finally block writes
	 * the parcel back even if writing throws.
	 */
	private int writeFilterData(int filterType, FilterParameters filterParameters, boolean first) {
		ParcelEx dest = ParcelEx.obtain();

		try {
			if (first) {
				native_setData(65537, null);
			} else {
				byte[] data = native_getByteArray(65537);
				if (null != data && data.length > 0) {
					dest.unmarshall(data, 0, data.length);
				}
			}
			return addFilterParametersData(filterType, filterParameters, dest, first);
		} finally {
			native_setData(65537, dest.marshall());
			dest.recycle();
		}
	}

	/**
	 * With writeInt true, the type is written ahead of the parameters and recorded in
	 * filterTypeList, as the extra filters in addFilterParamsDataEx need. With false, the caller
	 * handles the type. A null filterParameters is written as an empty set.
	 */
	private FilterParameters writeFilterParameters(int filterType, FilterParameters filterParameters,
			ParcelEx dest, boolean writeInt) {
		if (writeInt) {
			dest.writeInt(filterType);
			filterTypeList.add(filterType);
		}

		FilterParameters newFilterParameters = filterParameters;
		if (newFilterParameters == null) {
			newFilterParameters = new FilterParameters();
		}

		// Only types above 512 lose their adjustment keys, and the loss happens on a copy, not on
		// the caller's object.
		if (filterType > 512) {// custom filter
			newFilterParameters = newFilterParameters.copy();
			newFilterParameters.removeAdjustmentParams();

		}
		newFilterParameters.writeToParcel(dest);
		return newFilterParameters;
	}

	/**
	 * Acts only on a change of state; needLoadMediaObject does not affect what happens here.
	 */
	private VisualM applyVisibility(boolean visibility, boolean needLoadMediaObject) {

		if (isVisibility() != visibility) {
			if (visibility) {
				appendFlag(EP_FLAG_VISIBILITY);
			} else {
				removeFlag(EP_FLAG_VISIBILITY);
			}
		}
		return this;
	}

	/**
	 * Stores the rotation angles and anchor point and writes them to the
	 * native object.
	 */
	private void applyShowAngle(int angleStart, int angleEnd, PointF anchorPoint, boolean needBuilderArray) {
		// Keeps its own copy so that later changes to the caller's point do not move the rotation
		// centre.
		if (null == anchorPoint) {
			this.showAnchorPoint = new PointF(0.5f, 0.5f);
		} else {
			this.showAnchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
		}

		PointF point;
		// With animation parameters, a copy of the anchor is adjusted from the start and end show
		// rectangles, and the stored showAnchorPoint stays the unadjusted value.
		if (animationParameters != null) {
			{
				point = new PointF(showAnchorPoint.x, showAnchorPoint.y);
				animationParameters.calcAnchorPoint(point, getShowRectangleStart(), getShowRectangleEnd());
			}
		} else {
			point = showAnchorPoint;
		}

		showAngleStart = angleStart;
		showAngleEnd = angleEnd;

		ParcelEx arrayParcelEx = ParcelEx.obtain();
		// Native slot 65541 expects start angle, end angle, anchor x, anchor y, in that order.
		arrayParcelEx.writeInt(angleStart);
		arrayParcelEx.writeInt(angleEnd);
		arrayParcelEx.writeFloat(point.x);
		arrayParcelEx.writeFloat(point.y);

		native_setData(65541, arrayParcelEx.marshall());
		arrayParcelEx.recycle();

		if (needBuilderArray) {
			rebuildOpList.add(1L);
		}
	}

	private void applyAnimation(AnimationType animationType, AnimationInterpolation interpolation,
			AnimationParameters parameters) {
		// Interpolation priority: the explicit argument, then the parameters' own, then LINER.
		if (interpolation == null && parameters != null) {
			interpolation = parameters.getInterpolation();
		}
		if (interpolation == null) {
			interpolation = AnimationInterpolation.LINER;
		}

		// Slot 13 packs the interpolation ordinal in the high 32 bits and the animation type in
		// the low 32. For example, CYCLE (4) with ZOOM_IN (2) gives 0x400000002.
		native_setData(13, ((long) interpolation.ordinal() << 32) | animationType.ordinal());

		// The parameter bytes are sent only when non-null; with null parameters the field is still
		// cleared below.
		if (parameters != null) {
			native_setData(65539, parameters.marshall());
		}
		animationParameters = parameters;

		rebuildOpList.add(1L);

		// The anchor sent to native code depends on animationParameters, so it is resent after
		// they change.
		reapplyShowAngle();
	}

	private void reapplyShowAngle() {
		applyShowAngle(showAngleStart, showAngleEnd, showAnchorPoint, false);
	}

	int getTransitionInId() {
		return native_getInteger(11);
	}

	void setTransitionIn(T videoTransitionObject) {
		native_setData(11, videoTransitionObject.getId());
	}

	/**
	 * Writes the filter type and its parameters; on the first filter a normal
	 * filter carrying the adjustment parameters may be written ahead of a
	 * custom filter.
	 */
	protected int addFilterParametersData(int filterType, FilterParameters filterParameters, ParcelEx dest,
			boolean first) {
		// On the first call, the head type is not written into the parcel. Its value is returned,
		// addFilterType puts it at index 0 of filterTypeList, and addFilterTypeFinished sends it
		// to slot 4. Later filters write their type before their parameters.
		int result;
		if (first) {
			filterTypeList.clear();

			// The direct path is taken when normal-filter prepending is off or the type is below
			// 512. A negative type also takes this path, without the clamp to 0 that later filters
			// get.
			if (!needAppendNormalFilter || filterType < FILTER_TYPE_CUSTOM_START) {
				result = filterType;
				addFilterParamsDataEx(filterType,
						writeFilterParameters(filterType, filterParameters, dest, false), dest);
				return result;
			}
			FilterParameters normalParameters = null;
			if (filterParameters != null) {
				// The copy has to be taken before the custom filter is written below. Writing a
				// type above 512 strips the adjustment keys from a copy of its own, and this copy
				// is what keeps them for the normal filter.
				normalParameters = filterParameters.copy();
				normalParameters.keepAdjustmentParams();
			}
			// The recursive call writes the normal filter as the head and returns 0, so the custom
			// type follows as an ordinary chained filter. For example lookup 65537 with brightness
			// 0.1 gives a normal head holding brightness, then 65537 without it, and
			// filterTypeList ends as [0, 65537] after addFilterType pushes the 0.
			addFilterParametersData(FILTER_TYPE_NORMAL, normalParameters, dest, true);
			result = 0;
		} else {
			result = filterType;
		}

		// Negative types are written as 0 for every filter after the head.
		int writeFilterType = filterType < 0 ? 0 : filterType;
		dest.writeInt(writeFilterType);
		filterTypeList.add(writeFilterType);
		addFilterParamsDataEx(writeFilterType,
				writeFilterParameters(writeFilterType, filterParameters, dest, false), dest);
		return result;

	}

	/**
	 * Only types below 512 get extra filters: sharpen above 0 adds type 65555, highlights or light
	 * sensation at or above -1 add types 4 and 5, fade above 0 adds type 6. Each carries its value
	 * as the default key. A missing key reads as negative infinity and adds nothing, as does a
	 * fade stored by putColor, since only float entries count.
	 */
	protected void addFilterParamsDataEx(int filterType, FilterParameters filterParameters, ParcelEx dest) {
		if (filterType < FILTER_TYPE_CUSTOM_START) {
			float value = filterParameters.getFloatValue(FilterParameters.KEY_SHARPEN_LEVEL);
			if (value > 0) {
				writeFilterParameters(65555, new FilterParameters(value), dest, true);

			}
			value = filterParameters.getFloatValue(FilterParameters.KEY_HIGHLIGHTS);
			if (value >= -1) {
				writeFilterParameters(4, new FilterParameters(value), dest, true);

			}
			value = filterParameters.getFloatValue(FilterParameters.KEY_LIGHTSENSATION);
			if (value >= -1) {
				writeFilterParameters(5, new FilterParameters(value), dest, true);

			}
			value = filterParameters.getFloatValue(FilterParameters.KEY_FADE);
			if (value > 0) {
				writeFilterParameters(6, new FilterParameters(value), dest, true);
			}
		}

	}

	/**
	 * 添加滤镜
	 *
	 * @param filterType
	 *            滤镜类型
	 * @return this
	 */
	public VisualM addFilterType(int filterType) {
		return addFilterType(filterType, null, false);
	}

	/**
	 * 添加滤镜，默认属性默认动画
	 *
	 * @return this
	 */
	public VisualM addFilterType(int filterType, FilterParameters filterParameters) {
		return addFilterType(filterType, filterParameters, false);
	}

	/**
	 * 添加滤镜
	 *
	 * @param filterType
	 *            滤镜类型
	 * @param filterParameters
	 *            滤镜属性
	 * @param push
	 *            是否添加到第一个
	 * @return this
	 */
	public VisualM addFilterType(int filterType, FilterParameters filterParameters, boolean push) {
		// While filters are disabled, every added filter is written as type 0 with the given
		// parameters. push restarts the chain and makes this filter the head.
		int value = writeFilterData(filterDisabled ? 0 : filterType, filterParameters, push);

		if (push) {
			// Only a push places the head type; non-push adds were already appended to the list
			// inside writeFilterParameters' caller.
			filterTypeList.add(0, value);
		}
		return this;
	}

	/**
	 * @see #addFilterType(int, FilterParameters, boolean)
	 */
	@Deprecated
	public VisualM addFilterType(int filterType, boolean push) {
		return addFilterType(filterType, null, push);
	}

	/**
	 * 滤镜是否全部添加完成
	 */
	public VisualM addFilterTypeFinished() {
		return addFilterTypeFinished(true);
	}

	public VisualM addFilterTypeFinished(boolean refresh) {
		// Sends the head type to slot 4, or 0 when the list is empty. It must run after the
		// filters are added; until then native code still holds the previous head.
		native_setData(4, filterTypeList.size() > 0 ? filterTypeList.get(0) : 0L);
		if (refresh) {
			rebuildOpList.add(1L);
		}
		return this;
	}

	/**
	 * 添加滤镜到第一个位置
	 *
	 * @return this
	 */
	public VisualM addFilterTypeFirst(int filterType) {
		return addFilterTypeFirst(filterType, null);
	}

	/**
	 * see {@link #addFilterType(int, FilterParameters, boolean)}
	 *
	 * @return this
	 */
	public VisualM addFilterTypeFirst(int filterType, FilterParameters filterParameters) {
		addFilterType(filterType, filterParameters, true);
		return this;
	}

	/**
	 * @see #addShowQuad2AndTime(Quad2, int, int)
	 */
	@Deprecated
	public void addShowQuad2AndTime(Quad2 quad2, int time) {
		// A time end of 0 is passed through the three-argument form.
		addShowQuad2AndTime(quad2, time, 0);

	}

	@Deprecated
	public void addShowQuad2AndTime(Quad2 quad2, int timeStart, int timeEnd) {
		long value0 = 0;
		long value1 = 0;
		long value2 = 0;
		long value3 = 0;
		if (null != quad2) {
			// Each corner is read as a packed long; a null quad sends four zeros.
			value0 = quad2.getTopLeftRange();
			value1 = quad2.getTopRightRange();
			value2 = quad2.getButtomLeftRange();
			value3 = quad2.getButtomRightRange();
		}

		// Four values are added to array slot 5 per call, so callers reading it back expect
		// corners in groups of four.
		native_setArrayData(5, -1, value0);
		native_setArrayData(5, -1, value1);
		native_setArrayData(5, -1, value2);
		native_setArrayData(5, -1, value3);

		// Start goes in the low 32 bits and end in the high 32 bits. A negative start, as
		// setShowQuad2 passes, adds no time entry.
		if (timeStart >= 0) {
			native_setArrayData(6, -1, timeStart | ((long) timeEnd << 32));
		}
		rebuildOpList.add(1L);

	}

	@Override
	public void applyOutputRectangle(int width, int height, EnhanceVideoEditor creator) {

		// Resends the head filter type without queueing a rebuild, then resends the rotation with
		// the current show rectangles.
		addFilterTypeFinished(false);
		reapplyShowAngle();

	}

	public void applyOutputRectangle(EnhanceVideoEditor windOwEditor) {
		applyOutputRectangle(windOwEditor.getVideoWidth(), windOwEditor.getVideoHeight(), windOwEditor);
	}

	/**
	 * @return instance of TypedMaskFilter
	 */
	public TypedMaskFilter asTypedMaskFilter() {
		// Pairs the head filter type from slot 4 with the raw filter-chain bytes as stored
		// natively.
		int filterType = getFilterType();
		byte[] data = native_getByteArray(65537);
		return new TypedMaskFilter(filterType, data);
	}

	/**
	 * @see #enableExtraDraw(boolean, boolean)
	 */
	public void enableExtraDraw(boolean value) {
		enableExtraDraw(value, true);
	}

	/**
	 * @param value
	 *            whether extra drawing is enabled
	 * @param contain
	 *            whether the filters are included
	 */
	public void enableExtraDraw(boolean value, boolean contain) {
		// The include-filter bit is set only together with the main bit; disabling clears both.
		if (value) {
			this.appendFlag(EP_FLAG_EXTRA_DRAW_ENABLED);
			if (contain) {
				this.appendFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
			} else {
				this.removeFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
			}
		} else {
			this.removeFlag(EP_FLAG_EXTRA_DRAW_ENABLED);
			this.removeFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
		}

		rebuildOpList.add(2L);
	}

	/**
	 * @see #enableGrayExtraDraw(boolean, boolean)
	 */
	public void enableGrayExtraDraw(boolean value) {
		enableGrayExtraDraw(value, true);
	}

	public void enableGrayExtraDraw(boolean value, boolean contain) {
		if (value) {
			this.appendFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED);
			if (contain) {
				this.appendFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
			} else {
				this.removeFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
			}
		} else {
			this.removeFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED);
			this.removeFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
		}

		rebuildOpList.add(2L);
	}

	public void enableHighQuality(boolean enable) {
		if (enable) {
			// Bit 21 of the flags.
			appendFlag(2097152L);
		} else {
			removeFlag(2097152L);
		}
	}

	public void enableMainMedia(boolean applyAsMainMedia) {
		if (applyAsMainMedia) {
			appendFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
		} else {
			removeFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
		}
	}

	/**
	 * @param enable
	 *            是否手动控制转场时间轴
	 * @return this
	 */
	public VisualM enableManualTransitionTimeline(boolean enable) {
		if (enable) {
			// Bit 14 of the flags.
			appendFlag(16384L);
		} else {
			removeFlag(16384L);
		}
		return this;
	}

	/**
	 * @return 角度
	 * @see #setAngle(int)
	 */
	public int getAngle() {
		return native_getInteger(20);
	}

	public AnimationInterpolation getAnimationInterpolation() {

		// Reads the high 32 bits of slot 13, where applyAnimation packs the interpolation.
		return AnimationInterpolation.valueOf((int) (native_getLong(13) >> 32));
	}

	public AnimationType getAnimationType() {
		// Keeps the low 16 bits of the packed slot 13 value, which hold the animation type
		// ordinal.
		return AnimationType.valueOf(native_getInteger(13) & 0xffff);
	}

	public BlendParameters getBlendParameters() {
		return blendParameters;
	}

	/**
	 * Falls back to the rotated media size when no clip is set. For example 1920x1080 media at
	 * angle 90 gives 1080 / 1920, which is 0.5625.
	 */
	public float getClipAspectRatio() {
		Rect clipRect = getValidClipRectangleStart();
		if (clipRect.isEmpty()) {
			return (float) getWidth() / getHeight();
		}
		return (float) clipRect.width() / clipRect.height();
	}

	/**
	 * @return 结束裁剪区域
	 */
	public Rect getClipRectangeEnd() {
		// Slot 17 holds the end clip packed by rectToLong; setClipRectangle writes 0 when no clip
		// is set.
		return longToRect(native_getLong(17));
	}

	/**
	 * @return 起始裁剪区域
	 */

	public Rect getClipRectangleStart() {
		return longToRect(native_getLong(16));

	}

	@Override
	public float getDisAspectRatio(float width) {
		Rect rect = getShowRectangleStart();

		// The show rectangle's ratio is used only in layout mode 0 with a non-empty start
		// rectangle; otherwise the clip ratio is used.
		if (getLayoutMode() != 0 || rect.isEmpty()) {
			return getClipAspectRatio();
		}
		return (float) rect.width() / rect.height();
	}

	protected int getFilterType() {
		return (int) native_getLong(4);
	}

	/**
	 * @return 镜像
	 * @see #FLIP_TYPE_NONE
	 */
	public int getFlipType() {
		return native_getInteger(21);
	}

	protected String getGrayOrAPNGMediaFilePath() {
		return getMediaSourcePath(1);
	}

	@Override
	public int getHeight() {
		// At 90 or 270 degrees the intrinsic width and height swap. setAngle stores multiples of
		// 90, so the modulo test separates the two cases.
		if (getAngle() % 180 == 0) {
			return getIntrinsicHeight();
		}
		return getIntrinsicWidth();
	}

	public int getIntrinsicHeight() {
		return super.getHeight();
	}

	public int getIntrinsicWidth() {
		return super.getWidth();
	}

	/**
	 * @return 居中为完全显示或者全屏充满
	 * @see #setLayoutMode(int)
	 */

	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * 获得唯一父亲
	 */

	public MGroup getParentGroup() {
		return parentGroup;
	}

	/**
	 * 当前旋转角度中心点
	 */
	public PointF getShowAnchorPoint() {
		return showAnchorPoint;
	}

	/**
	 * @return 旋转角度的结束
	 * @see #setShowAngle(int)
	 */
	public int getShowAngleEnd() {
		return showAngleEnd;
	}

	/**
	 * @return 旋转角度的开始
	 * @see #setShowAngle(int)
	 */
	public int getShowAngleStart() {
		return showAngleStart;
	}

	/**
	 * @return 当前结束位置
	 */

	public Rect getShowRectangleEnd() {
		return longToRect(native_getLong(15));

	}

	/**
	 * @return 当前开始位置
	 */

	public Rect getShowRectangleStart() {
		return longToRect(native_getLong(14));
	}

	protected Rect getValidClipRectangleStart() {
		return getClipRectangleStart();
	}

	/**
	 * Slot 24 holds height in the low 32 bits and width in the high 32 bits, as setViewSize packs
	 * them.
	 */
	protected int getViewHeight() {
		return (int) native_getLong(24);
	}

	protected int getViewWidth() {
		return (int) (native_getLong(24) >> 32);
	}

	@Override
	public int getWidth() {
		if (getAngle() % 180 == 0) {
			return getIntrinsicWidth();
		}
		return getIntrinsicHeight();

	}

	public boolean isBackgroundVisiable() {
		return existsFlag(EP_FLAG_BACKGROUND_VISIABLE);
	}

	public boolean isBlendEnabled() {
		return existsFlag(EP_FLAG_BLEND_ENABLED);
	}

	public boolean isDirectOut() {
		return this.existsFlag(EP_FLAG_DIRECT_OUT);
	}

	public boolean isFilterDisabled() {
		return filterDisabled;
	}

	public boolean isHighQualityEnabled() {
		return existsFlag(2097152L);
	}

	/**
	 * @return the needAppendNormalFilter
	 * @see #setNeedAppendNormalFilter(boolean)
	 */
	public boolean isNeedAppendNormalFilter() {
		return needAppendNormalFilter;
	}

	/**
	 * @return 是否可见
	 * @see #setVisibility(boolean)
	 */
	public boolean isVisibility() {
		return existsFlag(EP_FLAG_VISIBILITY);
	}

	/**
	 * @return 是否手动控制转场时间轴
	 */
	public boolean manualTransitionTimelineEnabled() {
		return existsFlag(16384L);
	}

	/**
	 * Returns -4 without touching native code when either object belongs to a group. Otherwise it
	 * sends the previous object's native handle, or 0 for none, plus the two move-together flags,
	 * and returns the native result.
	 */
	public int orderBy(VisualM preVisualM, boolean moveTogatherHead, boolean moveTogatherTail) {
		int ret = -4;
		ParcelEx data = ParcelEx.obtain();
		try {
			// The && binds tighter than ||, so the check is: the previous object has a group, or
			// this object has one.
			if (null != preVisualM && null != preVisualM.getParentGroup() || null != getParentGroup()) {
				Log.e("AlvaZa(MediaObject)", "orderBy is unsupported.");
				return ret;
			}

			data.writeLong(null == preVisualM ? 0 : preVisualM.m_lNativeHandle);
			data.writeBoolean(moveTogatherHead);
			data.writeBoolean(moveTogatherTail);
			ret = native_setData(131073, data.marshall());
		} finally {
			data.recycle();
		}
		return ret;
	}

	@Override
	protected void readFromParcel(Parcel in) {
		// Reads layout mode and anchor after the superclass data, in the order writeToParcel
		// writes them.
		super.readFromParcel(in);
		setLayoutMode(in.readInt());
		showAnchorPoint = (PointF) in.readValue(PointF.class.getClassLoader());
	}

	@Override
	public void recycle() {
		// Detaches from the group before releasing, so the group does not keep a recycled child.
		if (null != parentGroup) {
			parentGroup.removeChild(this);
		}
		super.recycle();
	}

	@Deprecated
	public void removeShowQuad2List() {
		native_removeArrayData(5);
		native_removeArrayData(6);
	}

	/**
	 * 设置当前媒体APNG路径
	 *
	 * @param imagePath
	 *            路径
	 */
	public void setAPNGMediaFilePath(String imagePath) {
		setMediaSourcePath(1, 0, imagePath);
	}

	public void setAlpha(int alpha) {
		// Passes -1 for both fade times along with the alpha; the superclass decides what -1
		// means.
		setFadeInOutMax(-1, -1, alpha);
	}

	/**
	 * 当前图片旋转角度，并不展示动画。按90度取整
	 *
	 * @param angle
	 *            角度
	 */
	public void setAngle(int angle) {
		// Integer division rounds toward zero to a multiple of 90, so 135 becomes 90 and 89
		// becomes 0.
		int value = (angle / 90) * 90;
		long param = native_getLong(20);

		// Shift binds tighter than &, so this keeps the high 32 bits of the stored value and
		// replaces the low half with the angle.
		param = (param & 0xFFFFFFFFL << 32) | value;
		native_setData(20, param);
		rebuildOpList.add(1L);

	}

	/**
	 * 设置动画参数
	 *
	 * @param animationParameters
	 *            动画
	 */

	public void setAnimationType(AnimationParameters animationParameters) {
		// Uses the parameters' own type and interpolation; a null argument throws before anything
		// is sent.
		applyAnimation(animationParameters.animationType, animationParameters.interpolation, animationParameters);
	}

	public void setAnimationType(AnimationType animationType) {
		setAnimationType(animationType, AnimationInterpolation.LINER);
	}

	public void setAnimationType(AnimationType animationType, AnimationParameters animationParameters) {
		applyAnimation(animationType, null, animationParameters);
	}

	public void setAnimationType(AnimationType animationType, AnimationInterpolation interpolation) {
		applyAnimation(animationType, interpolation, null);
	}

	public boolean setBackgroundFilterType(int filterType, float value) {

		// Only dark or Gaussian blur is accepted, and only while the background-visible flag is
		// set; otherwise nothing changes and false is returned.
		if (existsFlag(EP_FLAG_BACKGROUND_VISIABLE)
				&& (filterType == FILTER_TYPE_DARK || filterType == FILTER_TYPE_GAUSSIAN_BLUR)) {

			value = Float.isNaN(value) ? 0.45f : value;
			// Level is value times 100, truncated; 0.45 gives 45, so the packed config is 65547 |
			// (45 << 32) for the dark filter.
			long level = (long) (value * 100);

			setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, filterType | (level << 32));

			// Writes the current head filter type back to slot 4 without changing it.
			native_setData(4, getFilterType());
			return true;
		}
		return false;

	}

	public void setBackgroundVisiable(boolean visiable) {
		if (visiable) {
			appendFlag(EP_FLAG_BACKGROUND_VISIABLE);
		} else {
			removeFlag(EP_FLAG_BACKGROUND_VISIABLE);
		}
	}

	public void setBlendEnabled(boolean value) {
		setBlendEnabled(value, true);

	}

	protected void setBlendEnabled(boolean value, boolean refresh) {
		// Writes only when the state changes, so repeated calls queue no extra rebuild.
		if (isBlendEnabled() != value) {
			if (value) {
				appendFlag(EP_FLAG_BLEND_ENABLED);
			} else {
				removeFlag(EP_FLAG_BLEND_ENABLED);
			}
			if (refresh) {
				rebuildOpList.add(2L);
			}
		}

	}

	public void setBlendOneMode(boolean value) {

		setBlendOneMode(value, true);
	}

	protected void setBlendOneMode(boolean value, boolean refresh) {

		// Unlike setBlendEnabled, this always writes the flag and, with refresh, queues a rebuild
		// even when nothing changed.
		if (value) {
			appendFlag(EP_FLAG_BLEND_ONE_MODE);
		} else {
			removeFlag(EP_FLAG_BLEND_ONE_MODE);
		}
		if (refresh) {
			rebuildOpList.add(2L);
		}
	}

	public VisualM setBlendParameters(BlendParameters blendParameters) {
		// Parameters are compared by reference, so passing the same object again after changing it
		// sends nothing.
		if (blendParameters != this.blendParameters) {
			this.blendParameters = blendParameters;
			if (blendParameters == null) {
				native_setData(65540, null);
			} else {
				byte[] data = blendParameters.marshall();
				native_setData(65540, data);
			}

			rebuildOpList.add(1L);
		}

		return this;
	}

	/**
	 * @param clipRect
	 *            裁剪大小
	 * @see #setClipRectangle(Rect, Rect)
	 */

	public void setClipRectangle(Rect clipRect) {
		setClipRectangle(clipRect, null);
	}

	/**
	 * 裁剪位置从起始位置变化到结束位置
	 *
	 * @param clipRectangleStart
	 *            起始位置
	 * @param clipRectangleEnd
	 *            结束位置
	 * @see #setClipRectangle(Rect)
	 */

	public void setClipRectangle(Rect clipRectangleStart, Rect clipRectangleEnd) {
		// A placeholder file takes no clip, so both ends are sent as 0.
		if (mMediaPlaceHolderUsing) {
			clipRectangleStart = clipRectangleEnd = null;
		}
		native_setData(16,
				null != clipRectangleStart ? rectToLong(clipRectangleStart) : 0);

		// With any animation other than STATIC, a missing or empty end clip copies a non-empty
		// start clip. Clip (0, 0, 100, 100) with a null end therefore sends the same rectangle for
		// both.
		if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal() && null != clipRectangleStart
				&& !clipRectangleStart.isEmpty() && (null == clipRectangleEnd || clipRectangleEnd.isEmpty())) {
			clipRectangleEnd = new Rect(clipRectangleStart);
		}

		native_setData(17,
				null != clipRectangleEnd ? rectToLong(clipRectangleEnd) : 0);
		rebuildOpList.add(1L);

	}

	/**
	 * 标记此次媒体是作为输出
	 */
	public void setDirectOut(boolean value) {
		if (value) {
			appendFlag(EP_FLAG_DIRECT_OUT);
		} else {
			removeFlag(EP_FLAG_DIRECT_OUT);
		}
	}

	/**
	 * @see #setFadeInOutMax(int, int)
	 */
	@Override
	public VisualM setFadeInOut(int fadeIn, int fadeOut) {
		super.setFadeInOut(fadeIn, fadeOut);
		rebuildOpList.add(1L);
		return this;
	}

	/**
	 * @see #setFadeInOutMax(int, int, int)
	 */
	public void setFadeInOutMax(int fadeIn, int fadeOut) {
		setFadeInOutMax(fadeIn, fadeOut, -1);

	}

	/**
	 * @param fadeIn
	 *            渐入
	 * @param fadeOut
	 *            渐出
	 * @param alpha
	 *            透明度
	 */
	public void setFadeInOutMax(int fadeIn, int fadeOut, int alpha) {
		super.setFadeInOutMax(fadeIn, fadeOut, alpha, true);
	}

	public void setFilterDisable(boolean disabled) {
		this.filterDisabled = disabled;
	}

	/**
	 * see {@link #setFilterType(List)}
	 */
	public VisualM setFilterType(FilterParameters... filterParameters) {
		setFilterType(Arrays.asList(filterParameters));
		return this;
	}

	/**
	 * see {@link #setFilterType(int, FilterParameters)}
	 */
	public void setFilterType(int filterType) {
		setFilterType(filterType, null);
	}

	/**
	 * see {@link #setFilterType(List)}
	 */

	public void setFilterType(int filterType, FilterParameters filterParameters) {
		if (filterParameters == null) {
			filterParameters = new FilterParameters();
		}
		// Writes the type into the caller's FilterParameters object, which is then the single
		// entry of the chain.
		filterParameters.filterType = filterType;
		setFilterType(Collections.singletonList(filterParameters));
	}

	/**
	 * @see #setFilterType(List, boolean)
	 */
	public void setFilterType(List<FilterParameters> filterParameters) {
		setFilterType(filterParameters, true);
	}

	/**
	 * @see #setFilterType(java.util.List)
	 */

	public void setFilterType(List<FilterParameters> filterParameters, boolean refresh) {

		// A null or empty list becomes a single normal filter, so the previous chain is always
		// replaced, never left in place.
		if (filterParameters == null || filterParameters.size() == 0) {
			FilterParameters defaultValue = new FilterParameters();
			defaultValue.filterType = FILTER_TYPE_NORMAL;
			filterParameters = Collections.singletonList(defaultValue);
		}
		int length = filterParameters.size();
		FilterParameters filterParametersEntry;
		for (int i = 0; i < length; i++) {
			filterParametersEntry = filterParameters.get(i);

			// Only the first entry restarts the native filter bytes; each later one is appended.
			addFilterType(filterParametersEntry.filterType, filterParametersEntry, i == 0);
		}

		addFilterTypeFinished(refresh);
	}

	/**
	 * @param flipType
	 *            镜像 {@link #FLIP_TYPE_NONE}, {@link #FLIP_TYPE_HORIZONTAL}, {@link #FLIP_TYPE_VERTICAL}
	 */
	public void setFlipType(int flipType) {
		native_setData(21, flipType);
		rebuildOpList.add(1L);
	}

	/**
	 * 黑白图路径
	 */
	public VisualM setGrayMediaFilePath(String grayImagePath, int sourceLow, int sourceHigh, Rect showRect) {

		// Three configs are built per call: one to compare, a stored copy, and the serialized
		// bytes taken from that copy.
		GrayFilterConfig filterConfig = new GrayFilterConfig(sourceLow, sourceHigh, showRect);
		// Skips all native writes when both the path and the config equal what was last sent.
		if (!EditorUtils.equals(grayImagePath, getGrayOrAPNGMediaFilePath())
				|| !EditorUtils.equals(grayFilterConfig, filterConfig)) {
			setMediaSourcePath(1, 0, grayImagePath);
			grayFilterConfig = new GrayFilterConfig(filterConfig);
			native_setData(65546, grayFilterConfig.serialize());
			rebuildOpList.add(1L);
		}
		return this;
	}

	public VisualM setGrayMediaFilePath(String grayImagePath, Rect showRect) {

		return setGrayMediaFilePath(grayImagePath, 0, 255, showRect);
	}

	public VisualM setGrayMediaFilePath(String grayImagePath, boolean appendNormalFilter,
			List<FilterParameters> filterParametersList) {
		// Built with low 0, high 255 and no region. The filter list is kept by reference, and
		// equality compares that reference.
		GrayFilterConfig filterConfig = new GrayFilterConfig(filterParametersList, appendNormalFilter);
		if (!EditorUtils.equals(grayImagePath, getGrayOrAPNGMediaFilePath())
				|| !EditorUtils.equals(grayFilterConfig, filterConfig)) {
			setMediaSourcePath(1, 0, grayImagePath);
			grayFilterConfig = filterConfig;
			native_setData(65546, filterConfig.serialize());
			rebuildOpList.add(1L);
		}

		return this;
	}

	public VisualM setGrayMediaFilePath(String grayImagePath, boolean appendNormalFilter,
			FilterParameters... filterParametersList) {

		return setGrayMediaFilePath(grayImagePath, appendNormalFilter, Arrays.asList(filterParametersList));
	}

	protected void setImageFormat(int format, byte[] data) {
		appendFlag(EP_FLAG_USE_IMAGE_FORMAT);

		// The 4-byte little-endian form of format goes to slot 0; data goes to slot 1 only when it
		// is non-empty, so an empty or null array leaves slot 1 as it was.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).rewind();
		buffer.putInt(format);

		native_setData(0, buffer.array());
		if (null != data && data.length > 0) {
			native_setData(1, data);
		}
	}

	/**
	 * @see #setWidth(int)
	 * @see #setHeight(int)
	 */
	public void setIntrinsicSize(int intrinsicWidth, int intrinsicHeight) {
		this.setWidth(intrinsicWidth);
		this.setHeight(intrinsicHeight);
	}

	/**
	 * @param partnerLayoutMode
	 *            居中为完全显示或者全屏充满
	 */

	public void setLayoutMode(int partnerLayoutMode) {
		// Ignored while the placeholder is in use, which keeps the placeholder's layout.
		if (mMediaPlaceHolderUsing) {
			return;
		}

		this.layoutMode = partnerLayoutMode;
		setExternalProperty(EP_INDEX_LAYOUT_MODE, partnerLayoutMode);
	}

	@Override
	protected void setMediaFilePath(String mediaFilePath) {
		// The placeholder replaces a path only when it is non-null, does not start with "main" in
		// any letter case, does not exist, and the placeholder file itself exists. In every other
		// case the path passes through unchanged.
		if (null != mediaFilePath && !mediaFilePath.toLowerCase().startsWith("main")
				&& !EnhanceVideoEditor.checkFileExists(mediaFilePath)
				&& EnhanceVideoEditor.checkFileExists(EnhanceVideoEditor.getMediaPlaceHolderPath())) {
			VideoConfiguration ai = new VideoConfiguration();

			EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getMediaPlaceHolderPath(), ai, null);
			int iWdith = ai.getVideoWidth();
			int iHeight = ai.getVideoHeight();

			// Size comes from the placeholder's video info, so layout and aspect calculations use
			// its dimensions.
			this.setWidth(iWdith);
			this.setHeight(iHeight);

			// setLayoutMode and setClipRectangle run before the placeholder flag is set, because
			// setLayoutMode returns at once once the flag is true.
			if (getMediaObjectType() != 5) {
				this.setLayoutMode(1);
			}

			Log.w("AlvaZa(MediaObject)", "Media path " + mediaFilePath + " not exists.");

			this.setClipRectangle(null);
			mMediaPlaceHolderUsing = true;

			mediaFilePath = EnhanceVideoEditor.getMediaPlaceHolderPath();
		}

		super.setMediaFilePath(mediaFilePath);

	}

	/**
	 * 设置是否加载前融合器
	 *
	 * @param needAppendNormalFilter
	 *            the need to load a combiner.
	 */
	public VisualM setNeedAppendNormalFilter(boolean needAppendNormalFilter) {
		this.needAppendNormalFilter = needAppendNormalFilter;
		return this;
	}

	/**
	 * 设置从属关系 允许只有一个父亲
	 *
	 * @param parentGroup
	 *            父亲
	 */
	protected VisualM setParentGroup(MGroup parentGroup) {
		this.parentGroup = parentGroup;
		// Writes the group's native handle, or 0 for none, at index 0 of array slot 2.
		native_setArrayData(2, 0, null == parentGroup ? 0 : parentGroup.m_lNativeHandle);
		return this;
	}

	/**
	 * @see #setShowAngle(int, int)
	 */

	public void setShowAngle(int angle) {
		setShowAngle(angle, new PointF(0.5f, 0.5f));
	}

	/**
	 * @see #setShowAngle(int, int, PointF)
	 */

	public void setShowAngle(int startAngle, int endAngle) {
		setShowAngle(startAngle, endAngle, new PointF(0.5f, 0.5f));
	}

	/**
	 * 当前旋转中心点的角度
	 */

	public void setShowAngle(int startAngle, int endAngle, PointF anchorPoint) {
		applyShowAngle(startAngle, endAngle, anchorPoint, true);
	}

	/**
	 * @see #setShowAngle(int, int, PointF)
	 */
	public void setShowAngle(int angle, PointF anchorPoint) {
		setShowAngle(angle, angle, anchorPoint);
	}

	public void setShowQuad2(Quad2 quad2) {
		// Clears both the corner list and the time list, then adds one quad with a negative start
		// so no time entry is added.
		removeShowQuad2List();
		addShowQuad2AndTime(quad2, -1, 0);
	}

	/**
	 * @param rect
	 *            矩形大小
	 */
	public void setShowRectangle(Rect rect) {
		setShowRectangle(rect, null);
	}

	/**
	 * 图片显示的位置从{@link #getShowRectangleStart()}变化到{@link #getShowRectangleEnd()}
	 *
	 * @param showRectangleStart
	 *            起始位置
	 * @param showRectangleEnd
	 *            结束位置
	 * @see #setShowRectangle(Rect)
	 */

	@Override
	public void setShowRectangle(Rect showRectangleStart, Rect showRectangleEnd) {

		// While the placeholder is in use, only calls that EditorUtils.checkStackMethod reports as
		// coming through applyOutputRectangle pass.
		if (mMediaPlaceHolderUsing && !EditorUtils.checkStackMethod("applyOutputRectangle")) {
			return;
		}

		super.setShowRectangle(showRectangleStart, showRectangleEnd);
		rebuildOpList.add(1L);
		// The anchor sent natively can depend on the show rectangles, so rotation is resent after
		// they change.
		reapplyShowAngle();

	}

	/**
	 * @param showRectangleStart
	 *            起始位置
	 */
	public void setShowRectangle(RectF showRectangleStart) {
		setShowRectangle(showRectangleStart, null);
	}

	/**
	 * 控制显示大小，采用比例矩形
	 *
	 * @see #setShowRectangle(RectF)
	 */

	@Override
	public void setShowRectangle(RectF showRectangleStart, RectF showRectangleEnd) {

		// Unlike the Rect overload, this neither checks the placeholder nor resends rotation.
		super.setShowRectangle(showRectangleStart, showRectangleEnd);
		rebuildOpList.add(1L);

	}

	@Override
	public boolean setTimelineRange(int startTime, int endTime) {
		// Any explicit range turns off the automatic timeline.
		autoTimeline = false;
		return super.setTimelineRange(startTime, endTime);
	}

	protected void setViewSize(int width, int height) {
		// Packs width high and height low; if either dimension is zero or negative, 0 is sent.
		if (width > 0 && height > 0) {
			native_setData(24, height | ((long) width << 32));
		} else {
			native_setData(24, 0);
		}
	}

	/**
	 * 视频是否可见
	 *
	 * @param visibility
	 *            是否可见
	 * @return this
	 */

	public VisualM setVisibility(boolean visibility) {

		return applyVisibility(visibility, true);
	}

	int getTransitionOutId() {

		return native_getInteger(12);
	}

	void setTransitionOut(T videoTransitionObject) {
		native_setData(12, videoTransitionObject.getId());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Order must match readFromParcel: superclass data, layout mode, then anchor point.
		dest.writeInt(layoutMode);

		dest.writeValue(this.showAnchorPoint);
	}

	/**
	 * Settings for the gray or APNG source: either a low and high threshold with a region, or a
	 * filter list with the normal-filter switch. Serialized into native slot 65546.
	 */
	static private class GrayFilterConfig {
		private final int low;
		private final int high;
		private final Rect region;
		private boolean appendNormalFilter;
		private List<FilterParameters> filterParameters;

		public GrayFilterConfig(int low, int high, Rect region) {
			this.low = low;
			this.high = high;
			// The region is copied, so later changes to the caller's Rect do not alter a stored
			// config.
			this.region = new Rect(region);
		}

		public GrayFilterConfig(GrayFilterConfig config) {
			this(config.low, config.high, config.region);
			// The filter list is shared, not copied, so a copy compares equal to its source.
			this.filterParameters = config.filterParameters;
			this.appendNormalFilter = config.appendNormalFilter;
		}

		public GrayFilterConfig(List<FilterParameters> filterParameters, boolean appendNormalFilter) {
			this.high = 255;
			this.low = 0;
			this.region = null;
			this.appendNormalFilter = appendNormalFilter;
			this.filterParameters = filterParameters;
		}

		/**
		 * Each entry is written as its filter type followed by its FilterParameters layout. A null
		 * list gives an empty parcel.
		 */
		private byte[] serializeFilterParameters() {
			ParcelEx dest = ParcelEx.obtain();

			try {
				if (filterParameters != null) {
					for (FilterParameters filterParametersEntry : filterParameters) {
						// Each entry is preceded by its filter type.
						dest.writeInt(filterParametersEntry.filterType);
						filterParametersEntry.writeToParcel(dest);
					}

				}
				return dest.marshall();
			} finally {
				dest.recycle();
			}
		}

		/**
		 * Layout: low, high, region value, the normal-filter switch, then the filter entries as
		 * one byte array.
		 */
		public byte[] serialize() {
			ParcelEx dest = ParcelEx.obtain();

			try {
				dest.writeInt(low);
				dest.writeInt(high);
				dest.writeValue(region);
				dest.writeBoolean(appendNormalFilter);
				dest.writeByteArray(serializeFilterParameters());
				return dest.marshall();
			} finally {
				dest.recycle();
			}

		}

		@Override
		public boolean equals(Object o) {
			// super.equals is Object identity, so the same instance is equal at once.
			if (super.equals(o))
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			GrayFilterConfig that = (GrayFilterConfig) o;
			// Requires equal regions (EditorUtils.equals allows nulls to be compared), equal
			// thresholds, the same filter-list reference and the same normal-filter switch. Two
			// lists with equal contents but different instances count as different.
			return (!EditorUtils.equals(that.region, region)) ? false : (that.low != low) ? false : that.high != high ? false : that.filterParameters != filterParameters ? false : that.appendNormalFilter == appendNormalFilter;
		}
	}

}

/*
 * Builds a drawing layer by turning brush settings, pen events and fill or clear requests into
 * binary packets, which are pushed to native code through native_setData. Most setters marshal a
 * ParcelEx payload and pass it to writeOp(int, byte[]). That method puts the opcode in front and
 * sends everything under a single native key. Pen events all travel as opcode 2, each carrying its
 * own inner event type. The nested DoodleOp, BrushConfig, BrushDefinition, GrainTexture and Option
 * classes hold their settings in Java fields and flatten themselves into parcels or string-keyed
 * maps only when an outer call serializes them. Keyframes, position and scale are kept in fields
 * and also pushed natively, queuing codes in the inherited rebuildOpList, while whole-object
 * parceling moves the native state as one byte blob.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Media object of type 10. Filters, Quad2 display, clip and show rectangles and time ranges are
 * refused with a log message, and most drawing state lives on the native side, reached through
 * native_setData and native_getByteArray.
 */
public final class DoodleObject extends VisualM {

    /**
     * Java-side copy of the last list given to setKeyFrames. It stays null until the first call,
     * and a copy made by the copy constructor shares the same KeyFrame elements.
     */
    private ArrayList<KeyFrame> keyFrames;
    /**
     * Last position pushed to native code, compared in setPositionAndScale so an unchanged value
     * skips the native update. It is final, so setScale can hand this same instance back in.
     */
    private final PointF position = new PointF();
    /**
     * Starts at 0, so the constructor's call with 1.0 counts as a change and is sent. Values above
     * 1E06 are cut down to 1E06 when set.
     */
    private float scale;

    /**
     * Parcelable factory that rebuilds objects through the private Parcel constructor. That
     * constructor restores the superclass state and the native blob, but position and scale keep
     * their field defaults.
     */
    public static final Parcelable.Creator<DoodleObject> CREATOR = new Parcelable.Creator<DoodleObject>() {
        @Override
        public DoodleObject createFromParcel(Parcel in) {
            return new DoodleObject(in);
        }

        @Override
        public DoodleObject[] newArray(int size) {
            return new DoodleObject[size];
        }
    };

    /**
     * 设置笔刷。
     *
     * @param brush {@link BrushConfig}
     * @return 本对象
     */
    public DoodleObject setBrush(BrushConfig brush) {
        // A null brush is ignored, so the brush sent earlier stays in effect.
        if (brush != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The brush settings are flattened into a string-keyed map, and the whole map is then
            // marshalled as the payload of opcode 1.
            brush.toParcel(map);
            if (map.size() > 0) {
                ParcelEx pw = ParcelEx.obtain();
                pw.writeMap(map);
                writeOp(1, pw.marshall());
                pw.recycle();
            } else {
                writeOp(1, null);
            }
        }
        return this;
    }

    /**
     * 设置笔刷是否启用压感。
     * <p>默认启用压感。</p>
     *
     * @param disable true:禁止压感 false:启用压感(默认)
     * @return 本对象
     */
    public DoodleObject setPressureDisabled(boolean disable) {
        // Pressure is controlled by bit 1 of the inherited flags: setting the bit disables
        // pressure, and the constructor clears it, so pressure starts enabled.
        if (disable) {
            appendFlag(1L);
        } else {
            removeFlag(1L);
        }
        return this;
    }

    /**
     * 查询是否禁止压感。
     *
     * @return true:禁止，不使用压感 false:启用压感
     */
    public boolean isPressureDisabled() {
        return existsFlag(1L);
    }

    /**
     * 设置笔刷的不透明度。
     *
     * @param opacity 不透明度值
     * @return 本对象
     */
    public DoodleObject setOpacityValue(float opacity) {
        // Each scalar setter follows the same pattern: obtain a ParcelEx, write the value, marshal
        // it as the payload of one opcode (8 here), and recycle the parcel in finally even if
        // writeOp throws.
        ParcelEx pw = null;
        try {
            pw = ParcelEx.obtain();
            pw.writeFloat(opacity);
            writeOp(8, pw.marshall());
        } finally {
            if (null != pw) {
                pw.recycle();
            }
        }
        return this;
    }

    /**
     * 获取不透明度值。
     *
     * @return 不透明度值
     */
    public float getOpacityValue() {
        // Reads back the value stored under opcode 8, the one setOpacityValue writes. It returns 0
        // when native code has nothing stored.
        return readOptionFloat((byte) 8);
    }

    /**
     * 设置笔刷的旋转角度。
     *
     * @param angle 角度
     * @return 本对象
     */
    public DoodleObject setAngle(float angle) {
        ParcelEx pw = null;
        try {
            pw = ParcelEx.obtain();
            // The angle is converted from degrees to radians before sending, so callers pass
            // degrees. No getter in this class reads it back.
            pw.writeFloat(EditorUtils.degreesToRadians(angle));
            writeOp(5, pw.marshall());
        } finally {
            if (null != pw) {
                pw.recycle();
            }
        }
        return this;
    }

    /**
     * 设置笔迹的颜色。
     *
     * @param color ARGB32格式的32位数据
     * @return 本对象
     */
    public DoodleObject setPaintColor(int color) {
        ParcelEx pw = null;
        try {
            pw = ParcelEx.obtain();
            // The packed ARGB int is sent unchanged as the payload of opcode 4.
            pw.writeInt(color);
            writeOp(4, pw.marshall());
        } finally {
            if (null != pw) {
                pw.recycle();
            }
        }
        return this;
    }

    /**
     * 设置笔迹大小。
     *
     * @param size 1以上
     * @return 本对象
     */
    public DoodleObject setPaintSize(float size) {
        ParcelEx pw = null;
        try {
            pw = ParcelEx.obtain();
            // Sizes below 1 are raised to 1: 0.4 becomes 1.0, while 12.5 stays 12.5. A NaN
            // argument passes through as NaN, because Math.max returns NaN.
            pw.writeFloat(Math.max(1.0f, size));
            writeOp(3, pw.marshall());
        } finally {
            if (null != pw) {
                pw.recycle();
            }
        }
        return this;
    }

    /**
     * 获取笔迹大小。
     *
     * @return 笔迹大小
     */
    public float getPaintSize() {
        // Reads back the value of opcode 3. Opcode numbers are a separate code space from the
        // event types inside opcode 2 packets, where 3 means pen-up.
        return readOptionFloat((byte) 3);
    }

    /**
     * 设置笔迹的间距。
     *
     * @param spacing 0.01以上
     * @return 本对象
     */
    public DoodleObject setSpacing(float spacing) {
        ParcelEx pw = null;
        try {
            pw = ParcelEx.obtain();
            // Clamped to at least 0.01, so zero or negative spacing becomes 0.01.
            pw.writeFloat(Math.max(0.01f, spacing));
            writeOp(6, pw.marshall());
        } finally {
            if (null != pw) {
                pw.recycle();
            }
        }
        return this;
    }

    /**
     * 设置是否自动计算调整笔迹间隔。
     *
     * @param auto  是否自动计算
     * @param coeff 计算系数
     * @return 本对象
     */
    public DoodleObject setAutoSpacing(boolean auto, float coeff) {
        ParcelEx pw = null;
        try {
            pw = ParcelEx.obtain();
            // The payload holds the boolean first and then the clamped coefficient, packed in that
            // order with no tags.
            pw.writeBoolean(auto);
            pw.writeFloat(Math.max(0.01f, coeff));
            writeOp(7, pw.marshall());
        } finally {
            if (null != pw) {
                pw.recycle();
            }
        }
        return this;
    }

    /**
     * 抬笔结束绘画。
     *
     * @return 本对象
     */
    public DoodleObject endPaint() {
        // Pen-up is sent as event type 3, with zero coordinates and zero pressure.
        writeOp(3, 0, 0, 0);
        // After each stroke, code 8 is queued in the inherited rebuildOpList. Keyframe and
        // position changes queue code 1 instead.
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * 落笔开始绘画。
     *
     * @param sx x坐标[单位相对于原图绘画区]
     * @param sy y坐标[单位相对于原图绘画区]
     * @return 本对象
     */
    public DoodleObject startPaint(float sx, float sy) {
        // Uses a pressure of 1.0 for callers that have no pressure input.
        return startPaint(sx, sy, 1.0f);
    }

    /**
     * 落笔开始绘画。
     *
     * @param sx       x坐标[单位相对于原图绘画区]
     * @param sy       y坐标[单位相对于原图绘画区]
     * @param pressure 压感
     * @return 本对象
     * @see #setPressureDisabled(boolean)
     */
    public DoodleObject startPaint(float sx, float sy, float pressure) {
        // Pen-down is event type 1. A stroke is one startPaint, any number of painting calls, then
        // endPaint.
        writeOp(1, sx, sy, pressure);
        return this;
    }

    /**
     * 持笔绘画。
     *
     * @param sx x坐标[单位相对于原图绘画区]
     * @param sy y坐标[单位相对于原图绘画区]
     * @return 本对象
     */
    public DoodleObject painting(float sx, float sy) {
        return painting(sx, sy, 1.0f);
    }

    /**
     * 持笔绘画。
     *
     * @param sx       x坐标[单位相对于原图绘画区]
     * @param sy       y坐标[单位相对于原图绘画区]
     * @param pressure 压感
     * @return 本对象
     * @see #setPressureDisabled(boolean)
     */
    public DoodleObject painting(float sx, float sy, float pressure) {
        // Move is event type 2. Each call is sent to native code at once, so a long stroke
        // produces one packet per sampled point.
        writeOp(2, sx, sy, pressure);
        return this;
    }

    /**
     * 写入笔迹操作点事件
     *
     * @param type 事件类型(1:落笔 2:绘画 3:抬笔)
     * @param sx   x坐标
     * @param sy   y坐标
     * @param pressure 压感
     */
    private void writeOp(int type, float sx, float sy, float pressure) {
        // Packs one pen event as an int type followed by three floats, then wraps it as opcode 2.
        // All pen events therefore share one opcode and differ only by this inner type.
        ParcelEx pw = ParcelEx.obtain();
        try {
            pw.writeInt(type);
            pw.writeFloat(sx).writeFloat(sy).writeFloat(pressure);
            writeOp(2, pw.marshall());
        } finally {
            pw.recycle();
        }
    }

    /**
     * 写入一个操作
     *
     * @param type 操作码
     * @param op   操作数据
     */
    private void writeOp(int type, byte[] op) {
        // Common sink for opcode packets. The opcode int and then the byte-array payload (null
        // when setBrush passes null) are marshalled and handed to native_setData under key 131074.
        // The parcel is recycled in finally.
        ParcelEx pw = ParcelEx.obtain();
        try {
            pw.writeInt(type);
            pw.writeByteArray(op);
            native_setData(131074, pw.marshall());
        } finally {
            pw.recycle();
        }
    }

    /**
     * 清除当前画布背景
     *
     * @return 本对象
     */
    public DoodleObject clear() {
        return clear(Color.TRANSPARENT);
    }

    /**
     * 清除当前画布背景
     *
     * @param color ARGB32格式的32位数据
     * @return 本对象
     */
    public DoodleObject clear(int color) {
        ParcelEx pw = ParcelEx.obtain();
        try {
            // The ClearColor op writes its own header (1, 0) followed by the color, and that byte
            // array becomes the payload of opcode 10.
            writeOp(10, new DoodleOp.ClearColor(color).toBytes());
        } finally {
            pw.recycle();
        }
        return this;
    }

    /**
     * 填充颜色操作。
     *
     * @param x     x坐标[单位相对于原图绘画区]
     * @param y     y坐标[单位相对于原图绘画区]
     * @param color 填充颜色值 ARGB32格式的32位数据.
     * @return 本对象
     */
    public DoodleObject fillColor(float x, float y, int color) {
        // Uses a default color tolerance of 0.15.
        return fillColor(x, y, color, 0.15f);
    }

    /**
     * 填充颜色操作。
     *
     * @param x         x坐标[单位相对于原图绘画区]
     * @param y         y坐标[单位相对于原图绘画区]
     * @param color     填充颜色值 ARGB32格式的32位数据.
     * @param threshold 颜色容差
     * @return 本对象
     */
    public DoodleObject fillColor(float x, float y, int color, float threshold) {
        ParcelEx pw = ParcelEx.obtain();
        try {
            // Seeded fill. The FillColor constructor clamps the threshold into [0.004, 1], and the
            // op is sent as opcode 11 with header (2, 0).
            writeOp(11, new DoodleOp.FillColor(x, y, color, threshold).toBytes());
        } finally {
            pw.recycle();
        }
        return this;
    }

    /**
     * 填充图片操作。
     *
     * @param option {@link DoodleOp.FillImage}
     * @return 本对象
     */
    public DoodleObject fillImage(DoodleOp.FillImage option) {
        ParcelEx pw = ParcelEx.obtain();
        try {
            // Shares opcode 11 with fillColor; the op's own header, (2, 1) or (2, 4), tells the
            // fill kinds apart. option must not be null, because toBytes is called on it directly.
            writeOp(11, option.toBytes());
        } finally {
            pw.recycle();
        }
        return this;
    }

    /**
     * 批量执行操作
     *
     * @param opList 将要执行的操作列表
     * @return 本对象
     * @see BrushConfig
     * @see DoodleOp
     */
    public DoodleObject setBatchOps(List<DoodleOp> opList) {
        ParcelEx pw = ParcelEx.obtain();
        try {
            // The payload is the op count followed by each op's header and fields, back to back
            // with no length in front of each op, so the fields each writeToParcel emits decide
            // where the next op starts. A null or empty list sends count 0 and nothing else.
            pw.writeInt(opList != null ? opList.size() : 0);
            if (opList != null && opList.size() > 0) {
                for (DoodleOp op : opList) {
                    op.writeToParcel(pw);
                }
            }
            // The whole batch is sent as a single opcode 9 packet.
            writeOp(9, pw.marshall());
        } finally {
            pw.recycle();
        }
        return this;
    }

    /**
     * 非提供使用。
     *
     * @param opList 将要执行的操作列表
     * @return 本对象
     * @hide
     */
    public DoodleObject setBuildBatchOps(List<DoodleOp> opList) {
        ParcelEx pw = ParcelEx.obtain();
        try {
            pw.writeInt(opList != null ? opList.size() : 0);
            if (opList != null && opList.size() > 0) {
                for (DoodleOp op : opList) {
                    op.writeToParcel(pw);
                }
            }
            // Same batch encoding as setBatchOps, but sent straight to native key 65547 without
            // the writeOp opcode wrapper.
            native_setData(65547, pw.marshall());
        } finally {
            pw.recycle();
        }
        return this;
    }

    /**
     * Fetches one float for a drawing option. The native key is the option number shifted left by
     * 20, ORed with 0x20002, which equals 131074, the key writeOp sends to. For option 8 this
     * gives 0x800000 | 0x20002 = 0x820002. A missing or empty buffer yields 0.
     */
    private float readOptionFloat(byte optionKey) {
        ParcelEx pr = ParcelEx.obtain();
        int offset = (optionKey << 20) | 0x20002;
        try {
            byte[] buffer = native_getByteArray(offset);
            if (buffer == null) {
                return 0;
            }

            int size = buffer.length;
            // Loads the native bytes into the parcel and rewinds it, so readFloat starts at the
            // first value.
            pr.unmarshallAndReset(buffer, 0, size);
            // An empty buffer returns 0 instead of reading past the data.
            if (pr.dataAvail() <= 0) {
                return 0;
            }

            return pr.readFloat();
        } finally {
            pr.recycle();
        }
    }

    /**
     * 设置关键帧
     *
     * @param list 关键帧列表
     * @return 本对象
     */
    public DoodleObject setKeyFrames(List<KeyFrame> list) {
        // Reuses the existing list when there is one. The input is copied, so later changes to the
        // caller's list are not seen, but the KeyFrame objects themselves are shared.
        if (keyFrames == null) {
            keyFrames = new ArrayList<>();
        } else {
            keyFrames.clear();
        }
        if (list != null) {
            keyFrames.addAll(list);
        }
        // A non-empty list is sent as its count followed by each frame's parcel form, under native
        // key 65542. An empty or null input sends null instead.
        if (keyFrames.size() > 0) {
            ParcelEx pw = ParcelEx.obtain();
            pw.writeInt(keyFrames.size());
            for (int i = 0; i < keyFrames.size(); i++) {
                keyFrames.get(i).writeToParcel(pw);
            }
            native_setData(65542, pw.marshall());
            pw.recycle();
        } else {
            native_setData(65542, null);
        }
        // Code 1 is queued whether frames were set or cleared.
        rebuildOpList.add(1L);
        return this;
    }

    /**
     * Keeps the current scale and changes only the position.
     */
    public void setPosition(PointF pt) {
        setPositionAndScale(pt, scale);
    }

    /**
     * Passes the position field itself, so only a change in scale can trigger an update.
     */
    public void setScale(float newScale) {
        setPositionAndScale(position, newScale);
    }

    public void setPositionAndScale(PointF pt, float newScale) {
        // Skips the native update when neither value changed. A null pt resets the position to (0,
        // 0).
        if (!position.equals(pt) || scale != newScale) {
            if (pt != null) {
                position.set(pt.x, pt.y);
            } else {
                position.set(0.0f, 0.0f);
            }
            // Caps scale at 1E06, so scale * 1000 is at most 1e9 and still fits the int that
            // Math.round(float) returns.
            scale = Math.min(1E06f, newScale);
            // The Rect is used as a carrier: left and top are the rounded position, and right and
            // bottom both hold scale * 1000, rounded. For example, position (12.6, -3.2) with
            // scale 1.5 gives Rect(13, -3, 1500, 1500).
            Rect rect = new Rect(Math.round(position.x), Math.round(position.y), Math.round(scale * 1000.0f),
                    Math.round(scale * 1000.0f));
            // 负值加上偏移后，两个值分别放入一个long的低32位与高32位
            int left = Math.max(-134217727, rect.left);
            // Each value is first clamped to at least -134217727, then a negative value gets
            // 268435455 added. So -3 becomes 268435452 and -134217727 becomes 134217728, while
            // non-negative values pass unchanged.
            long low = (left < 0 ? left + 268435455 : left) | 0L;
            int top = Math.max(-134217727, rect.top);
            // Key 14 receives left in the low 32 bits and top in the high 32 bits. For left 13 and
            // top -3, the value is (268435452L << 32) | 13.
            native_setData(14, low | (long) (top < 0 ? top + 268435455 : top) << 32);
            int right = Math.max(-134217727, rect.right);
            long low1 = (right < 0 ? right + 268435455 : right) | 0L;
            int bottom = Math.max(-134217727, rect.bottom);
            // Key 15 packs right into the low half and bottom into the high half in the same way.
            // With scale 1.5, both halves hold 1500.
            native_setData(15, (long) (bottom < 0 ? bottom + 268435455 : bottom) << 32 | low1);
            // Code 1 is queued after any change to position or scale.
            rebuildOpList.add(1L);
        }
    }

    @Override
    public VisualM addFilterType(int type, VisualM.FilterParameters parameters, boolean push) {
        // Filters are refused: the call is logged at error level and this is returned unchanged.
        Log.e("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    @Override
    public VisualM addFilterTypeFinished(boolean refresh) {
        Log.e("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    @Override
    public void addShowQuad2AndTime(Quad2 quad, int time) {
        // Quad2 display timing is refused with an error log, and the arguments are ignored.
        Log.e("AlvaZa(MediaObject)", "DoodleObject quad2 not support!");
    }

    @Override
    public void addShowQuad2AndTime(Quad2 quad, int timeStart, int timeEnd) {
        Log.e("AlvaZa(MediaObject)", "DoodleObject quad2 not support!");
    }

    @Override
    public void setClipRectangle(Rect clipRectangleStart, Rect clipRectangleEnd) {
        // Clip and show rectangles are ignored, with only a warning logged.
        Log.w("AlvaZa(MediaObject)", "DoodleObject not support setClipRectangle");
    }

    @Override
    public void setShowRectangle(Rect showRectangleStart, Rect showRectangleEnd) {
        Log.w("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(RectF showRectangleStart, RectF showRectangleEnd) {
        Log.w("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    public boolean setTimeRange(int start, int end) {
        // Time ranges are refused, and false reports that nothing was applied.
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror readFromParcel: the superclass fields come first, then the whole native
        // state as one byte array read from key 0.
        super.writeToParcel(out, flags);
        out.writeByteArray(native_getByteArray(0));
    }

    @Override
    public MediaObject2 clone() {
        // Copies through the copy constructor. The declared return type is the broader
        // MediaObject2.
        return new DoodleObject(this);
    }

    /**
     * 当前资源作为背景传递给播放器
     *
     * @param width  视频宽
     * @param height 视频高
     * @param mE     视频编辑器对象
     */
    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor mE) {
        //默认宽高为0的情况下才赋值
        if (getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) {
            // Sets both dimensions as soon as either one is 0. An object with intrinsic size 0 x
            // 720 and output 1920 x 1080 becomes 1920 x 1080, while a 640 x 480 object is left as
            // it is.
            setWidth(width);
            setHeight(height);
        }
    }

    private DoodleObject(Parcel in) {
        // Used by CREATOR. Position and scale are not restored here, so they stay at (0, 0) and 0.
        readFromParcel(in);
    }

    public DoodleObject(DoodleObject object) {
        // Copies the superclass state first. keyFrames gets a new list that holds the same
        // KeyFrame objects, and position and scale are copied by value.
        super(object);
        if (object.keyFrames != null) {
            keyFrames = new ArrayList<>();
            keyFrames.addAll(object.keyFrames);
        }
        position.set(object.position);
        scale = object.scale;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel writes. createByteArray gives null for a null array,
        // and that null goes straight to native_setData.
        super.readFromParcel(in);
        byte[] bs = in.createByteArray();
        native_setData(0, bs);
    }

    public DoodleObject() {
        // Starts with pressure enabled and pushes position (0, 0) at scale 1. Because scale starts
        // at 0, the change check passes and native code receives the first packed values.
        removeFlag(1L);
        setPositionAndScale(new PointF(0, 0), 1.0f);
    }

    @Override
    protected int getMediaObjectType() {
        // Type code 10 tells the superclass which kind of media object this is.
        return 10;
    }

    /**
     * Base for serializable canvas operations. writeToParcel writes the int pair (type, subType),
     * and subclasses append their fields, so that header decides how the rest is laid out. Headers
     * used here are PaintBrush (0, 0), ClearColor (1, 0), FillColor (2, 0), (2, 2) or (2, 3), and
     * FillImage (2, 1) or (2, 4).
     */
    public static abstract class DoodleOp {
        private final int type;
        private final int subType;

        protected DoodleOp(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

        protected void writeToParcel(ParcelEx pw) {
            pw.writeInt(type);
            pw.writeInt(subType);
        }

        /**
         * Standalone encoding used by clear, fillColor and fillImage. Batches instead call
         * writeToParcel on one shared parcel.
         */
        byte[] toBytes() {
            ParcelEx pw = ParcelEx.obtain();
            try {
                writeToParcel(pw);
                return pw.marshall();
            } finally {
                pw.recycle();
            }
        }

        /**
         * 笔刷操作
         */
        public static final class PaintBrush extends DoodleOp {
            /**
             * Brush settings for one recorded stroke. A null brush is written as an empty map.
             */
            private BrushConfig brush;
            private List<EventInfo> eventInfoList;
            private int paintColor = Color.WHITE;
            /**
             * Float settings that are never set stay NaN, and they are written to the parcel as
             * NaN.
             */
            private float opacity = Float.NaN;
            private float paintSize = Float.NaN;
            private float spacing = Float.NaN;
            private boolean autoSpacing = false;
            private float autoSpacingCoeff = Float.NaN;
            private float angle = Float.NaN;

            /**
             * Header (0, 0).
             */
            public PaintBrush() {
                super(0, 0);
            }

            /**
             * 设置笔的事件点集合
             *
             * @param infoList 事件点集合
             * @return 本对象
             * @see EventInfo
             */
            public PaintBrush setEventInfoList(List<EventInfo> infoList) {
                // Copies the list, so later changes by the caller are not seen. A null argument
                // leaves any earlier list in place.
                if (infoList != null) {
                    eventInfoList = new ArrayList<>(infoList);
                }
                return this;
            }

            /**
             * 设置颜色
             *
             * @param color ARGB32格式的32位数据
             * @return 本对象.
             */
            public PaintBrush setPaintColor(int color) {
                paintColor = color;
                return this;
            }

            /**
             * 设置笔的不透明度
             *
             * @param opacity 不透明度
             * @return 本对象.
             */
            public PaintBrush setOpacityValue(float opacity) {
                this.opacity = opacity;
                return this;
            }

            public PaintBrush setAngle(float angle) {
                this.angle = angle;
                return this;
            }

            /**
             * 设置笔的粗细
             *
             * @param paintSize 粗细
             * @return 本对象
             */
            public PaintBrush setPaintSize(float paintSize) {
                this.paintSize = paintSize;
                return this;
            }

            /**
             * 设置笔的间隔
             *
             * @param spacing 系数
             * @return 本对象
             */
            public PaintBrush setSpacing(float spacing) {
                // Clamped to at least 0.01. Paint size and opacity, by contrast, are stored here
                // without clamping.
                this.spacing = Math.max(0.01f, spacing);
                return this;
            }

            /**
             * 设置是否自动调整笔迹间隔
             *
             * @param auto  是否自动调整
             * @param coeff 计算系数
             * @return 本对象
             */
            public PaintBrush setAutoSpacing(boolean auto, float coeff) {
                this.autoSpacing = auto;
                // Only the coefficient is clamped, to at least 0.01; the auto flag is stored as
                // given.
                this.autoSpacingCoeff = Math.max(0.01f, coeff);
                return this;
            }

            /**
             * 设置笔刷
             *
             * @param brush 笔刷
             * @return 本对象
             */
            public PaintBrush setBrush(BrushConfig brush) {
                this.brush = brush;
                return this;
            }

            /**
             * 获取设置好的笔刷。
             *
             * @return {@link BrushConfig}设置好的笔刷
             */
            public BrushConfig getBrushConfig() {
                return brush;
            }

            public List<EventInfo> getEventInfoList() {
                return eventInfoList;
            }

            public int getPaintColor() {
                return paintColor;
            }

            public float getOpacityValue() {
                return opacity;
            }

            public float getAngle() {
                return angle;
            }

            public float getPaintSize() {
                return paintSize;
            }

            public float getSpacing() {
                return spacing;
            }

            public boolean getAutoSpacing() {
                return autoSpacing;
            }

            public float getAutoSpacingCoeff() {
                return autoSpacingCoeff;
            }

            @Override
            protected void writeToParcel(ParcelEx out) {
                // Write order is the header, the event count and events, color, opacity, size,
                // spacing, auto flag, coefficient, angle in radians, and then the brush map. There
                // are no field tags, so this order and the number of writes define the format.
                super.writeToParcel(out);
                if (eventInfoList != null) {
                    out.writeInt(eventInfoList.size());
                    for (EventInfo x : eventInfoList) {
                        x.writeTo(out);
                    }
                } else {
                    // A missing list is encoded as count 0, exactly like an empty list.
                    out.writeInt(0);
                }
                out.writeInt(paintColor);
                out.writeFloat(opacity);
                out.writeFloat(paintSize);
                out.writeFloat(spacing);
                out.writeBoolean(autoSpacing);
                out.writeFloat(autoSpacingCoeff);
                // The angle is converted from degrees only here, at write time, so getAngle still
                // returns degrees.
                out.writeFloat(EditorUtils.degreesToRadians(angle));
                // The brush map is written even when it is empty, which keeps the layout fixed.
                HashMap<String, Object> map = new HashMap<>();
                if (brush != null) {
                    brush.toParcel(map);
                }
                out.writeMap(map);
            }

        }

        /**
         * 清屏
         */
        public static final class ClearColor extends DoodleOp {
            /**
             * Transparent unless a color is given.
             */
            int color = Color.TRANSPARENT;

            public ClearColor() {
                super(1, 0);
            }

            /**
             * 设置清除颜色
             *
             * @param color ARGB32格式的32位数据
             */
            public ClearColor(int color) {
                super(1, 0);
                this.color = color;
            }

            public int getColor() {
                return color;
            }

            @Override
            protected void writeToParcel(ParcelEx out) {
                super.writeToParcel(out);
                // After the (1, 0) header, the payload is just the color int.
                out.writeInt(color);
            }
        }

        /**
         * 填色操作
         */
        public static class FillColor extends DoodleOp {
            /**
             * For seeded fills, only left and top are used, as the start point, and right and
             * bottom stay 0. For rectangle fills, it holds the whole region.
             */
            private final RectF region = new RectF();
            private final int color;
            private final float threshold;

            /**
             * 填色
             *
             * @param lt    填充区域
             * @param color ARGB32格式的32位数据
             * @param bound 填充子类型(true:3 false:2)
             */
            public FillColor(RectF lt, int color, boolean bound) {
                // Rectangle fill with subType 3 when bound is true and 2 otherwise. The threshold
                // is fixed at 0.15.
                super(2, bound ? 3 : 2);
                this.color = color;
                region.set(lt);
                threshold = 0.15f;
            }

            public FillColor(float x, float y, int color) {
                this(x, y, color, 0.15f);
            }

            /**
             * 填色
             *
             * @param x         填充起始点x
             * @param y         填充起始点y
             * @param color     ARGB32格式的32位数据
             * @param threshold 颜色容差
             */
            public FillColor(float x, float y, int color, float threshold) {
                super(2, 0);
                this.color = color;
                this.region.left = x;
                this.region.top = y;
                // Tolerance is clamped to [0.004, 1]: 0 becomes 0.004, 0.15 stays 0.15, and 5
                // becomes 1.
                this.threshold = Math.max(0.004f, Math.min(1, threshold));
            }

            public int getColor() {
                return color;
            }

            public RectF getFillRegion() {
                // Returns the live internal RectF, so changes to it alter what writeToParcel
                // emits. FillImage returns copies instead.
                return region;
            }

            public float getThreshold() {
                return threshold;
            }

            public PointF getStartPoint() {
                // Builds a new PointF from the seed stored in left and top.
                return new PointF(this.region.left, this.region.top);
            }

            @Override
            protected void writeToParcel(ParcelEx out) {
                super.writeToParcel(out);
                // Writes color, all four region edges and the threshold, in this order whatever
                // the subType.
                out.writeInt(this.color);
                out.writeFloat(region.left);
                out.writeFloat(region.top);
                out.writeFloat(region.right);
                out.writeFloat(region.bottom);
                out.writeFloat(threshold);
            }
        }

        /**
         * 填充图片操作
         */
        public static class FillImage extends DoodleOp {
            /**
             * Null for the group-backed form.
             */
            private final String imagePath;
            private final RectF region = new RectF();
            private final RectF clip = new RectF();
            private MGroup group;

            /**
             * 填充图片
             *
             * @param file 图片文件路径
             */
            public FillImage(String file) {
                // File form with subType 1. Region and clip stay as empty rectangles.
                super(2, 1);
                imagePath = file;
            }

            public FillImage(String file, RectF rectF, RectF clip) {
                super(2, 1);
                imagePath = file;
                // Null rectangles leave the zero rectangle in place. Given rectangles are copied
                // by value, not kept as references.
                if (rectF != null) {
                    this.region.set(rectF);
                }
                if (clip != null) {
                    this.clip.set(clip);
                }
            }

            public FillImage(MGroup group, RectF rectF, RectF clip) {
                // Group-backed form with subType 4 and no file path.
                super(2, 4);
                imagePath = null;
                this.group = group;
                if (rectF != null) {
                    this.region.set(rectF);
                }
                if (clip != null) {
                    this.clip.set(clip);
                }
                // Caching is turned on for the group as soon as it is used as a fill source.
                if (this.group != null)
                    this.group.enableCached(true);

            }

            public String getImagePath() {
                return imagePath;
            }

            public RectF getRegion() {
                // Returns copies, so callers cannot change the op through them.
                return new RectF(region);
            }

            public RectF getClip() {
                return new RectF(clip);
            }

            @Override
            protected void writeToParcel(ParcelEx out) {
                super.writeToParcel(out);
                // Layout is the path string (null for the group form), the four region edges, the
                // four clip edges, and then the group's native handle or 0.
                out.writeString(imagePath);
                out.writeFloat(region.left);
                out.writeFloat(region.top);
                out.writeFloat(region.right);
                out.writeFloat(region.bottom);

                out.writeFloat(clip.left);
                out.writeFloat(clip.top);
                out.writeFloat(clip.right);
                out.writeFloat(clip.bottom);
                out.writeLong(group != null ? group.m_lNativeHandle : 0);
            }
        }
    }

    /**
     * One recorded pen sample. PaintBrush serializes it as x, y and pressure as floats, then time
     * as a long.
     */
    public static class EventInfo {
        public final PointF pt = new PointF();
        public final float pressure;
        public final long time;

        public EventInfo(float x, float y, float pressure, long time) {
            this.pt.x = x;
            this.pt.y = y;
            this.pressure = pressure;
            this.time = time;
        }

        /**
         * Pressure and time default to 0.
         */
        public EventInfo(float x, float y) {
            this.pt.x = x;
            this.pt.y = y;
            this.pressure = 0;
            this.time = 0;
        }

        private void writeTo(ParcelEx out) {
            out.writeFloat(this.pt.x);
            out.writeFloat(this.pt.y);
            out.writeFloat(this.pressure);
            out.writeLong(this.time);
        }
    }

    /**
     * 笔刷配置的类.<p>
     */
    public static class BrushConfig {
        /**
         * 线
         */
        public static final int SHAPE_MODE_LINE = 0;

        /**
         * 三角形
         */
        public static final int SHAPE_MODE_TRIANGLE = 1;

        /**
         * 四边形
         */
        public static final int SHAPE_MODE_RECT = 2;

        /**
         * 椭圆
         */
        public static final int SHAPE_MODE_OVAL = 3;

        /**
         * 六边形
         */
        public static final int SHAPE_MODE_HEXAGON = 4;

        /**
         * 路径
         */
        public static final int SHAPE_MODE_PATH = 5;

        /**
         * 无
         */
        public static final int STROKE_MASK_NONE = 0;

        /**
         * 马赛克
         */
        public static final int STROKE_MASK_MOSAIC = 1;

        /**
         * 三角像素化
         */
        public static final int STROKE_MASK_TRIANGLE_PIXELATION = 2;

        /**
         * 六边形像素化
         */
        public static final int STROKE_MASK_HEXAGON_PIXELATION = 3;

        /**
         * 高斯模糊
         */
        public static final int STROKE_MASK_BLUR_GAUSSIAN = 4;

        /**
         * 运动模糊
         */
        public static final int STROKE_MASK_BLUR_MOTION = 5;

        /**
         * 水彩笔。
         */
        public static final int STROKE_MASK_WATERCOLOR = 6;

        /**
         * 自定义
         */
        public static final int STROKE_MASK_CUSTOM = 1000;

        /**
         * paintOp and the two sub values are set together by setShapeMode. paintOpSub1 holds a
         * native Path pointer, or 0.
         */
        private String paintOp;
        private int paintOpSub;
        private long paintOpSub1;
        private BrushDefinition definition;
        private float opacity = 1;
        private int blendFunc = 0;
        /**
         * Keyed by option name, so adding a second option with the same name replaces the first.
         */
        private final Map<String, Option> options = new HashMap<>();
        private GrainTexture grainTexture;
        private MGroup maskSource;
        private int strokeMask = STROKE_MASK_NONE;
        private int strokeMaskCustomId;
        private boolean usePaintedColor = false;

        /**
         * 设置笔刷是否使用绘制的颜色。
         * 仅对brushApplication为{@link BrushDefinition#ALPHAMASK_BRUSH}的{@link ResourceBrush}有效。
         *
         * @param usePaintedColor true:使用绘制的颜色
         * @return 本对象
         */
        public BrushConfig setUsePaintedColor(boolean usePaintedColor) {
            // Stays true only if a ResourceBrush definition with brushApplication 0 is already
            // set, so set the definition (and its application) first. The check runs only here,
            // not when the definition changes later.
            this.usePaintedColor = ((definition instanceof ResourceBrush) && definition.brushApplication == 0) && usePaintedColor;
            return this;
        }

        /**
         * 设置笔刷的遮罩类型
         * <p>
         * 具体可取值为：<br>
         * <ul><b>
         * <li>{@link #STROKE_MASK_CUSTOM}</li>
         * <li><br>{@link #STROKE_MASK_NONE}</li>
         * <li><br>{@link #STROKE_MASK_MOSAIC}</li>
         * <li><br>{@link #STROKE_MASK_TRIANGLE_PIXELATION}</li>
         * <li><br>{@link #STROKE_MASK_HEXAGON_PIXELATION}</li>
         * <li><br>{@link #STROKE_MASK_BLUR_GAUSSIAN}</li>
         * <li><br>{@link #STROKE_MASK_BLUR_MOTION}</li>
         * </ul>
         * </b><p>
         *
         * @param strokeMask 遮罩类型
         * @return 本对象
         * @see #setStrokeMask(int, int)
         */
        public BrushConfig setStrokeMask(int strokeMask) {
            // The custom mask id defaults to 0.
            return setStrokeMask(strokeMask, 0);
        }

        /**
         * 设置笔刷的绘画遮罩属性。
         *
         * @param strokeMask         遮罩类型
         *                           具体可取值为：<br>
         *                           <ul><b>
         *                           <li>{@link #STROKE_MASK_CUSTOM}</li>
         *                           <li><br>{@link #STROKE_MASK_NONE}</li>
         *                           <li><br>{@link #STROKE_MASK_MOSAIC}</li>
         *                           <li><br>{@link #STROKE_MASK_TRIANGLE_PIXELATION}</li>
         *                           <li><br>{@link #STROKE_MASK_HEXAGON_PIXELATION}</li>
         *                           <li><br>{@link #STROKE_MASK_BLUR_GAUSSIAN}</li>
         *                           <li><br>watercolor-{@link #STROKE_MASK_WATERCOLOR}</li>
         *                           <li><br>{@link #STROKE_MASK_BLUR_MOTION}</li>
         *                           </ul></b>
         * @param strokeMaskCustomId 自定义遮罩Id
         * @return 本对象
         */
        public BrushConfig setStrokeMask(int strokeMask, int strokeMaskCustomId) {
            this.strokeMask = strokeMask;
            this.strokeMaskCustomId = strokeMaskCustomId;
            return this;
        }

        /**
         * 设置笔刷的形状。
         *
         * @param type 可取值
         *             <ul>
         *             <li>{@link #SHAPE_MODE_LINE}</li>
         *             <li>{@link #SHAPE_MODE_TRIANGLE}</li>
         *             <li>{@link #SHAPE_MODE_RECT}</li>
         *             <li>{@link #SHAPE_MODE_OVAL}</li>
         *             <li>{@link #SHAPE_MODE_HEXAGON}</li>
         *             <li>{@link #SHAPE_MODE_PATH}</li>
         *             </ul>
         * @return 本对象
         */
        public BrushConfig setShapeMode(int type) {
            // No path, so paintOpSub1 becomes 0.
            return setShapeMode(type, null);
        }

        /**
         * <p>
         * 设置画笔的形状。
         *
         * @param type 可取值
         *             <ul>
         *             <li>{@link #SHAPE_MODE_LINE}</li>
         *             <li>{@link #SHAPE_MODE_TRIANGLE}</li>
         *             <li>{@link #SHAPE_MODE_RECT}</li>
         *             <li>{@link #SHAPE_MODE_OVAL}</li>
         *             <li>{@link #SHAPE_MODE_HEXAGON}</li>
         *             <li>{@link #SHAPE_MODE_PATH}</li>
         *             </ul>
         * @param path type为{@link #SHAPE_MODE_PATH}时，path的路径.
         * @return 本对象
         */
        public BrushConfig setShapeMode(int type, Path path) {
            paintOp = "paintbrush_shape";
            paintOpSub = type;
            // The path is kept only as its native pointer, or 0 when it is null.
            paintOpSub1 = path != null ? path.nativePtr : 0;
            return this;
        }

        /**
         * 清空所有参数。
         *
         * @return 本对象
         */
        public BrushConfig clearOptions() {
            // Removes only the options added through putOption; all other fields keep their
            // values.
            options.clear();
            return this;
        }

        /**
         * 设置笔刷定义。
         *
         * @param definition {@link BrushDefinition}
         * @return 本对象
         */
        public BrushConfig setBrushDefinition(BrushDefinition definition) {
            this.definition = definition;
            return this;
        }

        /**
         * 设置笔刷的不透明度。
         *
         * @param opacity 不透明度
         * @return 本对象
         */
        public BrushConfig setOpacityValue(float opacity) {
            this.opacity = opacity;
            return this;
        }

        /**
         * 获取笔刷的不透明度。
         *
         * @return {@link #setOpacityValue(float)}
         */
        public float getOpacityValue() {
            return this.opacity;
        }

        /**
         * 设置笔刷的混合方式。默认为0。
         *
         * @param blendMode 混合方式
         * @return 本对象
         */
        public BrushConfig setBlendFunc(int blendMode) {
            this.blendFunc = blendMode;
            return this;
        }

        /**
         * 获取笔刷的混合方式
         *
         * @return {@link #setBlendFunc(int)}
         */
        public int getBlendFunc() {
            return this.blendFunc;
        }

        /**
         * 设置笔刷参数。
         *
         * @param option 参数{@link Option}.
         * @return 本对象
         * @see Option
         */
        public BrushConfig putOption(Option option) {
            if (option != null) {
                options.put(option.name, option);
            }
            return this;
        }

        /**
         * 设置遮罩源。
         *
         * @param maskSource {@link MGroup}，置空则取消之前的设置。
         * @return 本对象
         */
        public BrushConfig setMaskSource(MGroup maskSource) {
            // Caching is enabled on the group when it is set. Setting null clears the mask, and
            // toParcel then sends handle 0.
            this.maskSource = maskSource;
            if (this.maskSource != null)
                this.maskSource.enableCached(true);
            return this;
        }

        /**
         * 设置笔刷的纹理对象。
         *
         * @param texture {@link  GrainTexture}
         * @return 本对象
         */
        public BrushConfig setGrainTexture(GrainTexture texture) {
            grainTexture = texture;
            return this;
        }


        /**
         * 获取设置的笔刷纹理。
         *
         * @return {@link GrainTexture}
         */
        public GrainTexture getGrainTexture() {
            return grainTexture;
        }

        protected void toParcel(Map<String, Object> datas) {
            // The paintOp key is added only after setShapeMode has been called, and the shape sub
            // values only for the paintbrush_shape op.
            if (!TextUtils.isEmpty(paintOp)) {
                datas.put("paintOp", paintOp);
                if ("paintbrush_shape".equals(paintOp)) {
                    datas.put("paintOpSub", paintOpSub);
                    datas.put("paintOpSub1", paintOpSub1);
                }
            }
            if (definition != null) {
                Map<String, Object> map = new HashMap<>();
                // Nested settings are added as sub-maps under fixed keys rather than flattened
                // into this map.
                definition.toParcel(map);
                datas.put("brushDefinition", map);
            }
            if (grainTexture != null) {
                Map<String, Object> map = new HashMap<>();
                grainTexture.toParcel(map);
                datas.put("grainTexture", map);
            }
            // These scalar keys are written for every brush, so the map has entries even when
            // nothing was configured.
            datas.put("blendFunc", blendFunc);
            datas.put("OpacityValue", opacity);
            datas.put("strokeMaskType", strokeMask);
            datas.put("strokeMaskCustomId", strokeMaskCustomId);
            datas.put("usePaintedColor", usePaintedColor);
            datas.put("maskSource", maskSource != null ? maskSource.m_lNativeHandle : 0L);
            // Each option becomes a sub-map keyed by its name plus "Option", so a rotation option
            // lands under RotationOption.
            for (Map.Entry<String, Option> entry : options.entrySet()) {
                Map<String, Object> map = new HashMap<>();
                entry.getValue().toParcel(map);
                datas.put(entry.getValue().getKey(), map);
            }
        }
    }

    /**
     * 纹理描述。
     */
    public static class GrainTexture {
        /**
         * 倍增
         */
        public static final int MODE_MULTIPLY = 0;

        /**
         * 相减
         */
        public static final int MODE_SUBTRACT = 1;
        private String fileName;
        private int mode;
        private float offsetX;
        private float offsetY;
        private float angle = 0;
        private float scale = 1;
        private float ratio = 1;
        /**
         * Always true with no setter, but it is still written by toParcel.
         */
        private final boolean enabled = true;
        private boolean revert = false;

        public GrainTexture(String fileName) {
            this.fileName = fileName;
        }

        /**
         * 设置纹理文件。
         *
         * @param fileName 纹理文件
         * @return 本对象
         */
        public GrainTexture setFilename(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * 设置纹理的模式。
         *
         * @param mode 纹理模式
         * @return 本对象
         * @see #MODE_MULTIPLY
         * @see #MODE_SUBTRACT
         */
        public GrainTexture setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * 设置纹理的偏移。
         *
         * @param x x偏移
         * @param y y偏移
         * @return 本对象
         */
        public GrainTexture setOffset(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        /**
         * 设置纹理的比率。
         *
         * @param ratio 比率
         * @return 本对象
         */
        public GrainTexture setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        /**
         * 设置纹理的角度。
         *
         * @param angle 旋转角度
         * @return 本对象
         */
        public GrainTexture setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        /**
         * 设置纹理的缩放比例。
         *
         * @param scale 缩放比例
         * @return 本对象
         */
        public GrainTexture setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * 设置是否反转纹理图颜色。
         *
         * @param revert true:反转.
         * @return 本对象
         */
        public GrainTexture setRevert(boolean revert) {
            this.revert = revert;
            return this;
        }

        /**
         * 获取纹理的偏移X。
         *
         * @return {@link #setOffset(float, float)}
         */
        public float getOffsetX() {
            return offsetX;
        }

        /**
         * 获取纹理的偏移Y。
         *
         * @return {@link #setOffset(float, float)}
         */
        public float getOffsetY() {
            return offsetY;
        }

        /**
         * 获取纹理的比率。
         *
         * @return {@link #setRatio(float)}
         */
        public float getRatio() {
            return ratio;
        }

        /**
         * 获取纹理的角度。
         *
         * @return {@link #setAngle(float)}
         */
        public float getAngle() {
            return angle;
        }

        /**
         * 获取纹理的缩放度。
         *
         * @return {@link #setScale(float)}
         */
        public float getScale() {
            return scale;
        }

        /**
         * 查询是否反转纹理图片颜色。
         *
         * @return {@link #setRevert(boolean)}
         */
        public boolean isRevert() {
            return revert;
        }

        /**
         * 获取纹理的模式。
         *
         * @return {@link #setMode(int)}
         */
        public int getMode() {
            return mode;
        }

        /**
         * 获取纹理文件名。
         *
         * @return {@link #setFilename(String)}
         */
        public String getFilename() {
            return fileName;
        }

        /**
         * Angle is stored in degrees and converted to radians only here.
         */
        protected void toParcel(Map<String, Object> datas) {
            datas.put("fileName", fileName);
            datas.put("mode", mode);
            datas.put("enabled", enabled);
            datas.put("offsetX", offsetX);
            datas.put("offsetY", offsetY);
            datas.put("scale", scale);
            datas.put("angle", EditorUtils.degreesToRadians(angle));
            datas.put("ratio", ratio);
            datas.put("revert", revert);
        }
    }

    /**
     * 笔刷定义的类.<p>
     */
    public static abstract class BrushDefinition {
        /**
         * Alpha遮罩
         */
        public static final int ALPHAMASK_BRUSH = 0;
        /**
         * 图章
         */
        public static final int IMAGESTAMP_BRUSH = 1;
        /**
         * 明度蒙板
         */
        public static final int LIGHTNESSMAP_BRUSH = 2;
        /**
         * Brush kind string fixed by the subclass constructor, such as auto_brush or png_brush.
         */
        private final String type;
        /**
         * Fixed at "2" and sent under BrushVersion; there is no setter.
         */
        private String brushVersion = "2";
        private float spacing = 1;
        private boolean useAutoSpacing = true;
        private float autoSpacingCoeff = 1;
        private float angle;
        private float scale = 1;
        /**
         * 0 is ALPHAMASK_BRUSH. Only ResourceBrush can change it.
         */
        protected int brushApplication = 0;

        protected BrushDefinition(String type) {
            this.type = type;
        }

        /**
         * 设置笔刷的缩放大小
         *
         * @param scale 缩放比例
         * @return 本对象
         */
        public BrushDefinition setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * 设置笔刷的间隔
         *
         * @param spacing 笔刷系数
         * @return 本对象
         */
        public BrushDefinition setSpacing(float spacing) {
            // Clamped so that spacing is at least 0.01.
            this.spacing = Math.max(0.01f, spacing);
            return this;
        }

        /**
         * 设置是否自动调整笔迹间隔
         *
         * @param auto  是否自动调整
         * @param coeff 计算系数
         * @return 本对象
         */
        public BrushDefinition setAutoSpacing(boolean auto, float coeff) {
            this.useAutoSpacing = auto;
            this.autoSpacingCoeff = Math.max(0.01f, coeff);
            return this;
        }

        /**
         * 设置笔刷的角度
         *
         * @param angle 旋转角度
         * @return 本对象
         */
        public BrushDefinition setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        /**
         * Base keys shared by every definition. Subclasses call this first and then add their own
         * keys.
         */
        protected void toParcel(Map<String, Object> datas) {
            datas.put("BrushVersion", brushVersion);
            datas.put("type", type);
            datas.put("useAutoSpacing", useAutoSpacing);
            datas.put("autoSpacingCoeff", autoSpacingCoeff);
            datas.put("spacing", spacing);
            datas.put("angle", EditorUtils.degreesToRadians(angle));
            datas.put("scale", scale);
            datas.put("brushApplication", brushApplication);
        }
    }

    /**
     * 自动化/程序化 画笔。
     *
     * @see BrushDefinition
     */
    public static class AutoBrush extends BrushDefinition {
        /**
         * Mask shape string, RECT or CIRCLE, kept apart from the base class's private brush kind.
         * It is sent inside the MaskGenerator map, so the two "type" keys do not collide.
         */
        private String type;
        private float diameter;
        private float fade;
        private float ratio;
        private float randomness;
        private float density;
        private int extraEffect;
        /**
         * Parameters for the chosen extra effect. The map is never cleared, so keys from earlier
         * setGlow or setOutline calls are still sent.
         */
        private final Map<String, Object> extraEffectParams = new HashMap<>();

        /**
         * 矩形
         */
        public static final String RECT = "rect";
        /**
         * 圆形
         */
        public static final String CIRCLE = "circle";

        public AutoBrush() {
            super("auto_brush");
        }

        /**
         * 设置画笔的蒙版属性。
         *
         * @param type       蒙版类型。
         *                   可取值为：
         *                   <ul><b>
         *                   <li>{@link #CIRCLE}</li>
         *                   <li><br>{@link #RECT}</li>
         *                   </ul></b>
         * @param diameter   直径
         * @param fade       笔刷边缘羽化
         * @param ratio      比例
         * @param randomness 随机性
         * @param density    密度
         * @return 本对象
         */
        public AutoBrush setMask(String type, float diameter, float fade, float ratio, float randomness, float density) {
            this.type = type;
            this.diameter = diameter;
            this.fade = fade;
            this.ratio = ratio;
            this.randomness = randomness;
            this.density = density;
            return this;
        }

        /**
         * 设置画笔的蒙版属性。
         *
         * @param type     蒙版类型。
         *                 可取值为：
         *                 <ul><b>
         *                 <li>{@link #CIRCLE}</li>
         *                 <li> <br>{@link #RECT}</li>
         *                 </ul></b>
         * @param diameter 直径
         * @param fade     笔刷边缘羽化
         * @return 本对象
         */
        public AutoBrush setMask(String type, float diameter, float fade) {
            // Short form that uses ratio 1, randomness 0 and density 1.
            return setMask(type, diameter, fade, 1, 0, 1);
        }

        /**
         * 设置画笔的轮廓。
         *
         * @param size  轮廓大小(0~1)
         * @param color 轮廓着色
         * @return 本对象
         */
        public AutoBrush setOutline(float size, int color) {
            // Outline is effect code 2. Size is clamped to [0, 1], so 1.4 becomes 1 and -0.5
            // becomes 0.
            extraEffect = 2;
            extraEffectParams.put("outlineColor", color);
            extraEffectParams.put("outlineSize", Math.min(1, Math.max(0, size)));
            return this;
        }

        /**
         * 设置光晕效果
         *
         * @return 本对象
         */
        public AutoBrush setGlow() {
            return setGlow(Color.WHITE);
        }

        /**
         * 设置光晕效果
         *
         * @param color 光晕色
         * @return 本对象
         */
        public AutoBrush setGlow(int color) {
            // Glow is effect code 1.
            extraEffect = 1;
            extraEffectParams.put("glowCenterColor", color);
            return this;
        }

        /**
         * 设置自动化笔刷的特效
         *
         * @param extraEffect {@link #setGlow()}
         * @return 本对象
         */
        public AutoBrush setExtraEffect(int extraEffect) {
            // Sets only the effect code and adds no parameters.
            this.extraEffect = extraEffect;
            return this;
        }

        @Override
        protected void toParcel(Map<String, Object> datas) {
            super.toParcel(datas);
            // The mask fields are grouped into a nested MaskGenerator map under the definition's
            // keys.
            Map<String, Object> map = new HashMap<>();
            map.put("diameter", diameter);
            map.put("type", type);
            map.put("fade", fade);
            map.put("ratio", ratio);
            map.put("randomness", randomness);
            map.put("density", density);
            map.put("extraEffect", extraEffect);
            map.put("extraEffectParams", extraEffectParams);

            datas.put("MaskGenerator", map);
        }
    }

    /**
     * 资源性质的笔刷定义。
     */
    public static class ResourceBrush extends BrushDefinition {
        private String filename;
        private int adjustmentMidPoint;
        private boolean autoAdjustMidPoint;
        private float contrast;
        private float brightness;
        private boolean colorAsMask;
        private boolean revert;

        private String diskMaskPath;
        private float diskMaskFade;

        protected ResourceBrush(String type) {
            super(type);
        }

        protected ResourceBrush(String type, String filename) {
            super(type);
            this.filename = filename;
        }

        /**
         * 设置颜色调整参数。
         *
         * @param autoAdjustMidPoint 是否自动调整中间点
         * @param midPoint           中间点(0~255)
         * @param brightness         亮度(-1~1)
         * @param contrast           对比度(-1~1)
         * @return 本对象
         */
        public ResourceBrush setColorAdjustment(boolean autoAdjustMidPoint, int midPoint, float brightness, float contrast) {
            this.autoAdjustMidPoint = autoAdjustMidPoint;
            // Clamps each value to its range: midPoint 300 becomes 255, brightness -2 becomes -1,
            // and contrast 0.5 stays 0.5.
            adjustmentMidPoint = Math.min(255, Math.max(0, midPoint));
            this.brightness = Math.min(1, Math.max(-1, brightness));
            this.contrast = Math.min(1, Math.max(-1, contrast));
            return this;
        }

        /**
         * 设置是否将颜色作为遮罩。
         *
         * @param colorAsMask true:将颜色作为遮罩
         * @return 本对象
         */
        public ResourceBrush setColorAsMask(boolean colorAsMask) {
            this.colorAsMask = colorAsMask;
            return this;
        }

        /**
         * 设置笔刷采用的资源文件。
         *
         * @param file 资源文件路径。
         * @return 本对象
         */
        public ResourceBrush setFileName(String file) {
            this.filename = file;
            return this;
        }

        /**
         * 设置资源文件是否反转颜色。
         *
         * @param revert if true ,取反。
         * @return 本对象
         */
        public ResourceBrush setRevert(boolean revert) {
            this.revert = revert;
            return this;
        }

        @Override
        protected void toParcel(Map<String, Object> datas) {
            super.toParcel(datas);
            datas.put("filename", filename);
            datas.put("revertMask", revert);

            datas.put("AutoAdjustMidPoint", autoAdjustMidPoint);
            datas.put("AdjustmentMidPoint", adjustmentMidPoint);
            datas.put("BrightnessAdjustment", brightness);
            datas.put("ContrastAdjustment", contrast);

            datas.put("ColorAsMask", colorAsMask);
            // The distance-mask keys are written only when a path is set, so disableDistMask drops
            // them by nulling the path.
            if (!TextUtils.isEmpty(diskMaskPath)) {
                datas.put("distMaskPath", diskMaskPath);
                datas.put("diskMaskFade", diskMaskFade);
            }
        }

        /**
         * 启用距离蒙板。
         *
         * @param file      蒙板文件路径
         * @param fadeScale 蒙板的程度
         * @return 本对象
         */
        public ResourceBrush enableDistMask(String file, float fadeScale) {
            // Forces brushApplication to 0 before the mask file is stored.
            setBrushApplication(0);
            this.diskMaskPath = file;
            this.diskMaskFade = fadeScale;
            return this;
        }

        /**
         * 禁用距离蒙板（默认为禁用）。
         *
         * @return 本对象
         * @see #enableDistMask(String, float)
         */
        public ResourceBrush disableDistMask() {
            this.diskMaskPath = null;
            // The fade goes back to 1, though it is not sent while the path is null.
            this.diskMaskFade = 1;
            return this;
        }

        /**
         * 笔刷应用的类型
         */
        public BrushDefinition setBrushApplication(int type) {
            brushApplication = type;
            return this;
        }

        /**
         * 获取笔刷的资源文件路径。
         *
         * @return 资源文件路径
         */
        public String getFilename() {
            return filename;
        }
    }

    /**
     * PNG图片形状定义的类.<p>
     */
    public static class PngBrush extends ResourceBrush {

        public static final int MODE_DEFAULT = 0;
        public static final int MODE_RANDOM = 1;
        public static final int MODE_INCREMENTAL = 2;
        public static final int MODE_ANGULAR = 3;
        public static final int MODE_PRESSURE = 4;
        public static final int MODE_XTILT = 5;
        public static final int MODE_YTILT = 6;
        public static final int MODE_VELOCITY = 7;

        private String parasite;

        public PngBrush() {
            super("png_brush");
        }

        /**
         * @param filename 资源文件路径
         */
        public PngBrush(String filename) {
            super("png_brush", filename);
        }

        /**
         * 设置动画参数
         *
         * @param ncells     单元数量
         * @param cellWidth  单元宽
         * @param cellHeight 单元高
         * @param mode       动画类型
         *                   可取值为：
         *                   <ul><b>
         *                   <li>{@link #MODE_DEFAULT}</li>
         *                   <li><br>{@link #MODE_RANDOM}</li>
         *                   <li><br>{@link #MODE_INCREMENTAL}</li>
         *                   <li><br>{@link #MODE_ANGULAR}</li>
         *                   <li><br>{@link #MODE_PRESSURE}</li>
         *                   <li><br>{@link #MODE_XTILT}</li>
         *                   <li><br>{@link #MODE_YTILT}</li>
         *                   <li><br>{@link #MODE_VELOCITY}</li>
         *                   </ul></b>
         * @return 本对象
         */
        public PngBrush setParasite(int ncells, int cellWidth, int cellHeight, int mode) {
            String modeStr;
            // Any value that is not a listed mode, MODE_DEFAULT included, maps to "default".
            if (mode == MODE_INCREMENTAL) {
                modeStr = "incremental";
            } else if (mode == MODE_ANGULAR) {
                modeStr = "angular";
            } else if (mode == MODE_RANDOM) {
                modeStr = "random";
            } else if (mode == MODE_PRESSURE) {
                modeStr = "pressure";
            } else if (mode == MODE_XTILT) {
                modeStr = "xtilt";
            } else if (mode == MODE_YTILT) {
                modeStr = "ytilt";
            } else if (mode == MODE_VELOCITY) {
                modeStr = "velocity";
            } else {
                modeStr = "default";
            }

            // Locale.ROOT keeps the numbers in ASCII digits whatever the device locale, and ncells
            // is repeated as rank0. For example, setParasite(4, 64, 64, MODE_RANDOM) gives
            // "ncells:4 cellwidth:64 cellheight:64 step:0 dim:1 rank0:4 sel0:random".
            parasite = String.format(Locale.ROOT, "ncells:%d cellwidth:%d cellheight:%d step:0 dim:1 rank0:%d sel0:%s",
                    ncells, cellWidth, cellHeight, ncells, modeStr);
            return this;
        }

        /**
         * 修改寄生参数
         *
         * @param str 参数字符串
         * @return 本对象
         */
        public PngBrush setParasite(String str) {
            parasite = str;
            return this;
        }

        @Override
        protected void toParcel(Map<String, Object> datas) {
            super.toParcel(datas);
            // Written even when no parasite was set, in which case the value is null.
            datas.put("parasite", parasite);
        }
    }

    /**
     * Brush parameter made of an on-flag, a value and sensors. The constructors are private, so
     * instances come from factories such as createRotation.
     */
    public static class Option {
        private String name;
        private float value = 1;
        private boolean checked = true;
        /**
         * Sensors keyed by int id, each mapped to an empty settings map.
         */
        private final SparseArray<Map<String, Object>> sensors = new SparseArray<>();

        private Option(String name) {
            this();
            this.name = name;
        }

        private Option() {
        }

        /**
         * 旋转参数。
         *
         * @return 参数
         */
        public static Option createRotation() {
            return new Option("Rotation");
        }

        /**
         * 设置角度传感器。
         *
         * @return 本对象
         */
        public Option setAngleSensor() {
            Map<String, Object> datas = new HashMap<>();
            // The angle sensor uses id 6. Calling again replaces the earlier empty map.
            sensors.put(6, datas);
            return this;
        }

        /**
         * 设置距离传感器。
         *
         * @return 本对象
         */
        public Option setDistanceSensor() {
            Map<String, Object> datas = new HashMap<>();
            // The distance sensor uses id 4.
            sensors.put(4, datas);
            return this;
        }

        /**
         * 设置参数值。
         *
         * @param value 参数值(0~1).
         * @return 本对象
         */
        public Option setValue(float value) {
            // Clamped to [0, 1]: 1.3 becomes 1 and -0.2 becomes 0.
            this.value = Math.max(0, Math.min(value, 1));
            return this;
        }

        protected void toParcel(Map<String, Object> datas) {
            datas.put("Checked", checked);
            datas.put("Value", value);
            // The SparseArray itself is placed into the map as it is.
            datas.put("SensorList", sensors);
        }

        private String getKey() {
            // Map key used by BrushConfig.toParcel. For example, Rotation becomes RotationOption.
            return name + "Option";
        }
    }

    /**
     * GBR资源笔刷。
     */
    public static class GbrBrush extends ResourceBrush {
        /**
         * Brush kind gbr_brush, with no fields beyond those of ResourceBrush.
         */
        public GbrBrush() {
            super("gbr_brush");
        }

        public GbrBrush(String file) {
            super("gbr_brush", file);
        }
    }

    /**
     * GIH资源笔刷。
     */
    public static class GihBrush extends ResourceBrush {
        /**
         * Brush kind gih_brush, with no fields beyond those of ResourceBrush.
         */
        public GihBrush() {
            super("gih_brush");
        }

        public GihBrush(String file) {
            super("gih_brush", file);
        }
    }
}

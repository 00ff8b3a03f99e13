package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><span class="editor_section_normal_text">
 * 1.粒子特效能生成非常丰富的例子效果, 如烟花、下雪、落叶等。</span>
 * </p>
 */
public final class ParticleEffect extends VisualM {
    /**
     * 代表时间无穷大       </br>
     * Indicates that the time is infinity.
     */
    public static final int DURATION_INFINITY = -1;
    /**
     * Blend modes for Config.setBlendFunc. The value is stored and marshalled as a plain int with
     * no range check. Only 0 to 7 have a name here, and any other int is passed along unchanged.
     */
    public static final int BLEND_FUNC_DEFAULT = 0;
    public static final int BLEND_FUNC_NON_PREMULTIPLIED = 1;
    public static final int BLEND_FUNC_DISABLE = 2;
    public static final int BLEND_FUNC_ADDITIVE = 3;
    public static final int BLEND_FUNC_CLEAR = 4;
    public static final int BLEND_FUNC_SRC_IN = 5;
    public static final int BLEND_FUNC_PLUS = 6;
    public static final int BLEND_FUNC_SCREEN = 7;
    /**
     * Emitter types. setGravity, setRadius and setGravityLeapLike in Config each switch to one of
     * these. Config.marshall uses this value to pick which trailing fields it writes, and an int
     * outside 0 to 2 gets no trailing fields at all.
     */
    public static final int EMITTER_TYPE_GRAVITY = 0;
    public static final int EMITTER_TYPE_RADIUS = 1;
    public static final int EMITTER_TYPE_GRAVITY_LEAP_LIKE = 2;
    /**
     * Rendering modes for Config.setSourceRendingMode. Config.marshall writes the mode only in the
     * gravity and leap-like branches, so under EMITTER_TYPE_RADIUS it is not sent.
     */
    public static final int SOURCE_RENDING_MODE_NORMAL = 0;
    public static final int SOURCE_RENDING_MODE_ATLAS = 1;
    public static final int SOURCE_RENDING_MODE_CLIP_BY_SIZE = 2;
    /**
     * 起始粒子大小 和结束粒子大小相等.在公认的范围内. 将粒子传递到endParticleSize，使它等于开始的。</br>
     * The start particle size is equal to the end particle size. Within certain
     * limits. Pass to the endParticleSize to make it equal to the start.
     */
    public static final float START_SIZE_EQUAL_TO_END_SIZE = -1;
    /**
     * Flag values handed to appendFlag, removeFlag and existsFlag. The points-history switch uses
     * the literal 0x4 instead of a constant, so 1, 2 and 4 are all taken and a new flag needs a
     * different value.
     */
    private static final int EMIT_ENABLED = 1;
    private static final int HISTORY_ENABLED = 2;
    /**
     * Position starts at (0, 0) and scale at 0, so the first setPositionAndScale call from the
     * constructor always sees a change and pushes the initial state. Position and scale live only
     * in these fields and in the native data; writeToParcel does not write them.
     */
    private PointF position = new PointF();
    private Config config;
    private float scale;

    /**
     * Restores only what writeToParcel wrote: the base fields and the native state blob. config
     * stays null, and position and scale keep their field defaults until set again.
     */
    private ParticleEffect(Parcel src) {
        readFromParcel(src);
    }

    /**
     * <p><span class="editor_section_normal_text">
     * 2.时长不能为负值且是升序顺序。时长等于 -1  时代表无穷大。</span>
     * </p>
     *
     * @param duration The time length cannot be a negative value and incremental
     *                 order.
     *                 </br>时长,等于 -1  时代表无穷大。
     *                 The time length, which equals -1 indicated that the time is
     *                 infinity.
     */
    public ParticleEffect(int duration) {
        // With a null position the change check still passes, because PointF.equals(null) is false
        // and scale moves from 0 to 1. The native side therefore receives position (0, 0) and
        // scale 1 here.
        setPositionAndScale(null, 1);
        // Drops the rebuild entry that the call above just queued, so a freshly built effect
        // starts with an empty rebuildOpList.
        rebuildOpList.clear();
        // Passed to the base class unchanged, including DURATION_INFINITY (-1).
        setIntrinsicDuration(duration);
    }

    /**
     * <p><span class="editor_section_normal_text">
     * 3.创建一个粒子特效。</span>
     * </p>
     *
     * <p><span class="editor_section_normal_text">
     * 注：不支持两个粒子特效之间设置转场</span>
     * </p>
     */
    public ParticleEffect() {
        // Uses a duration of 0, not DURATION_INFINITY.
        this(0);
    }

    /**
     * Copy constructor, also used by clone. src.config must not be null, because the Config copy
     * constructor reads its fields. Outside this constructor an effect gets a config only through
     * setConfig. Position is copied into a new PointF, so moving one effect never moves the other.
     */
    public ParticleEffect(ParticleEffect src) {
        super(src);
        config = new Config(src.config);
        position = new PointF(src.position.x, src.position.y);
        scale = src.scale;
    }

    /**
     * Wraps a selector and a payload in one parcel and hands the marshalled bytes to
     * native_setData. In this class selector 0 carries a marshalled Config, 1 the emit position,
     * and 2 (with a null payload) an immediate emit. The finally block recycles the parcel even
     * when the native call throws.
     */
    private void sendData(int what, byte[] data) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            parcel.writeInt(what);
            parcel.writeByteArray(data);
            native_setData(131074, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Filters are not supported on particle effects. The call only logs and returns this, so
     * chained calls keep working and no state changes.
     */
    @Override
    public VisualM addFilterType(int filterType, FilterParameters args,
                                 boolean bRange) {
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    /**
     * Same as addFilterType: logged and ignored.
     */
    @Override
    public VisualM addFilterTypeFinished(boolean finished) {
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    /**
     * Quad placement is not supported; the quad and the times are ignored, as in the overload
     * below.
     */
    @Override
    public void addShowQuad2AndTime(Quad2 quad2, int startTime) {
        Log.e("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    @Override
    public void addShowQuad2AndTime(Quad2 quad2, int startTime, int endTime) {
        Log.e("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    /**
     * Does nothing for particle effects; no field depends on the output size.
     */
    @Override
    public void applyOutputRectangle(int width, int height,
                                     EnhanceVideoEditor editor) {
    }

    /**
     * Goes through the copy constructor, so the same rule applies: config must already be set.
     */
    @Override
    public MediaObject2 clone() {
        return new ParticleEffect(this);
    }

    /**
     * 判断发射器是否发射粒子。 </br>
     * Judges whether the transmitter emitted particles.
     *
     * @return 是，发射粒子；否，不发射粒子。  </br>
     * True, emit particles; false, do not emit particles.
     * @see #enableEmit(boolean)
     */
    public boolean emitEnabled() {
        return existsFlag(EMIT_ENABLED);
    }

    /**
     * Sends selector 2 with no payload. Nothing is stored on the Java side, so emitEnabled() is
     * not affected.
     */
    public void emitImmediately() {
        sendData(2, null);
    }

    /**
     * 判断发射器是否记录粒子坐标历史Points。 </br>
     * Judges whether the transmitter records the particle coordinate history
     * Points.
     *
     * @return 是，发射粒子；否，不发射粒子。 </br>
     * True, emit particles; false, do not emit particles.
     * @see #enableEmitPointsHistory(boolean)
     */
    public boolean emitPointsHistoryEnabled() {
        // Must test the same literal 0x4 that enableEmitPointsHistory sets and clears; no named
        // constant ties the two together.
        return existsFlag(0x4);
    }

    /**
     * 设置发射器发射粒子开关。 </br>
     * Sets transmitter particle switch.
     *
     * @param enable 是，发射粒子；否，不发射粒子。  </br>
     *               True, emit particles; false, do not emit particles.
     * @see #emitEnabled()
     */
    public ParticleEffect enableEmit(boolean enable) {
        // All three switches return this so they can be chained with other setters.
        if (enable)
            appendFlag(EMIT_ENABLED);
        else
            removeFlag(EMIT_ENABLED);
        return this;
    }

    /**
     * 设置发射器是否记录粒子坐标历史Points。 </br>
     * Sets whether the transmitter records the particle coordinate history
     * Points.
     *
     * @param enable 是，记录；否，不记录。  </br>
     *               True, record; false, not record.
     * @see #emitPointsHistoryEnabled()
     */
    public ParticleEffect enableEmitPointsHistory(boolean enable) {
        if (enable)
            appendFlag(0x4);
        else
            removeFlag(0x4);
        return this;
    }

    /**
     * 设置粒子是否显示历史轨迹。 </br>
     * Sets whether particles display historical trajectories.
     *
     * @param enable 是，显示；否，不显示。 </br>
     *               True, show; false, not show.
     * @see #historyEnabled()
     */
    public ParticleEffect enableHistory(boolean enable) {
        if (enable)
            appendFlag(HISTORY_ENABLED);
        else
            removeFlag(HISTORY_ENABLED);
        return this;
    }

    /**
     * 获取参数 </br>
     * Gets the parameters.
     *
     * @return {@link Config}
     */
    public Config getConfig() {
        // Returns the live object, not a copy, and null until setConfig has been called. Edits
        // made through it stay on the Java side until setConfig or setTotalParticles marshals the
        // whole config again.
        return config;
    }

    /**
     * 获取 历史粒子坐标Points数据。 </br>
     * Obtains the data in the history particle coordinate Points.
     */
    public byte[] getEmitPointsHistory() {
        // Reads back under the same key that setEmitPointsHistory writes; the bytes are passed
        // through without parsing.
        return native_getByteArray(0x1000C);
    }

    /**
     * 获得粒子历史轨迹数据。 </br>
     * Obtains particle historical trajectory data.
     *
     * @return 粒子历史轨迹数据。 </br>
     * Particle historical trajectory data.
     */
    public byte[] getHistoryData() {
        // Pairs with setHistoryData through the same key; the bytes are not parsed here.
        return native_getByteArray(0x1000B);
    }

    @Override
    protected int getMediaObjectType() {
        return 9;
    }

    /**
     * 判断粒子是否显示历史轨迹。</br>
     * Judges whether particles display historical trajectories.
     *
     * @return 是，显示；否，不显示。</br>
     * True, show; false, not show.
     * @see #enableHistory(boolean)
     */
    public boolean historyEnabled() {
        return existsFlag(HISTORY_ENABLED);
    }

    @Override
    protected void readFromParcel(Parcel src) {
        // Order must mirror writeToParcel: base fields first, then the native state blob. The blob
        // goes straight to native_setData under key 0, not through sendData.
        super.readFromParcel(src);
        native_setData(0, src.createByteArray());
    }

    public ParticleEffect setConfig(Config config) {
        // A null config is ignored: the previous config stays and nothing is sent.
        if (config != null) {
            // Stored by reference. Later edits to the caller's object show up in getConfig at
            // once, but reach the native side only when the config is sent again.
            this.config = config;
            sendData(0, config.marshall());
        }
        return this;
    }

    /**
     * 设置 历史粒子坐标Points数据。 </br>
     * Sets the data in the history particle coordinate Points.
     *
     * @param data 历史粒子坐标数据。 </br>
     *             History particle coordinate data.
     */
    public void setEmitPointsHistory(byte[] data) {
        // Bypasses sendData: the bytes go to native_setData as given, with no selector wrapper.
        native_setData(0x1000C, data);
    }

    /**
     * 设置发射器发射点位置。 </br>
     * Sets the transmitter emission point position.
     *
     * @param x 发射点X坐标。 </br>
     *          The transmitter emission point position.
     * @param y 发射点Y坐标。 </br>
     *          The transmitter emission point Y coordinate.
     * @return {@link ParticleEffect}
     */
    public ParticleEffect setEmitPosition(float x, float y) {
        // Builds an inner parcel holding x then y, and its marshalled bytes become the payload of
        // selector 1. The native side therefore sees this parcel nested inside the outer one from
        // sendData. Unlike setPosition, no field keeps the emit position.
        ParcelEx parcel = ParcelEx.obtain();
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        sendData(1, parcel.marshall());
        parcel.recycle();
        return this;
    }

    /**
     * pos must not be null.
     */
    public ParticleEffect setEmitPosition(PointF pos) {
        return setEmitPosition(pos.x, pos.y);
    }

    /**
     * 设置粒子历史轨迹数据。 </br>
     * Sets the particle historical trajectory data.
     *
     * @param data 粒子历史轨迹数据。 </br>
     *             Particle historical trajectory data.
     */
    public void setHistoryData(byte[] data) {
        native_setData(0x1000B, data);
    }

    @Override
    public void setIntrinsicDuration(int duration) {
        // Delegates unchanged, with no checks of its own.
        super.setIntrinsicDuration(duration);
    }

    /**
     * 设置粒子位置。 </br>
     * Sets the particle position.
     *
     * @param position 位置坐标  范围在0~1之间  </br>
     *                 The position coordinate, of which the range is between 0 and 1.
     */
    public void setPosition(PointF position) {
        // Keeps the current scale, so only a change of position triggers a resend.
        setPositionAndScale(position, scale);
    }

    /**
     * 同时设置粒子位置和缩放。 </br>
     * Sets particle positions and zoom simultaneously.
     *
     * @param position 位置坐标  范围在0~1之间  </br>
     *                 The position coordinate, of which the range is between 0 and 1.
     * @param scale    粒子缩放比例  参数范围1~32    </br>
     *                 Particle zoom ratio, of which the parameter range is between 1 and 32.
     */
    public void setPositionAndScale(PointF position, float scale) {
        // Skips the native update when neither value changed. The float comparison is exact. A
        // null position never equals the current one, so null always resends while keeping the old
        // position.
        if (!this.position.equals(position) || this.scale != scale) {
            if (position != null)
                this.position = new PointF(position.x, position.y);
            // Only the upper bound is enforced: 40 becomes 32, while values under 1, including 0
            // and negatives, pass through.
            this.scale = Math.min(32, scale);
            // RectF carries four values here. left and top hold the position, and right and bottom
            // both hold scale × 1000. For example, scale 1.5 at position (0.2, 0.4) gives (0.2,
            // 0.4, 1500, 1500), which rectToLong packs for key 14.
            native_setData(14, rectToLong(new RectF(this.position.x, this.position.y,
                    this.scale * 1000, this.scale * 1000)));
            // Each pushed change queues 1L in rebuildOpList; the int constructor clears the entry
            // queued by its own initial call.
            rebuildOpList.add(1L);
        }
    }

    /**
     * 设置粒子缩放比例。 </br>
     * Sets the particle zoom ratio.
     *
     * @param scale 缩放比例。  范围1~32   </br>
     *              The zoom ratio, of which the range is between 1 and 32.
     */
    public void setScale(float scale) {
        // Keeps the current position, which is never null at this point, so only the scale can
        // differ.
        setPositionAndScale(position, scale);
    }

    @Override
    public boolean setTimeRange(int startTime, int endTime) {
        // Time ranges are rejected: the call logs and returns false without changing anything.
        // Timing comes from the intrinsic duration only.
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    /**
     * 设置最大粒子总个数。 </br>
     * Sets the maximum number of particles.
     *
     * @param totalParticles 粒子总个数。取值范围 [0~2147483647]  </br>
     *                       The maximum number of particles, of which the range is between 0 and 2147483647.
     * @return {@link ParticleEffect}
     */
    public ParticleEffect setTotalParticles(int totalParticles) {
        // Requires config to be set. Writes the field directly and then resends the whole config,
        // so any other edits made on the Config object since the last send go out too. The value
        // is not clamped, although Config.setMaxParticles documents a range of 0 to 5000.
        config.maxParticles = totalParticles;
        sendData(0, config.marshall());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the native state blob follows the base fields; config, position and scale are not
        // written. readFromParcel reads back exactly these two parts in this order.
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * 粒子配置类  </br>
     * Configuration class of particles
     */
    public static class Config {
        /**
         * Plain value holder whose setters store values without range checks and return this for
         * chaining. Nothing reaches the native side until ParticleEffect.setConfig or
         * setTotalParticles marshals it. This list holds either the single point from
         * setSourcePositionVar or the points from setSourcePositionVarList, whichever setter was
         * called last.
         */
        private List<PointF> sourcePositionVarList = new ArrayList<PointF>();
        /**
         * Only this Path's native pointer is marshalled (0 when unset), followed by the size
         * below.
         */
        private Path sourcePositionVarPath;
        /**
         * Final so that getSourcePositionVarPathSize always hands out the same object;
         * setSourcePositionVarPath writes into it in place.
         */
        private final EnhanceVideoEditor.Size sourcePositionVarPathSize = new EnhanceVideoEditor.Size();
        /**
         * Defaults for a fresh config: 100 particles, a life of 0.5 s, start size 0.05 and a white
         * start colour.
         */
        private int maxParticles = 100;
        private float life = 0.5f;
        private float lifeVar;
        private float angle;
        private float angleVar;
        /**
         * The default of -1 (DURATION_INFINITY) means the system keeps running.
         */
        private float duration = DURATION_INFINITY;
        private int blendFunc;
        private float startParticleSize = 0.0500f;
        private float startParticleSizeVar;
        /**
         * The default of -1 (START_SIZE_EQUAL_TO_END_SIZE) makes the end size follow the start
         * size.
         */
        private float endParticleSize = START_SIZE_EQUAL_TO_END_SIZE;
        private float endParticleSizeVar;
        private int startColor = Color.WHITE;
        private int startColorVar;
        /**
         * endColor defaults to 0, which as an ARGB int is fully transparent black.
         */
        private int endColor;
        private int endColorVar;
        private float startSpain;
        private float startSpainVar;
        private float endSpain;
        private float endSpainVar;
        private int sourceRendingMode;
        private String maskPath;
        private boolean maskAtlas;
        private boolean yCoordFlipped;

        private String framePath;

        /**
         * The default mode is leap-like, so a fresh config marshals the gravity branch.
         */
        private int emitterType = EMITTER_TYPE_GRAVITY_LEAP_LIKE;
        /**
         * In EMITTER_TYPE_GRAVITY this holds y negated; getGravityOrCenter reads the value back as
         * it was passed in.
         */
        private final PointF gravity = new PointF();
        /**
         * The speed, radial and tangential fields serve both gravity modes; the radius mode uses
         * its own fields below.
         */
        private float speedOrDistance;
        private float speedOrDistanceVar;
        private float radialAccel;                // 径向加速度
        private float radialAccelVar;          // 径向加速度方差
        private float tangentialAccel;       // 切向加速度
        private float tangentialAccelVar; // 切向加速度方差
        private boolean rotationIsDir;      // 开启速度画面朝向
        private float minRadius;
        private float minRadiusVar;
        private float maxRadius;
        private float maxRadiusVar;
        private float rotatePerSecond;
        private float rotatePerSecondVar;

        public Config() {
        }

        /**
         * 创建一个 新的  参数配置类。  </br>
         * Creates a new parameter configuration class.
         *
         * @param other 参数配置类。  </br>
         *              Parameter configuration class.
         */
        public Config(Config other) {
            // The list is new, but its PointF elements are shared with other. gravity is copied by
            // value through set, so the two configs never share it.
            this.maxParticles = other.maxParticles;
            this.life = other.life;
            this.lifeVar = other.lifeVar;
            this.angle = other.angle;
            this.angleVar = other.angleVar;
            this.duration = other.duration;
            this.startParticleSize = other.startParticleSize;
            this.startParticleSizeVar = other.startParticleSizeVar;
            this.endParticleSize = other.endParticleSize;
            this.endParticleSizeVar = other.endParticleSizeVar;
            this.sourcePositionVarList = new ArrayList<PointF>(other.sourcePositionVarList);
            this.sourcePositionVarPath = other.sourcePositionVarPath;
            this.sourcePositionVarPathSize.width = other.sourcePositionVarPathSize.width;
            this.sourcePositionVarPathSize.height = other.sourcePositionVarPathSize.height;
            this.startColor = other.startColor;
            this.startColorVar = other.startColorVar;
            this.endColor = other.endColor;
            this.endColorVar = other.endColorVar;
            this.startSpain = other.startSpain;
            this.startSpainVar = other.startSpainVar;
            this.endSpain = other.endSpain;
            this.endSpainVar = other.endSpainVar;
            this.emitterType = other.emitterType;
            this.gravity.set(other.gravity);
            this.speedOrDistance = other.speedOrDistance;
            this.speedOrDistanceVar = other.speedOrDistanceVar;
            this.radialAccel = other.radialAccel;
            this.radialAccelVar = other.radialAccelVar;
            this.tangentialAccel = other.tangentialAccel;
            this.tangentialAccelVar = other.tangentialAccelVar;
            this.rotationIsDir = other.rotationIsDir;
            this.minRadius = other.minRadius;
            this.minRadiusVar = other.minRadiusVar;
            this.maxRadius = other.maxRadius;
            this.maxRadiusVar = other.maxRadiusVar;
            this.rotatePerSecond = other.rotatePerSecond;
            this.rotatePerSecondVar = other.rotatePerSecondVar;
            this.yCoordFlipped = other.yCoordFlipped;
            this.framePath = other.framePath;
            this.blendFunc = other.blendFunc;
            this.sourceRendingMode = other.sourceRendingMode;
            this.maskAtlas = other.maskAtlas;
            this.maskPath = other.maskPath;
        }

        /**
         * 设置透明粒子蒙版(即，遮罩) </br>
         * Sets a transparent particle mask.
         *
         * @param maskPath  蒙版路径。  </br>
         *                  The mask path.
         * @param maskAtlas 是否开启纹理图集。 </br>
         *                  Whether to enable the texture atlas.
         * @return {@link Config}
         */
        public Config enableMask(String maskPath, boolean maskAtlas) {
            // marshall writes these two values only in the gravity and leap-like branches.
            this.maskPath = maskPath;
            this.maskAtlas = maskAtlas;
            return this;
        }

        /**
         * 获取粒子发射器角度(单位：弧度)</br>
         * Gets the particle transmitter angle, which is measured in radians.
         *
         * @return 粒子发射器角度(单位：弧度) </br>
         * The particle transmitter angle, which is measured in radians.
         * @see #setAngle(float)
         */
        public float getAngle() {
            return angle;
        }

        /**
         * 获取粒子发射器角度方差是一个百分比，将完整的360°。</br>
         * Gets the particle transmitter angle variance, which is a percentage and
         * full 360°.
         *
         * @return 粒子发射器角度方差。</br>
         * The variance in the particle transmitter angle.
         * @see #setAngleVar(float)
         */
        public float getAngleVar() {
            return angleVar;
        }

        /**
         * 获取混合后的源像素乘以的常数因子下。</br>
         * Gets the factor for multiplying the source pixels after being mixed.
         *
         * @return 混合后的源像素乘以的因子。 </br>
         * The factor with the source pixels, which are mixed and then
         * multiplied.
         * @see #setBlendFunc(int)
         */
        public int getBlendFunc() {
            return blendFunc;
        }

        /**
         * 获取粒子系统运行的时间 。</br>
         * Gets the running time of the particle system.
         *
         * @return 粒子系统运行的时间。</br>
         * The running time of the particle system.
         * @see #setDuration(float)
         */
        public float getDuration() {
            return duration;
        }

        /**
         * 获取发射器类型。</br>
         * Gets the transmitter type.
         *
         * @return 发射器类型。</br>
         * The transmitter type.
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         * @see #setGravity(PointF, float, float, float, float, float, float, boolean)
         * @see #setRadius(float, float, float, float, float, float)
         */
        public int getEmitterType() {
            return emitterType;
        }

        /**
         * 获取粒子结束颜色。</br>
         * Gets the particle end color.
         *
         * @return 粒子负结束颜色。</br>
         * The particle end color.
         * @see #setEndColor(int)
         */
        public int getEndColor() {
            return endColor;
        }

        /**
         * 获取粒子结束颜色方差。</br>
         * Gets the particle end color variance.
         *
         * @return 粒子结束颜色方差。</br>
         * The particle end color variance.
         * @see #setEndColorVar(int)
         */
        public int getEndColorVar() {
            return endColorVar;
        }

        /**
         * 获取粒子结束大小。</br>
         * Gets the particle end size.
         *
         * @return 粒子结束大小。</br>
         * The particle end size.
         * @see #setEndParticleSize(float)
         */
        public float getEndParticleSize() {
            return endParticleSize;
        }

        /**
         * 获取粒子结束大小方差。</br>
         * Gets the particle end size variance.
         *
         * @return 粒子结束大小方差。</br>
         * The particle end size variance.
         * @see #setEndParticleSizeVar(float)
         */
        public float getEndParticleSizeVar() {
            return endParticleSizeVar;
        }

        /**
         * 获取粒子结束喷射。</br>
         * Gets the particle end emission.
         *
         * @return 粒子结束喷射。</br>
         * The particle end emission.
         * @see #setEndSpain(float)
         */
        public float getEndSpain() {
            return endSpain;
        }

        /**
         * 获取粒子结束喷射方差。</br>
         * Gets the particle end emission variance.
         *
         * @return 粒子结束喷射方差。</br>
         * The particle end emission variance.
         * @see #setEndSpainVar(float)
         */
        public float getEndSpainVar() {
            return endSpainVar;
        }

        /**
         * 获取粒子序列帧路径</br>
         * Gets the particle sequence frame path.
         *
         * @return 粒子序列帧路径</br>
         * The particle sequence frame path.
         * @see #setFramePath(String)
         */
        public String getFramePath() {
            return framePath;
        }

        /**
         * 获取重力点或中心点。</br>
         * Gets a the gravity or center point.
         *
         * @return 重力点或中心点。</br>
         * The gravity or center point.
         * @see #setGravity(PointF, float, float, float, float, float, float, boolean)
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public PointF getGravityOrCenter() {
            // Undoes the y negation done by setGravity: setGravity((0, 9.8)) stores (0, -9.8), and
            // this returns (0, 9.8). Other modes store gravity as given. A new PointF is returned,
            // so editing it does not change the config.
            if (emitterType == EMITTER_TYPE_GRAVITY)
                return new PointF(gravity.x, -gravity.y);
            else
                return new PointF(gravity.x, gravity.y);
        }

        /**
         * 获取粒子的存活时间长度。</br>
         * Gets the particle survival time length.
         *
         * @return 粒子的存活时间长度。</br>
         * The particle survival time length.
         * @see #setLife(float)
         */
        public float getLife() {
            return life;
        }

        /**
         * 获取粒子的存活时间长度方差。</br>
         * Gets the variance in the particle survival time length.
         *
         * @return 粒子的存活时间长度方差。</br>
         * The variance in the particle survival time length.
         * @see #setLifeVar(float)
         */
        public float getLifeVar() {
            return lifeVar;
        }

        /**
         * 获得粒子蒙版(即，遮罩)是否开启纹理图集。 </br>
         * Gets whether the particle mask is enabled with the texture atlas.
         *
         * @return 是，开启；否，不开启。 </br>
         * If yes, enable it; if no, disable it.
         * @see #enableMask(String, boolean)
         */
        public Boolean getMaskAtlas() {
            // Autoboxed from the primitive field, so it is never null.
            return maskAtlas;
        }

        /**
         * 获取蒙版路径。 </br>
         * Gets the mask path.
         *
         * @return 蒙版路径 </br>
         * The mask path.
         * @see #enableMask(String, boolean)
         */
        public String getMaskPath() {
            return maskPath;
        }

        /**
         * 获取粒子总个数。</br>
         * Gets the maximum number of particles.
         *
         * @return 粒子总个数。</br>
         * The maximum number of particles.
         * @see #setMaxParticles(int)
         */
        public int getMaxParticles() {
            return maxParticles;
        }

        /**
         * 获取最大发射半径。</br>
         * Gets the maximum emission radius.
         *
         * @return 最大发射半径。</br>
         * The maximum emission radius.
         * @see #setRadius(float, float, float, float, float, float)
         */
        public float getMaxRadius() {
            return maxRadius;
        }

        /**
         * 获取最大发射半径方差。</br>
         * Gets the maximum emission radius variance.
         *
         * @return 最大发射半径方差。</br>
         * The maximum emission radius variance.
         * @see #setRadius(float, float, float, float, float, float)
         */
        public float getMaxRadiusVar() {
            return maxRadiusVar;
        }

        /**
         * 获取最小发射半径。</br>
         * Gets the minimum emission radius.
         *
         * @return 最小发射半径。</br>
         * The minimum emission radius.
         * @see #setRadius(float, float, float, float, float, float)
         */
        public float getMinRadius() {
            return minRadius;
        }

        /**
         * 获取最小发射半径方差。</br>
         * Gets the minimum emission radius variance.
         *
         * @return 最小发射半径方差。</br>
         * The minimum emission radius variance.
         * @see #setRadius(float, float, float, float, float, float)
         */
        public float getMinRadiusVar() {
            return minRadiusVar;
        }

        /**
         * 获取径向加速度。</br>
         * Gets the radial acceleration.
         *
         * @return 粒子径向加速度。</br>
         * The particle radial acceleration.
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public float getRadialAccel() {
            return radialAccel;
        }

        /**
         * 获取径向加速度方差。</br>
         * Gets the radial acceleration variance.
         *
         * @return 粒子径向加速度方差。</br>
         * The particle radial acceleration variance.
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public float getRadialAccelVar() {
            return radialAccelVar;
        }

        /**
         * 获取每秒旋转度数。</br>
         * Gets the rotating angle per second.
         *
         * @return 每秒旋转度数。</br>
         * The rotating angle per second.
         * @see #setRadius(float, float, float, float, float, float)
         */
        public float getRotatePerSecond() {
            return rotatePerSecond;
        }

        /**
         * 获取每秒旋转度数方差。</br>
         * Gets the rotating angle variance per second.
         *
         * @return 每秒旋转度数方差。</br>
         * The rotating angle variance per second.
         * @see #setRadius(float, float, float, float, float, float)
         */
        public float getRotatePerSecondVar() {
            return rotatePerSecondVar;
        }

        /**
         * 获取粒子发射器位置方差。</br>
         * Gets the particle transmitter position variance.
         *
         * @return 粒子发射器位置方差。</br>
         * The particle transmitter position variance.
         * @see #setSourcePositionVar(PointF)
         */
        public PointF getSourcePositionVar() {
            // Returns the first stored point itself, not a copy, or null when the list is empty.
            if (sourcePositionVarList.size() > 0)
                return sourcePositionVarList.get(0);
            return null;
        }

        /**
         * 获取发射路径。</br>
         * Gets the emission path.
         *
         * @return 发射路径。</br>
         * The emission path.
         * @see #setSourcePositionVarPath(Path, int, int)
         */
        public Path getSourcePositionVarPath() {
            return sourcePositionVarPath;
        }

        /**
         * 获取 发射路径 尺寸  </br>
         * Gets the size of the emission path.
         *
         * @return 发射路径尺寸。  </br>
         * The size of the emission path.
         */
        public EnhanceVideoEditor.Size getSourcePositionVarPathSize() {
            // Returns the live object; changing it changes what marshall sends.
            return sourcePositionVarPathSize;
        }

        /**
         * 获取粒子渲染模式。</br>
         * Gets the particle rending mode.
         *
         * @return 粒子渲染模式。</br>
         * The particle rending mode.
         * @see #setSourceRendingMode(int)
         */
        public int getSourceRendingMode() {
            return sourceRendingMode;
        }

        /**
         * 获取速度距离。</br>
         * Gets the speed distance.
         *
         * @return 速度距离。</br>
         * The speed distance.
         * @see #setGravity(PointF, float, float, float, float, float, float, boolean)
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public float getSpeedOrDistance() {
            return speedOrDistance;
        }

        /**
         * 获取速度距离方差。</br>
         * Gets the variance in speed distance.
         *
         * @return 速度距离方差。</br>
         * The variance in speed distance.
         * @see #setGravity(PointF, float, float, float, float, float, float, boolean)
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public float getSpeedOrDistanceVar() {
            return speedOrDistanceVar;
        }

        /**
         * 获取粒子开始颜色。</br>
         * Gets the particle start color.
         *
         * @return 粒子开始颜色。</br>
         * The particle start color.
         * @see #setStartColor(int)
         */
        public int getStartColor() {
            return startColor;
        }

        /**
         * 获取 粒子开始颜色方差。</br>
         * Gets the particle start color variance.
         *
         * @return 粒子开始颜色方差。</br>
         * The particle start color variance.
         * @see #setStartColorVar(int)
         */
        public int getStartColorVar() {
            return startColorVar;
        }

        /**
         * 获取粒子开始大小。</br>
         * Gets the particle start size.
         *
         * @return 粒子开始大小。</br>
         * The particle start size.
         * @see #setStartParticleSize(float)
         */
        public float getStartParticleSize() {
            return startParticleSize;
        }

        /**
         * 获取粒子开始大小方差。</br>
         * Gets the particle start size variance.
         *
         * @return 粒子开始大小方差。</br>
         * The particle start size variance.
         * @see #setStartParticleSizeVar(float)
         */
        public float getStartParticleSizeVar() {
            return startParticleSizeVar;
        }

        /**
         * 获取粒子开始喷射。</br>
         * Gets the particle start emission.
         *
         * @return 粒子开始喷射。</br>
         * The particle start emission.
         * @see #setStartSpain(float)
         */
        public float getStartSpain() {
            return startSpain;
        }

        /**
         * 获取粒子开始喷射方差。</br>
         * Gets the particle start emission variance.
         *
         * @return 粒子开始喷射方差。</br>
         * The particle start emission variance.
         * @see #setStartSpainVar(float)
         */
        public float getStartSpainVar() {
            return startSpainVar;
        }

        /**
         * 获取切向加速度。</br>
         * Gets the tangential acceleration.
         *
         * @return 粒子切向加速度。</br>
         * The particle tangential acceleration.
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public float getTangentialAccel() {
            return tangentialAccel;
        }

        /**
         * 获取切向加速度方差。</br>
         * Gets the acceleration variance.
         *
         * @return 粒子切向加速度方差。</br>
         * The particle acceleration variance.
         * @see #setGravityLeapLike(PointF, float, float, float, float, float, float)
         */
        public float getTangentialAccelVar() {
            return tangentialAccelVar;
        }

        /**
         * 获得 是否开启速度画面朝向。 </br>
         * Gets whether to enable the speed and the frame direction.
         *
         * @return 是，开启；否，关闭。 </br>
         * If yes, enable it; if no, disable it.
         * @see #setGravity(PointF, float, float, float, float, float, float, boolean)
         */
        public boolean isRotationIsDir() {
            return rotationIsDir;
        }

        /**
         * 获得坐标系是否翻转。 </br>
         * Gets whether the coordinate system is reversed.
         *
         * @return 是，翻转；否，不翻转。 </br>
         * If yes, reverse it; if no, don't.
         */
        public boolean isYCoordFlipped() {
            return yCoordFlipped;
        }

        /**
         * The write order here is the byte layout of the config payload. Fields must be added,
         * removed or reordered only together with whatever reads it. What follows emitterType
         * depends on the emitter type.
         */
        protected byte[] marshall() {
            ParcelEx parcel = ParcelEx.obtain();
            try {
                parcel.writeInt(maxParticles);
                parcel.writeFloat(life);
                parcel.writeFloat(lifeVar);
                parcel.writeFloat(angle);
                parcel.writeFloat(angleVar);
                parcel.writeFloat(duration);
                parcel.writeInt(blendFunc);
                parcel.writeFloat(startParticleSize);
                parcel.writeFloat(startParticleSizeVar);
                parcel.writeFloat(endParticleSize);
                parcel.writeFloat(endParticleSizeVar);
                parcel.writeValue(sourcePositionVarList);
                // The Path is not serialised. Only its native pointer goes out, and 0 means no
                // path.
                parcel.writeLong(sourcePositionVarPath != null ? sourcePositionVarPath.nativePtr : 0);
                parcel.writeInt(sourcePositionVarPathSize.width);
                parcel.writeInt(sourcePositionVarPathSize.height);
                parcel.writeInt(startColor);
                parcel.writeInt(startColorVar);
                parcel.writeInt(endColor);
                parcel.writeInt(endColorVar);
                parcel.writeFloat(startSpain);
                parcel.writeFloat(startSpainVar);
                parcel.writeFloat(endSpain);
                parcel.writeFloat(endSpainVar);
                parcel.writeBoolean(yCoordFlipped);
                parcel.writeString(framePath);
                parcel.writeInt(emitterType);
                // Render mode and mask sit in this branch, so they are sent only for the two
                // gravity modes. Radius mode and unknown types omit them.
                if (emitterType == EMITTER_TYPE_GRAVITY
                        || emitterType == EMITTER_TYPE_GRAVITY_LEAP_LIKE) {
                    // Written as stored, with y already negated in gravity mode.
                    parcel.writeValue(gravity);
                    parcel.writeFloat(speedOrDistance);
                    parcel.writeFloat(speedOrDistanceVar);
                    parcel.writeFloat(radialAccel);
                    parcel.writeFloat(radialAccelVar);
                    parcel.writeFloat(tangentialAccel);
                    parcel.writeFloat(tangentialAccelVar);
                    parcel.writeBoolean(rotationIsDir);
                    parcel.writeInt(sourceRendingMode);
                    parcel.writeString(maskPath);
                    parcel.writeBoolean(maskAtlas);
                } else if (emitterType == EMITTER_TYPE_RADIUS) {
                    parcel.writeFloat(minRadius);
                    parcel.writeFloat(minRadiusVar);
                    parcel.writeFloat(maxRadius);
                    parcel.writeFloat(maxRadiusVar);
                    parcel.writeFloat(rotatePerSecond);
                    parcel.writeFloat(rotatePerSecondVar);
                }
                return parcel.marshall();
            } finally {
                // Recycled in finally after marshall has produced the bytes, and also when a write
                // throws.
                parcel.recycle();
            }
        }

        /**
         * 设置粒子发射器角度(单位：弧度)  该角度设置后, 粒子发射方向将按此改变。</br>
         * Sets the particle transmitter angle (unit: rad) , the direction of the
         * particle emission is changed when the angle is set.
         *
         * @param angle 粒子发射器角度取值范围[0 ~ 3.1415926]。  </br>
         *              The range of the angle of the particle transmitter is between 0
         *              and 3.1415926.
         * @return {@link Config}
         */
        public Config setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        /**
         * 设置粒子发射器角度方差是一个百分比，将完整的360°。</br>
         * Sets the particle transmitter angle variance, which is a percentage and
         * full 360°.
         *
         * @param angleVar 粒子发射器角度方差。取值范围 [0~1]。 </br>
         *                 The particle transmitter angle variance, which is between 0
         *                 and 1 percentage .
         * @return {@link Config}
         */
        public Config setAngleVar(float angleVar) {
            this.angleVar = angleVar;
            return this;
        }

        /**
         * 设置混合后的源像素乘以的常数因子。</br>
         * Sets the factor for multiplying the source pixels after being mixed.
         *
         * @param blendFunc 常数因子。参见BLEND_FUNC_NUM_ Income float取值范围 [0~7]。    </br>
         *                  The factor with the source pixels, which are mixed and then
         *                  multiplied. See more at
         *                  BLEND_FUNC_NUM_.Paramters of the float range is between 0
         *                  and 7.
         * @return {@link Config}
         */
        public Config setBlendFunc(int blendFunc) {
            this.blendFunc = blendFunc;
            return this;
        }

        /**
         * 设置 粒子系统运行的时间 。  单位：秒。</br>
         * Sets the running time of the particle system, measured in seconds.
         *
         * @param duration 粒子系统运行的时间。 -1 表示一直运行。   </br>
         *                 The running time of the particle system. -1 indicates that it
         *                 will run all the time.
         * @return {@link Config}
         */
        public Config setDuration(float duration) {
            this.duration = duration;
            return this;
        }

        /**
         * 设置粒子结束颜色。  注：粒子系统中，colorStart/gravity、startColorVar、endColor、
         * endColorVar被看成四个点 表示粒子颜色随时间变化过程中的 起始点、两个相同颜色值方差的点，结束点。</br>
         * Sets the particle end color. In the particle system, the colorStart/gravity,
         * startColorVar, endColor and endColorVar are four points, which indicates the
         * start point, two points with the same color value but the variance, and the
         * end point of the variation of the particle color with time.
         *
         * @param endColor 粒子结束颜色。 </br>
         *                 The particle end color.
         * @return {@link Config}
         */
        public Config setEndColor(int endColor) {
            this.endColor = endColor;
            return this;
        }

        /**
         * 设置粒子结束颜色方差。</br>
         * Sets the particle end color variance.
         *
         * @param endColorVar 粒子结束颜色方差。</br>
         *                    The particle end color variance.
         * @return {@link Config}
         */
        public Config setEndColorVar(int endColorVar) {
            this.endColorVar = endColorVar;
            return this;
        }

        /**
         * 设置粒子 结束大小。 </br>
         * Sets the particle end size.
         *
         * @param endParticleSize 粒子结束大小。    范围[0.001~0.5], 推荐值：0.05。       </br>
         *                        The particle end size, of which the range is between 0.001
         *                        and 0.5. Recommended value: 0.05.
         * @return {@link Config}
         * @see #START_SIZE_EQUAL_TO_END_SIZE
         */
        public Config setEndParticleSize(float endParticleSize) {
            this.endParticleSize = endParticleSize;
            return this;
        }

        /**
         * 设置粒子 结束大小的方差。 </br>
         * Sets the variance of the particle end size.
         *
         * @param endParticleSizeVar 粒子结束大小方差。 </br>
         *                           The variance of the particle end size.
         * @return {@link Config}
         */
        public Config setEndParticleSizeVar(float endParticleSizeVar) {
            this.endParticleSizeVar = endParticleSizeVar;
            return this;
        }

        /**
         * 设置放射范围  末端的角度（粒子发射方向，取值[0~3.1415926],单位：弧度）。
         * 如果发射的角度范围范围小于360度，则会以闭合曲线形式输出。</br>
         * Sets the size of the ending angle (particle emission direction, with the range
         * between 0 and 3.1415926, measured in radians) of the emission range. If the
         * emission angle range is smaller than 360 degrees, the output will be closed
         * curves.
         *
         * @param endSpain 放射范围  末端的角度（粒子发射方向，取值[0~3.1415926],单位：弧度）   </br>
         *                 The size of the ending angle (particle emission direction,
         *                 with the range between 0 and 3.1415926, measured in radians) of
         *                 the emission range
         * @return {@link Config}
         */
        public Config setEndSpain(float endSpain) {
            this.endSpain = endSpain;
            return this;
        }

        /**
         * 设置放射范围  末端的角度方差。  取值[0~1],单位：弧度。 </br>
         * Sets the variance of the ending angle of the emission range. Parameters of
         * the float range are between 0 and 1, measured in radians.
         *
         * @param endSpainVar 放射范围  末端的角度方差。  取值[0~1],单位：弧度。 </br>
         *                    The variance of the ending angle of the emission range.
         *                    Parameters of the float range are between 0 and 1, measured in
         *                    radians.
         * @return {@link Config}
         */
        public Config setEndSpainVar(float endSpainVar) {
            this.endSpainVar = endSpainVar;
            return this;
        }

        /**
         * 设置粒子序列帧路径，可用此设置粒子的动态或静态。</br>
         * Sets the particle sequence frame path, which can be used to set the dynamic or
         * static state of particles.
         *
         * @param framePath 粒子序列帧路径。</br>
         *                  The particle sequence frame path.
         * @return {@link Config}
         */
        public Config setFramePath(String framePath) {
            this.framePath = framePath;
            return this;
        }

        /**
         * 设置粒子重力模式的参数。</br>
         * Sets the parameters of particle gravity modes.
         *
         * @param gravity                重力引力 |gravityX,gravityY|.
         *                               Gravity attraction |gravityX,gravityY|.
         * @param speedOrDistance        粒子飞行模式如果为重力模式：速度 ｜speed|；如果为半径模式：最小半径｜minRadius|.</br>
         *                               The particle flight mode is speed |speed|, if it is
         *                               gravity mode, and the particle flight mode is the radius
         *                               |minRadius|, if it is radius mode.
         * @param speedOrDistanceVar     粒子飞行模式如果为重力模式：速度方差｜speedVar|；如果为半径模式：最小半径方差｜minRadiusVar|。 取值范围[0~1]</br>
         *                               The particle flight mode is speed variance |speedVar|, if it is
         *                               gravity mode, and the particle flight mode is the radius variance
         *                               |minRadiusVar|, if it is radius mode. The range is between 0 and 1.
         * @param radialAccel            粒子飞行模式如果为重力模式：粒子质点在圆周上运动的向心加速度｜radialAccel|；如果为半径模式：最大半径｜maxRadius|。
         *                               </br>
         *                               The particle flight mode is the gravity mode, if it is
         *                               the particle mass's centripetal acceleration |radialAccel| on
         *                               the circle, and the particle flight mode is the radius
         *                               |maxRadius| of the gravity mode if it is radius mode.
         * @param radialAccelVar         粒子飞行模式如果为重力模式：径向加速度方差是radialAccel|；如果为半径模式：最大半径方差｜maxRadiusVar｜。取值范围[0~1]。
         *                               </br>
         *                               The particle flight mode is the variance |radialAccel| of radial
         *                               acceleration, with the gravity mode, and then the gravity mode's
         *                               variance|maxRadiusVar| of the radial acceleration is the particle
         *                               flight mode if it is radius mode. The range is between 0 and 1.
         * @param tangentialAccel        粒子飞行模式如果为重力模式：粒子质点在圆周上运动的的切向加速度｜tangentialAccel｜；如果为半径模式：每秒旋转次数｜rotatePerSecond｜。
         *                               </br>
         *                               The particle flight mode is a tangential acceleration
         *                               |tangentialAccel| of particle mass's moving on the circumference,
         *                               and the particle flight mode is the rotation number |rotatePerSecond|
         *                               per second if it is gravity mode, and when it is radial mode.
         * @param tangentialAccelVar     粒子飞行模式如果为重力模式：粒子质点在圆周上运动的切向加速度方差｜tangentialAccelVar｜；如果为半径模式：每秒旋转方差｜rotatePerSecondVar｜。
         *                               取值范围[0~1]。</br>
         *                               The particle flight mode is the variance |tangentialAccelVar|
         *                               of particle mass's tangential acceleration on the circumference, and the particle flight mode is the rotation number variance
         *                               |rotatePerSecondVar| per second if it is gravity mode,
         *                               and when it is radial mode. The range is between 0 and 1.
         * @param rotationIsDir          开启速度画面朝向  {@link #isRotationIsDir()}   </br>
         *                               Whether to enable the speed and the frame direction
         * @return this
         */
        public Config setGravity(PointF gravity, float speedOrDistance,
                                 float speedOrDistanceVar, float radialAccel, float radialAccelVar,
                                 float tangentialAccel, float tangentialAccelVar,
                                 boolean rotationIsDir) {
            // Switching modes keeps the other mode's values in the object; marshall just stops
            // writing them.
            this.emitterType = EMITTER_TYPE_GRAVITY;
            // The y component is negated on the way in, so (0, 9.8) is stored as (0, -9.8);
            // setGravityLeapLike stores y unchanged. gravity must not be null.
            this.gravity.set(gravity.x, -gravity.y);
            this.speedOrDistance = speedOrDistance;
            this.speedOrDistanceVar = speedOrDistanceVar;
            this.radialAccel = radialAccel;
            this.radialAccelVar = radialAccelVar;
            this.tangentialAccel = tangentialAccel;
            this.tangentialAccelVar = tangentialAccelVar;
            this.rotationIsDir = rotationIsDir;
            return this;
        }

        /**
         * 设置粒子重力跳跃模式的参数。</br>
         * Sets the parameters of particle gravity leap modes.
         *
         * @param gravity            重力引力 |gravityX,gravityY|.</br>
         *                           Gravity attraction
         * @param speedOrDistance    粒子飞行模式如果为重力模式：速度 ｜speed|；如果为半径模式：最小半径｜minRadius｜；。如果为跳跃模式：半径 ｜radius｜ 。</br>
         *                           The particle flight mode is speed |speed|, if it is
         *                           gravity mode, and the particle flight mode is the radius
         *                           |minRadius|, if it is radius mode; if it is the leap mode,
         *                           the particle flight mode is the radius |radius|.
         * @param speedOrDistanceVar 粒子飞行模式如果为重力模式：速度方差｜speedVar｜；如果为半径模式：最小半径方差｜minRadiusVar｜；
         *                           如果为跳跃模式：半径方差 ｜radiusVar｜。取值范围[0~1]</br>
         *                           The particle flight mode is the velocity variance |speedVar|
         *                           in gravity mode, and the particle flight mode is the radial
         *                           variance |minRadiusVar| in radial mode. If leap mode, the
         *                           particle flight mode is the variance |radiusVar| of best
         *                           radial. The range is between 0 and 1.
         * @return {@link Config}
         */
        public Config setGravityLeapLike(PointF gravity, float speedOrDistance, float speedOrDistanceVar) {
            // Sets the radial and tangential accelerations and their variances to zero.
            return setGravityLeapLike(gravity, speedOrDistance, speedOrDistanceVar, 0, 0, 0, 0);
        }

        /**
         * 设置粒子重力跳跃模式的参数。</br>
         * Sets the parameters of particle gravity leap modes.
         *
         * @param gravity            重力引力 |gravityX,gravityY| (当前为底部中心模式)  角度在数轴的270°这边。
         *                           小于270°得原点在轴的左边，即 -1， 0  大于270°得原点在轴的右边，即 0， -1.
         *                           Gravity attraction (at the present time, it is in the bottom center mode),
         *                           with the angles being on the 270° side of the number axis; being smaller
         *                           than 270°, the original point is -1 and 0 on the left side of the axis; and
         *                           being greater than 270°, the original point is 0 and -1 on the right side
         *                           of the axis,.
         * @param speedOrDistance    粒子飞行模式如果为重力模式：速度｜speed｜；如果为半径模式：最小半径｜minRadius｜；
         *                           如果为跳跃模式：半径｜radius｜ 。  </br>
         *                           The particle flight mode is speed |speed|, if it is
         *                           gravity mode, and the particle flight mode is the radius
         *                           |minRadius|, if it is radius mode; if it is the leap mode,
         *                           the particle flight mode is the radius |radius|.
         * @param speedOrDistanceVar 粒子飞行模式如果为重力模式：速度方差｜speedVar｜；如果为半径模式：最小半径方差｜minRadiusVar｜；
         *                           如果为跳跃模式：径向加速度方差｜radialAccelVar｜。取值范围[0~1]</br>
         *                           The particle flight mode is the velocity variance |speedVar|
         *                           in gravity mode, and the particle flight mode is the radial
         *                           variance |minRadiusVar| in radial mode; If leap mode, the
         *                           particle flight mode is the best radial acceleration variance |radialAccelVar|.
         *                           The range is between 0 and 1.
         * @param radialAccel        粒子飞行模式如果为重力模式：粒子质点在圆周上运动的向心加速度｜radialAccel｜
         *                           ；如果为半径模式：最大半径｜maxRadius｜；如果为跳跃模式：径向加速度｜radialAccel｜
         *                           。</br>
         *                           The particle flight mode is the centripetal acceleration
         *                           |radialAccel| of particle mass's motion in the circle if it
         *                           is gravity mode, the particle flight mode is the maximum
         *                           radius |maxRadius| if it is radial mode and the particle
         *                           flight mode is the radial acceleration |radialAccel| if it
         *                           is jump mode.
         * @param radialAccelVar     粒子飞行模式如果为重力模式：径向加速度方差｜radialAccelVar｜；
         *                           如果为半径模式：最大半径方差｜maxRadiusVar｜；如果为跳跃模式：径向加速度方差 ｜radialAccelVar｜
         *                           。取值范围[0~1]</br>
         *                           The particle flight mode is the radial acceleration variance
         *                           |radialAccelVar| in gravity mode, when the particle flight
         *                           mode is the maximum radius variance |maxRadiusVar| in radial
         *                           mode, and when the particle flight mode is the var
         *                           |radialAccelVar| in leap mode. The range is between 0 and 1.
         * @param tangentialAccel    粒子飞行模式如果为重力模式：粒子质点在圆周上运动的切向加速度｜tangentialAccel｜；
         *                           如果为半径模式：每秒旋转次数｜rotatePerSecond｜；
         *                           如果为跳跃模式：切向加速度｜tangentialAccel｜。 </br>
         *                           The particle flight mode is the tangential acceleration
         *                           |tangentialAccel| of particle mass's motion in the circle, when
         *                           the particle flight mode is the rotating number per second
         *                           |rotatePerSecond| in radial mode, and when the particle flight
         *                           mode is the tangential variance |tangentialAccel| in leap mode.
         * @param tangentialAccelVar 粒子飞行模式如果为重力模式：粒子质点在圆周上运动的切向加速度方差｜tangentialAccelVar｜；
         *                           如果为半径模式：每秒旋转方差｜rotatePerSecondVar｜；如果为跳跃模式：切向加速度方差｜tangentialAccelVar｜。
         *                           取值范围[0~1]</br>
         *                           The particle flight mode is the tangential variance |tangentialAccelVar|
         *                           of particle mass's motion in the circle, when the
         *                           particle flight mode is the rotating number variance
         *                           |rotatePerSecondVar| per second in radial mode, and
         *                           when the particle flight mode is the tangential
         *                           variance |tangentialAccelVar| in leap mode. The range is between 0 and 1.
         * @return {@link Config}
         */
        public Config setGravityLeapLike(PointF gravity, float speedOrDistance,
                                         float speedOrDistanceVar, float radialAccel, float radialAccelVar,
                                         float tangentialAccel, float tangentialAccelVar) {
            // Unlike setGravity, this leaves rotationIsDir alone. A value left from an earlier
            // setGravity is still marshalled in this mode.
            this.emitterType = EMITTER_TYPE_GRAVITY_LEAP_LIKE;
            this.gravity.set(gravity.x, gravity.y);
            this.speedOrDistance = speedOrDistance;
            this.speedOrDistanceVar = speedOrDistanceVar;
            this.radialAccel = radialAccel;
            this.radialAccelVar = radialAccelVar;
            this.tangentialAccel = tangentialAccel;
            this.tangentialAccelVar = tangentialAccelVar;
            return this;
        }

        /**
         * 设置粒子的存活时间长度。  单位：秒</br>
         * Sets the particle survival time length, which is measured in seconds.
         *
         * @param life life 粒子的存活时间长度。取值范围[0.1~10]</br>
         *             The particle survival time length, of which the range is
         *             between 0.1 and 10.
         * @return {@link Config}
         */
        public Config setLife(float life) {
            this.life = life;
            return this;
        }

        /**
         * 设置粒子的存活时间长度方差。 单位：秒</br>
         * Sets the variance in the particle survival time length, which is measured in
         * seconds.
         *
         * @param lifeVar lifeVar 粒子的存活时间长度方差。 范围[0 ~ Life]</br>
         *                The variance in the particle survival time length, of which
         *                the range is between [0 and Life].
         * @return {@link Config}
         */
        public Config setLifeVar(float lifeVar) {
            this.lifeVar = lifeVar;
            return this;
        }

        /**
         * 设置粒子总个数。</br>
         * Sets the maximum number of particles.
         *
         * @param maxParticles 粒子总个数。范围[0～5000]</br>
         *                     The maximum number of particles, of which the range is between
         *                     0 and 5000.
         * @return {@link Config}
         */
        public Config setMaxParticles(int maxParticles) {
            this.maxParticles = maxParticles;
            return this;
        }

        /**
         * 设置粒子半径模式的参数。</br>
         * Sets the parameters of particle radius modes.
         *
         * @param minRadius       最小半径单位：像素 |minRadius| 。</br>
         *                        The minimum radius is measured in pixels.
         * @param minRadiusVar    最小半径方差单位：像素 |minRadiusVar| 。</br>
         *                        The minimum radial variance is measured in pixels.
         * @param maxRadius       最大半径单位：像素 |maxRadius| 。</br>
         *                        The maximum radial variance is measured in pixels.
         * @param maxRadiusVar    最大半径方差单位：像素  |maxRadiusVar|。</br>
         *                        The maximum radial variance is measured in pixels.
         * @param rotatePerSecond 每秒旋转次数     单位：度   |rotatePerSecond| 。 </br>
         *                        The rotating number per second is measured in degrees.
         * @param rotatePerSecondVar 每秒旋转方差 单位：度   |rotatePerSecondVar|。 取值范围[0~1]</br>
         *                           The variance in the rotating number per second is measured in
         *                           degrees. The range is between 0 and 1.
         * @return {@link Config}
         */
        public Config setRadius(float minRadius, float minRadiusVar,
                                float maxRadius, float maxRadiusVar, float rotatePerSecond,
                                float rotatePerSecondVar) {
            // In radius mode the gravity-branch fields, including render mode and mask, are no
            // longer marshalled.
            this.emitterType = EMITTER_TYPE_RADIUS;
            this.minRadius = minRadius;
            this.minRadiusVar = minRadiusVar;
            this.maxRadius = maxRadius;
            this.maxRadiusVar = maxRadiusVar;
            this.rotatePerSecond = rotatePerSecond;
            this.rotatePerSecondVar = rotatePerSecondVar;
            return this;
        }

        /**
         * 设置发射器位置方差。 设置后，粒子发射器的位置会有微小偏移。</br>
         * The position of the particle transmitter is slightly offset after being set
         * with the transmitter position variance.
         *
         * @param sourcePositionVar 发射器位置方差 中心点为0，0。</br>
         *                          The central point of the transmitter position variance is 0 and 0.
         * @return {@link Config}
         */
        public Config setSourcePositionVar(PointF sourcePositionVar) {
            // Replaces whatever list was set with a single copied point, so later edits to the
            // argument do not affect the config. sourcePositionVar must not be null.
            this.sourcePositionVarList.clear();
            this.sourcePositionVarList.add(new PointF(sourcePositionVar.x, sourcePositionVar.y));
            return this;
        }

        /**
         * 设置 发射路径列表     设置后，粒子发射会根据列表点连续调整发射器位置及角度。</br>
         * After the configuration is done, emission continuously adjusts the emitter
         * positions and angles according to the list points.
         *
         * @param sourcePositionVarList 发射路径列表     设置后，粒子发射会根据列表点连续调整发射器位置及角度。</br>
         *                              The emission path list.
         * @return {@link Config}
         */
        public Config setSourcePositionVarList(List<PointF> sourcePositionVarList) {
            // Copies the list, so later adds or removes on the caller's list do not reach the
            // config; the points themselves are shared. A null list throws.
            this.sourcePositionVarList = new ArrayList<PointF>(sourcePositionVarList);
            return this;
        }

        /**
         * 设置发射路径  设置后，发射器将以这个Path的边缘为发射点。</br>
         * The emission path is set. After the configuration is done, the transmitter will use
         * the edge of the path as the emission point.
         *
         * @param sourcePositionVarPath     Path  发射路径。</br>
         *                                  The emission path.
         * @param sourcePositionVarPathW Path的宽度。</br>
         *                               The path width.
         * @param sourcePositionVarPathH 路径的高度。</br>
         *                               The path height.
         * @return {@link Config}
         */
        public Config setSourcePositionVarPath(Path sourcePositionVarPath,
                                               int sourcePositionVarPathW, int sourcePositionVarPathH) {
            // Kept by reference; its native pointer is read when marshall runs, not here.
            this.sourcePositionVarPath = sourcePositionVarPath;
            this.sourcePositionVarPathSize.width = sourcePositionVarPathW;
            this.sourcePositionVarPathSize.height = sourcePositionVarPathH;
            return this;
        }

        /**
         * 设置粒子渲染模式。   此项设置，能调整粒子渲染的方式 ，如果粒子有使用纹理图集，
         * 则可选用纹理图集模式 ，若粒子缩放时，需用到裁剪，则可选用clip模式（优化）。</br>
         * After this configuration is done, rendering particles can be adjusted. If particles
         * use a texture atlas, you can select the ATLAS mode . To cut the particles when
         * zooming, select the optimized clip mode.
         *
         * @param sourceRendingMode 粒子渲染模式。</br>
         *                          The mode in which particles are rendered.
         * @return {@link Config}
         */
        public Config setSourceRendingMode(int sourceRendingMode) {
            this.sourceRendingMode = sourceRendingMode;
            return this;
        }

        /**
         * 设置 粒子开始颜色。  注：粒子系统中，colorStart/gravity、startColorVar、endColor、endColorVar
         * 被看成四个点 表示粒子颜色随时间变化过程中的 起始点、两个相同颜色值方差的点，结束点。</br>
         * Sets the particle start color.In the particle system, the points: startColor/
         * gravity,startColorVar, endColor, and endColorVar, are four points to indicate
         * the start point,two points with the same color variance, and the end point of
         * the particle color in changes with time.
         *
         * @param startColor 粒子开始颜色。 </br>
         *                   The particle start color.
         * @return {@link Config}
         */
        public Config setStartColor(int startColor) {
            this.startColor = startColor;
            return this;
        }

        /**
         * 设置 粒子开始颜色方差。</br>
         * Sets the particle color variance.
         *
         * @param startColorVar 粒子开始颜色方差。</br>
         *                      The particle start color variance.
         * @return {@link Config}
         */
        public Config setStartColorVar(int startColorVar) {
            this.startColorVar = startColorVar;
            return this;
        }

        /**
         * 设置 粒子初始大小。</br>
         * Sets the particle start size.
         *
         * @param startParticleSize 粒子初始大小。 范围[0.001~0.5] 推荐值：0.05</br>
         *                          The particle start size, of which the range is between 0.001 and
         *                          0.5. Recommended value: 0.05.
         * @return {@link Config}
         */
        public Config setStartParticleSize(float startParticleSize) {
            this.startParticleSize = startParticleSize;
            return this;
        }

        /**
         * 设置粒子初始大小的方差。</br>
         * Sets the variance in the particle start size.
         *
         * @param startParticleSizeVar 粒子初始大小方差。</br>
         *                             The variance in the particle start size.
         * @return {@link Config}
         */
        public Config setStartParticleSizeVar(float startParticleSizeVar) {
            this.startParticleSizeVar = startParticleSizeVar;
            return this;
        }

        /**
         * 设置 喷射的范围（粒子发射方向，取值[0~3.1415926],单位：弧度） 。
         * 如果发射的角度范围范围小于360度，则会以闭合曲线形式输出。</br>
         * Sets the range of the emission, which is measured in radians, emission angles of
         * 0 to 3.1415926.
         *
         * @param startSpain 粒子初始喷射范围大小。</br>
         *                   The particle start emission range.
         * @return {@link Config}
         */
        public Config setStartSpain(float startSpain) {
            this.startSpain = startSpain;
            return this;
        }

        /**
         * 设置 粒子初始喷射方差。  取值[0~1],单位：弧度      。</br>
         * Sets the stating emission variance of particles. The parameters of the float
         * range are between 0 and 1, measured in radians.
         *
         * @param startSpainVar 粒子初始喷射方差。</br>
         *                      The particle start emission variance.
         * @return {@link Config}
         */
        public Config setStartSpainVar(float startSpainVar) {
            this.startSpainVar = startSpainVar;
            return this;
        }

        /**
         * 设置坐标Y轴是否翻转   **此处不需动态设置**。</br>
         * Whether to reverse the coordinates of the Y axis ** is not necessary.
         *
         * @param yCoordFlipped 坐标Y轴是否翻转</br>
         *                      Whether to reverse the coordinates of the Y axis.
         * @return {@link Config}
         */
        public Config setYCoordFlipped(boolean yCoordFlipped) {
            this.yCoordFlipped = yCoordFlipped;
            return this;
        }

    }
}

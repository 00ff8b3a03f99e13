/*
 * Holds the style, layout, timing and animation settings of one on-screen text label and turns
 * them into a cached LabelObject for rendering. getLabelObject pushes every setting onto that
 * object and fits its timeline, in milliseconds, inside the caller's range. It then calls anim(),
 * which rebuilds the filter list from the stored animations; setAnimation also calls anim(), so
 * changes reach an existing label at once. refreshSize, getSize, refreshFontSize and registered
 * read that cached label, and before getLabelObject has run they return the input rect, null,
 * false and null. Items are duplicated with copy() and moved across processes by writeToParcel and
 * the Parcel constructor, which must read fields in the order they are written.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.model.IAnimationSet;
import com.alvaza.utils.internal.AnimHelper;
import com.alvaza.utils.internal.BroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字幕/贴字EX
 */
public class CaptionItem implements Parcelable, IAnimationSet<CaptionItem> {
    /**
     * Format version written after VER_TAG; the Parcel constructor reads each optional header
     * field only when the version is at or above the one that carries it.
     */
    private static final int VER = 3;
    /**
     * Marker string written first into the parcel; when the reader finds any other string it
     * treats the data as having no header and rewinds.
     */
    private static final String VER_TAG = "210916CaptionItem";

    private String textContent; // 要显示的文字内容
    private String hintContent;
    private int textColor;
    private float fontSize; //文字大小

    private String fontFile;//字体文件路径

    // 显示区域
    private final RectF showRect = new RectF(0, 0, 1, 1);

    private int alignmentHor; // 水平对齐方式，0居左 1居中 2居右
    private int alignmentVer; // 垂直对齐方式，0居上 1居中 2居下
    private int vertical; // 是否为竖排

    // 边框
    private boolean outline;
    private float outlineWidth;
    private int outlineColor;

    // 背景色
    private int backgroundColor;

    // 阴影
    private boolean shadow;
    private int shadowColor;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private float shadowAlpha = 1f;// 示例：0.1f透明度为10%,100%为完全不透明，0为完全透明。
    /**
     * Held by reference, so items made with copy() share it; setTextColor and refreshEffect
     * rewrite its normal color list in place.
     */
    private EffectConfig effectConfig;//文字效果

    // 文字透明度
    private float alpha = 1f;// 示例：0.1f透明度为10%,100%为完全不透明，0为完全透明。

    // 文字角度（0-360度）
    private int angle;

    /**
     * 粗体
     */
    private boolean bold;
    /**
     * 斜体
     */
    private boolean italic;
    /**
     * 下划线
     */
    private boolean underline;

    // ktv 高亮部分的颜色
    private int ktvColor = Color.BLUE;
    // ktv 背景圈圈颜色
    private int ktvOutlineColor;
    // ktv 背景阴影颜色
    private int ktvShadowColor;

    /**
     * setAnimation only accepts types 1 and 2, so this map holds at most two entries;
     * existsAnimation just tests it for emptiness.
     */
    private final HashMap<Integer, SimpleAnimation> animationHashMap = new HashMap<>();

    /**
     * Seconds, added to the caller's start offset when getLabelObject sets the timeline.
     */
    private float startTime;// 开始时间
    private float duration;// 持续时间，0为无效。

    /**
     * Rebuilt by anim() on every label refresh and never parcelled; getFilterList hands out a
     * copy.
     */
    private final transient List<VisualM.FilterParameters> mFilterList = new ArrayList<>();
    private boolean mPreprocessingEnabled;
    private boolean mMask;
    private float mLineSpacing;
    private float mWordKerning;// 设置字符的间距

    public CaptionItem() {
    }

    protected CaptionItem(Parcel in) {
        // Remembered so the read position can be rewound when no header is present.
        int start = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {// 读版本
            int ver = in.readInt();
            // Header fields are read in the order writeToParcel writes them: the preprocessing
            // byte, then the mask byte, then a reserved int.
            if (ver >= 3) {
                mPreprocessingEnabled = in.readByte() == 1;
            }
            if (ver >= 2) {
                final byte flag = in.readByte();
                mMask = flag != 0;
            }
            if (ver >= 1) {
                // Reserved int, read and discarded so the reads after it stay aligned.
                in.readInt();
            }
        } else {
            // 如果没有写 自定义信息，则需要重置该读取，否则会出现读取字段不一致问题
            in.setDataPosition(start);// 重置
        }
        // From here on, the order must match writeToParcel field for field; a single mismatch
        // shifts every later value.
        shadowAlpha = in.readFloat();
        mLineSpacing = in.readFloat();
        mWordKerning = in.readFloat();
        effectConfig = (EffectConfig) in.readSerializable();
        // Fills the existing final map instead of replacing it.
        in.readMap(animationHashMap, getClass().getClassLoader());
        textContent = in.readString();
        hintContent = in.readString();
        textColor = in.readInt();
        fontSize = in.readFloat();
        fontFile = in.readString();
        // setShowRect copies the values into the item's own rect and ignores null.
        setShowRect(in.readParcelable(RectF.class.getClassLoader()));
        alignmentHor = in.readInt();
        alignmentVer = in.readInt();
        vertical = in.readInt();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        shadow = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowRadius = in.readFloat();
        shadowDistance = in.readFloat();
        shadowAngle = in.readFloat();
        alpha = in.readFloat();
        angle = in.readInt();
        outline = in.readByte() != 0;
        outlineWidth = in.readFloat();
        outlineColor = in.readInt();
        backgroundColor = in.readInt();
        ktvColor = in.readInt();
        ktvOutlineColor = in.readInt();
        ktvShadowColor = in.readInt();
        startTime = in.readFloat();
        duration = in.readFloat();
    }

    /**
     * Built lazily by getLabelObject; it is transient and not parcelled, so copies and unparcelled
     * items start without one.
     */
    private transient LabelObject mLabelObject;

    /**
     * start and duration are the caller's offset and length in seconds. A new label is built only
     * when none exists or resetRelayout is true. Only then does isReset size it to contentRect and
     * set fontSize to the shorter side: a 300x120 rect gives fontSize 120. Later calls without
     * resetRelayout ignore isReset and contentRect.
     */
    public LabelObject getLabelObject(float start, float duration,
                                      RectF contentRect, boolean isReset, boolean resetRelayout) {
        if (mLabelObject == null || resetRelayout) {
            mLabelObject = new LabelObject();
            if (isReset) {
                int width = (int) contentRect.width();
                int height = (int) contentRect.height();
                fontSize = Math.min(width, height);
                mLabelObject.setDimensions(width, height);
            }
        }
        // The label alpha is the inverse percentage of alpha: alpha 1 gives 0, alpha 0.5 gives 50
        // and alpha 0 gives 100.
        mLabelObject.setFont(fontFile, italic, bold, underline)
                .setLabelBackground(backgroundColor)
                .setTextColor(textColor)
                .setTextDirection(vertical)
                .setTextSize(fontSize)
                .setAlpha((int) ((1 - alpha) * 100));
        if (shadow) {
            // The shadow ARGB takes its alpha byte from shadowAlpha and its RGB from shadowColor.
            // shadowAlpha 0.5 gives (int) 127.5 = 127, which is 0x7F in the top byte. shadowAngle
            // is multiplied by 360, so 0.25 becomes 90.
            mLabelObject.setShadowLayer(
                    ((int) (255 * shadowAlpha) << 24) | (shadowColor & 0xFFFFFF),
                    shadowRadius,
                    shadowDistance,
                    shadowAngle * 360
            );
        } else {
            // Zeroed values turn the shadow off on a reused label.
            mLabelObject.setShadowLayer(0, 0, 0, 0);
        }
        if (outline) {
            // The outline's alpha byte comes from the text alpha and only the RGB bits of
            // outlineColor are kept; alpha 1 gives 0xFF.
            mLabelObject.setOutlineLayer((((int) (255 * alpha)) << 24) | (0xFFFFFF & outlineColor), outlineWidth);
        } else {
            mLabelObject.setOutlineLayer(0, 0);
        }
        mLabelObject.setTextAlignment(alignmentHor, alignmentVer);
        mLabelObject.setEffectConfig(effectConfig);
        // Null or empty textContent falls back to hintContent.
        mLabelObject.setText(TextUtils.isEmpty(textContent) ? hintContent : textContent);
        // Without a positive own duration, the label runs to the caller's duration; otherwise it
        // ends at startTime + start + duration. Example: start 2, caller duration 10, startTime 1
        // and own duration 3 give an end of 6 s. The range is then 3000 to min(6000, 10000) = 6000
        // ms.
        float timelineEnd = this.duration <= 0 ? duration : startTime + start + this.duration;
        // 这里按时间线长度 与 timelineTo 取小
        int timelineTo = Math.min(s2ms(timelineEnd), s2ms(duration));
        mLabelObject.setTimelineRange(s2ms(startTime + start), timelineTo);
        mLabelObject.setLineSpacing(getLineSpacing());
        mLabelObject.setWordKerning(getWordKerning());
        mLabelObject.enableMask(isMask());
        mLabelObject.enablePreprocessing(isPreprocessingEnabled());
        // Must come after setTimelineRange, because anim() lays out the animation filters over the
        // label's timeline length.
        anim();
        return mLabelObject;
    }

    /**
     * 文本框新的位置大小
     *
     * @param showRect             原始位置大小
     * @param fixVideoWH           修复位置大小的基准尺寸，比如是长边还是短边
     * @param outputWidth,outputHeight 当前用途视频的尺寸
     * @return 返回新的文字showrect
     */
    public RectF refreshSize(RectF showRect, float fixVideoWH, int outputWidth,
                             int outputHeight) {
        // Rewrites right and bottom of the passed rect from the rendered label size and returns
        // that same instance. Example: label width 200, fixVideoWH 1080, outputWidth 1080 and a
        // stored rect width of 0.5 give w = 200 * 1080 / 1080 / 0.5 = 400. A result of 0 or less
        // leaves that edge untouched.
        if (mLabelObject != null) {
            float w = mLabelObject.getWidth() * fixVideoWH / outputWidth / this.showRect.width();
            float h = mLabelObject.getHeight() * fixVideoWH / outputHeight / this.showRect.height();
            if (w > 0) {
                showRect.right = showRect.left + w;
            }
            if (h > 0) {
                showRect.bottom = showRect.top + h;
            }
            return showRect;
        }
        return showRect;
    }


    /**
     * 明确返回文本框的真实像素大小
     *
     * @param fixVideoWH           修复位置大小的基准尺寸，比如是长边还是短边
     * @param outputWidth,outputHeight 当前用途视频的尺寸
     * @return 文本框的宽高，未生成文本框时为null
     */
    public float[] getSize(float fixVideoWH, int outputWidth,
                           int outputHeight) {
        // Null until getLabelObject has built the label.
        if (mLabelObject != null) {
            // Label pixels are scaled by fixVideoWH over the output size: width 200, fixVideoWH
            // 720 and outputWidth 1440 give 100.
            float w = mLabelObject.getWidth() * fixVideoWH / outputWidth;
            float h = mLabelObject.getHeight() * fixVideoWH / outputHeight;
            return new float[]{w, h};
        }
        return null;
    }

    /**
     * 注册广播
     *
     * @param receiver 要注册的
     * @return 广播的action，要取消注册广播，需要调用unRegistered
     */
    public String registered(BroadcastReceiver receiver) {
        // Returns null when the receiver is null or no label has been built yet.
        if (receiver != null) {
            if (mLabelObject != null) {
                // Removing the receiver first keeps a repeated call from registering it twice.
                unRegistered(receiver);
                // The action is derived from the current label object and returned so the caller
                // can pass the same receiver to unRegistered later.
                String action = LabelStatusUpdatedIntent.createAction(mLabelObject);
                BroadcastManager.getInstance().registerReceiver(receiver, new IntentFilter(action));
                return action;
            }
        }
        return null;
    }

    /**
     * 取消注册贴字的广播
     *
     * @param receiver 是registered注册过的
     */
    public void unRegistered(BroadcastReceiver receiver) {
        BroadcastManager.getInstance().unregisterReceiver(receiver);
    }

    /**
     * 刷新字体大小
     *
     * @return 是否有变更
     */
    public boolean refreshFontSize() {
        // Adopts the size the label actually rendered at, but only when it is positive; otherwise,
        // or when no label exists, nothing changes and false is returned.
        if (mLabelObject != null) {
            float v = mLabelObject.getRenderTextSize();
            if (v > 0.f) {
                fontSize = v;
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes the ktv colors as a KokConfig and the animation filters to the cached label; does
     * nothing before getLabelObject has built one.
     */
    private void anim() {
        if (mLabelObject == null)
            return;

        mLabelObject.setKokConfig(new LabelObject.KokConfig(ktvColor, ktvOutlineColor, ktvShadowColor));

        // Cleared every time so removed animations do not linger; the label receives an empty list
        // when no animation is set.
        mFilterList.clear();
        if (existsAnimation()) {
            // Animations are laid out over the label's visible span in milliseconds, timeline end
            // minus timeline start.
            AnimHelper.anim2FilterList(mFilterList, this, mLabelObject.getTimelineTo() - mLabelObject.getTimelineFrom(), true);
        }

        mLabelObject.setFilterType(mFilterList);
    }

    public CaptionItem setAnimation(int type, int id, float period, float bpm, boolean beat) {
        // Only types 1 and 2 are handled; any other type changes nothing and skips the refresh.
        if (type == 1 || type == 2) {
            // An id of 0 or less removes the animation of that type.
            if (id <= 0) {
                animationHashMap.remove(type);
            } else {
                // A negative period without beat is ignored and leaves any existing animation of
                // that type in place.
                if (period >= 0 || beat)
                    animationHashMap.put(type, new SimpleAnimation(id, period, bpm, beat));
            }
            // Refreshes the cached label's filters immediately, if one exists.
            anim();
        }
        return this;
    }


    @Override
    public CaptionItem setAnimation(int type, int id, float period) {
        // Plain overload: bpm 0 and no beat sync.
        return setAnimation(type, id, period, 0f, false);
    }

    @Override
    public CaptionItem setAnimation(int type, IAnimation animation, float period) {
        // The beat flag is taken from the animation's isKok value.
        return setAnimation(type, animation.getId(), period, 0f, animation.isKok());
    }

    @Override
    public CaptionItem setAnimationList(List<AnimationObject> mAnimationList) {
        return this;
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return animationHashMap.get(type);
    }

    @Override
    public boolean existsAnimation() {
        return animationHashMap.size() > 0;
    }

    /**
     * 复制字幕设置(内容、颜色字体属性、显示区域、透明度、时间线、动画、特效...)
     *
     * @return 新的字幕对象
     */
    public CaptionItem copy() {
        // The new item gets its own values, but not the cached label or filter list, so it needs
        // its own getLabelObject call before rendering.
        CaptionItem newObj = new CaptionItem();
        newObj.setTextContent(this.textContent);
        newObj.setHintContent(this.hintContent);
        newObj.setTextColor(this.textColor);
        newObj.setFontSize(this.fontSize);
        newObj.setFontFile(this.fontFile);
        // setShowRect copies the values, so the two items never share a RectF.
        newObj.setShowRect(this.showRect);
        newObj.setAlignment(this.alignmentHor, this.alignmentVer);
        newObj.setVertical(this.vertical);
        newObj.setBold(this.bold);
        newObj.setItalic(this.italic);
        newObj.setUnderline(this.underline);
        // This setter also forces shadow on, so the next line restores the real flag; keep this
        // order.
        newObj.setShadow(this.shadowColor, this.shadowRadius,
                this.shadowDistance, this.shadowAngle);
        newObj.setShadow(this.shadow);
        newObj.setShadowAlpha(this.shadowAlpha);
        newObj.setAlpha(this.alpha);
        newObj.setAngle(this.angle);
        newObj.setOutline(this.outline);
        newObj.setOutlineWidth(this.outlineWidth);
        newObj.setOutlineColor(this.outlineColor);
        newObj.setBackgroundColor(this.backgroundColor);
        newObj.setKtvColor(this.ktvColor);
        newObj.setKtvOutlineColor(this.ktvOutlineColor);
        newObj.setKtvShadowColor(this.ktvShadowColor);
        newObj.setStartTime(this.startTime);
        newObj.setDuration(this.duration);
        if (animationHashMap.size() > 0) {
            for (Map.Entry<Integer, SimpleAnimation> entry : animationHashMap.entrySet()) {
                // Each animation is duplicated through SimpleAnimation.copy() instead of sharing
                // the map values.
                newObj.animationHashMap.put(entry.getKey(), entry.getValue().copy());
            }
        }
        // The config is shared by reference. Setting it also overwrites the text color set above
        // with its first normal color, if it has one.
        newObj.setEffectConfig(this.effectConfig);
        newObj.setLineSpacing(mLineSpacing);
        newObj.setWordKerning(mWordKerning);
        newObj.setMask(mMask);
        newObj.setPreprocessingEnabled(mPreprocessingEnabled);

        return newObj;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setHintContent(String hintContent) {
        this.hintContent = hintContent;
    }

    public void setTextColor(int textColor) {
        // With an effect config, the new color replaces the first entry of its normal color list
        // and keeps that entry's factor. If the list is empty, the color becomes its only entry,
        // with factor 1.
        this.textColor = textColor;
        if (effectConfig != null) {
            List<LabelObject.EffectColor> effectColor = new ArrayList<>();
            List<LabelObject.EffectColor> colorList = effectConfig.normal.colors;
            if (colorList != null && colorList.size() > 0) {
                effectColor.addAll(colorList);
                effectColor.set(0, new EffectColor(textColor, colorList.get(0).factor));
                // The list is rebuilt in place rather than replaced, since copy() lets several
                // items share this config.
                effectConfig.normal.colors.clear();
            } else {
                effectColor.add(new EffectColor(textColor, 1f));
            }
            effectConfig.normal.colors.addAll(effectColor);
        }
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public void setShowRect(RectF showRect) {
        // Values are copied into the item's own rect, so later changes to the argument do not
        // affect this item.
        if (showRect != null)
            this.showRect.set(showRect);
    }

    public void setAlignment(int alignmentHor, int alignmentVer) {
        // Values outside 0..2 are ignored and the previous alignment is kept.
        if (alignmentHor >= 0 && alignmentHor < 3)
            this.alignmentHor = alignmentHor;
        if (alignmentVer >= 0 && alignmentVer < 3)
            this.alignmentVer = alignmentVer;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /**
     * Setting any shadow parameters also turns the shadow on.
     */
    public void setShadow(int color, float shadowRadius, float shadowDistance, float shadowAngle) {
        this.shadow = true;
        this.shadowColor = color;
        this.shadowRadius = shadowRadius;
        this.shadowDistance = shadowDistance;
        this.shadowAngle = shadowAngle;
    }

    public void setShadowAlpha(float shadowAlpha) {
        // Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        this.shadowAlpha = Math.max(Math.min(shadowAlpha, 1), 0);
    }

    public void setAlpha(float alpha) {
        // Same 0..1 clamp as shadowAlpha; getLabelObject turns it into a 0..100 label alpha.
        this.alpha = Math.max(Math.min(alpha, 1), 0);
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
        // Only the upper bound is enforced: values above 1 become 1, and negative values are
        // stored as given.
        if (outlineWidth > 1) this.outlineWidth = 1;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setKtvColor(int ktvColor) {
        this.ktvColor = ktvColor;
    }

    public void setKtvOutlineColor(int ktvOutlineColor) {
        this.ktvOutlineColor = ktvOutlineColor;
    }

    public void setKtvShadowColor(int ktvShadowColor) {
        this.ktvShadowColor = ktvShadowColor;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setEffectConfig(EffectConfig effectConfig) {
        this.effectConfig = effectConfig;
        //根据渐变颜色第一个 更新字体颜色
        if (effectConfig != null) {
            // The text color follows the first normal color, so setting a config can change what
            // getTextColor returns.
            List<LabelObject.EffectColor> colorList = effectConfig.normal.colors;
            if (colorList != null && colorList.size() > 0) {
                textColor = colorList.get(0).color;
            }
        }
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.mLineSpacing = lineSpacing;
    }

    /**
     * 刷新特效配置
     */
    public void refreshEffect() {
        // Writes the plain style fields back into the effect config: the text color, the shadow,
        // and the outline color and width. Shadow and outline are written only when their flags
        // are on, so turning them off leaves the config's existing layers as they are. Without a
        // config, nothing happens.
        if (effectConfig != null) {
            //刷新更新渐变颜色第一个 字体颜色
            List<LabelObject.EffectColor> effectColor = new ArrayList<>();
            List<LabelObject.EffectColor> colorList = effectConfig.normal.colors;
            if (colorList != null && colorList.size() > 0) {
                effectColor.addAll(colorList);
                effectColor.set(0, new EffectColor(textColor, colorList.get(0).factor));
                effectConfig.normal.colors.clear();
            } else {
                effectColor.add(new EffectColor(textColor, 1f));
            }
            // Gradient stays on only when more than one color remains; a single text color turns
            // it off.
            effectConfig.normal.setGradient(effectColor.size() > 1);
            effectConfig.normal.colors.addAll(effectColor);

            //刷新阴影
            if (shadow) {
                // The shadow color is wrapped in a separate config that carries the same radius,
                // distance and angle.
                EffectConfig config = new EffectConfig(shadowColor);
                config.setShadowLayer(shadowRadius, shadowDistance, shadowAngle);
                effectConfig.setShadowLayer(shadowRadius, shadowDistance, shadowAngle, config);
            }

            //刷新描边
            if (outline) {
                List<LabelObject.EffectColorConfig> configs = new ArrayList<>();
                // The first outline entry is replaced by a single-color one that keeps the old
                // first color's factor, and the other entries are kept. With no entries, a new one
                // is added with factor 0.1.
                if (effectConfig.outlines.size() > 0) {
                    configs.addAll(effectConfig.outlines);
                    EffectColorConfig configOutline = new EffectColorConfig();
                    configOutline.setGradient(false);
                    configOutline.outlineWidth = outlineWidth;
                    configOutline.colors.add(new EffectColor(outlineColor, effectConfig.outlines.get(0).colors.get(0).factor));
                    configs.set(0, configOutline);
                    effectConfig.outlines.clear();
                } else {
                    EffectColorConfig configOutline = new EffectColorConfig();
                    configOutline.outlineWidth = outlineWidth;
                    configOutline.setGradient(false);
                    configOutline.colors.add(new EffectColor(outlineColor, 0.1f));
                    configs.add(configOutline);
                }
                effectConfig.outlines.addAll(configs);
            }
        }
    }

    public float getWordKerning() {
        return mWordKerning;
    }

    public void setWordKerning(float wordKerning) {
        this.mWordKerning = wordKerning;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getHintContent() {
        return hintContent;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getFontFile() {
        return fontFile;
    }

    /**
     * Returns a copy so callers cannot change the stored rect.
     */
    public RectF getShowRect() {
        return new RectF(showRect);
    }

    public int getAlignmentHor() {
        return alignmentHor;
    }

    public int getAlignmentVer() {
        return alignmentVer;
    }

    public int getVertical() {
        return vertical;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isShadow() {
        return shadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isOutline() {
        return outline;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getKtvColor() {
        return ktvColor;
    }

    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    public int getKtvShadowColor() {
        return ktvShadowColor;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * Copy of the filters built by the last anim() call.
     */
    public ArrayList<VisualM.FilterParameters> getFilterList() {
        return new ArrayList<>(mFilterList);
    }

    /**
     * 字幕mask通道支持
     */
    public void setMask(boolean mask) {
        mMask = mask;
    }

    public boolean isMask() {
        return mMask;
    }

    public boolean isPreprocessingEnabled() {
        return mPreprocessingEnabled;
    }

    /**
     * 是否启用预处理
     *
     * @param preprocessingEnabled 视频预处理
     */
    public void setPreprocessingEnabled(boolean preprocessingEnabled) {
        this.mPreprocessingEnabled = preprocessingEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header: tag, version, preprocessing flag, mask flag and a reserved 0, read in this order
        // by the Parcel constructor when the tag matches.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);// 版本号
        dest.writeByte((byte) (mPreprocessingEnabled ? 1 : 0));
        dest.writeByte((byte) (mMask ? 1 : 0));
        dest.writeInt(0);// 保留的占位字段，读取时跳过
        // Inserting or reordering a field here without the same change in the constructor
        // misaligns every later read.
        dest.writeFloat(shadowAlpha);
        dest.writeFloat(mLineSpacing);
        dest.writeFloat(mWordKerning);
        dest.writeSerializable(effectConfig);
        dest.writeMap(animationHashMap);
        dest.writeString(textContent);
        dest.writeString(hintContent);
        dest.writeInt(textColor);
        dest.writeFloat(fontSize);
        dest.writeString(fontFile);
        dest.writeParcelable(showRect, flags);
        dest.writeInt(alignmentHor);
        dest.writeInt(alignmentVer);
        dest.writeInt(vertical);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeByte((byte) (shadow ? 1 : 0));
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowRadius);
        dest.writeFloat(shadowDistance);
        dest.writeFloat(shadowAngle);
        dest.writeFloat(alpha);
        dest.writeInt(angle);
        dest.writeByte((byte) (outline ? 1 : 0));
        dest.writeFloat(outlineWidth);
        dest.writeInt(outlineColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(ktvColor);
        dest.writeInt(ktvOutlineColor);
        dest.writeInt(ktvShadowColor);
        dest.writeFloat(startTime);
        dest.writeFloat(duration);
    }

    public static final Creator<CaptionItem> CREATOR = new Creator<CaptionItem>() {
        @Override
        public CaptionItem createFromParcel(Parcel in) {
            return new CaptionItem(in);
        }

        @Override
        public CaptionItem[] newArray(int size) {
            return new CaptionItem[size];
        }
    };

    /**
     * Seconds to milliseconds, truncated toward zero: 2.5 gives 2500 and 0.0005 gives 0.
     */
    private static int s2ms(float s) {
        return (int) (1000 * s);
    }

}

/*
 * Builds a blur or pixelate region over part of the timeline: the SEO is timed from zero to the
 * span length inside its own MGroup, and createBlendVisualM places a BlendVisualM over the
 * absolute span using that group as its source. recycle releases the group, the SEO and the blend
 * object.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.SEOUtils;

/**
 * 马赛克的
 */
public class ExtMosaic {

	private ExtMosaic() {
	}

	private transient SEO mSEO;
	private transient MGroup mMGroup;
	private int lineFrom;
	private int lineTo;
	private float value = 0.5f;
	private DewatermarkObject.Type mType;
	private BlendVisualM blendVisualM;

	public ExtMosaic(SEO seo, int lineFrom, int lineTo, DewatermarkObject.Type mType, float value) {
		this();
		mSEO = seo;
		// The SEO is timed relative to its group; e.g. lineFrom 2000 and lineTo 5000 give 0 to
		// 3000, while the blend object is placed at 2000 to 5000.
		mSEO.setTimelineRange(0, lineTo - lineFrom);
		mMGroup = new MGroup(mSEO);
		this.lineFrom = lineFrom;
		this.lineTo = lineTo;
		this.value = value;
		this.mType = mType;
	}

	public SEO getSEO() {
		return mSEO;
	}

	public void fastRefresh(int lineIn, BaseVirtual.Size showSize, RectF showRectF) {
		SEOUtils.fastRefresh(mSEO, lineIn, showSize, showRectF);
	}


	public BlendVisualM getBlendVisualM() {
		return blendVisualM;
	}

	public BlendVisualM createBlendVisualM() {
		// Any type other than blur selects the pixelate filter; value becomes the filter's default
		// strength.
		final int filterId = DewatermarkObject.Type.blur == mType ? VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR : VisualFilterConfig.FILTER_ID_PIXELATE;
		VisualFilterConfig config = new VisualFilterConfig(filterId);
		config.setDefaultValue(value);
		blendVisualM = new BlendVisualM(4, mMGroup);
		blendVisualM.setTimelineRange(lineFrom, lineTo);
		blendVisualM.setBlendSourceFilterType(config.getId(), config.build());
		return blendVisualM;
	}

	@Override
	public String toString() {
		return "ExtMosaic{" +
				"hash=" + hashCode() +
				", mMGroup=" + mMGroup +
				", lineFrom=" + lineFrom +
				", lineTo=" + lineTo +
				", value="+value +
				'}';
	}

	public void recycle() {
		if (mMGroup != null) {
			mMGroup.clear();
			mMGroup = null;
		}
		if (mSEO != null) {
			mSEO.recycle();
		}
		if (blendVisualM != null) {
			blendVisualM.recycle();
			blendVisualM = null;
		}
	}

}

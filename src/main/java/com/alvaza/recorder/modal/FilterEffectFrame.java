/*
 * Builds preview frames that apply visual filters, either from one filter config or from a content
 * id with filter parameters. The override of setFilterConfig returns this type so factory and
 * callers can chain calls without casting.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.List;

public class FilterEffectFrame extends Frame {

	/**
	 * create the filter effect for VisualFilterConfig
	 */
	public static FilterEffectFrame create(VisualFilterConfig config,
			RecorderPreviewUtil previewUtil) {
		// An AnimationEffects made with 0 carries no content of its own; the filter comes from the
		// config set next.
		AnimationEffects ae = new AnimationEffects(0);
		FilterEffectFrame avbae = new FilterEffectFrame(ae, previewUtil);
		avbae.setFilterConfig(config);
		return avbae;
	}

	public static FilterEffectFrame create(int content, VisualM.FilterParameters parameters,
			RecorderPreviewUtil previewUtil) {
		AnimationEffects ae = new AnimationEffects(content,
				parameters);
		return new FilterEffectFrame(ae, previewUtil);
	}

	protected FilterEffectFrame(VisualM anim, RecorderPreviewUtil previewUtil) {
		super(anim, previewUtil);
	}

	@Override
	public FilterEffectFrame setFilterConfig(List<VisualFilterConfig> configs) {
		return (FilterEffectFrame) super.setFilterConfig(configs);
	}
}

package com.pelvovik.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewPositionListener;

/**
 * Spaces out the buttons of each third-level edit menu by setting only their left margins. Every
 * button ID used here must sit directly in a LinearLayout, or the LayoutParams cast throws
 * ClassCastException.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {

	/**
	 * The first button gets padding[1] as its left margin and every later one gets padding[0]. The
	 * other three margins are always set to 0, so any margins from the layout XML are overwritten.
	 */
	public void menu3Text(boolean isBatchEdit) {
		int[] padding = getPadding(12);

		LinearLayout.LayoutParams layoutParams;

		// Both branches must leave layoutParams holding btn_text_unified_setting's params, because
		// the shared setLayoutParams call after the if/else applies whatever that variable holds.
		if (isBatchEdit) {
			// btn_new_text_add
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_text_add).getLayoutParams();
			// Changing the params object alone does not re-run layout. Calling setLayoutParams
			// after each change makes the view request a new layout.
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_new_text_add).setLayoutParams(layoutParams);

			// The batch-edit button is only shown when isBatchEdit is true. It gets its margin
			// only in that branch, since a GONE child takes no space in a LinearLayout.
			$(R.id.btn_text_batch_edit).setVisibility(View.VISIBLE);

			// btn_text_batch_edit
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_batch_edit).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_text_batch_edit).setLayoutParams(layoutParams);

			// btn_text_unified_setting
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_unified_setting).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
		} else {
			// btn_new_text_add
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_text_add).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_new_text_add).setLayoutParams(layoutParams);

			$(R.id.btn_text_batch_edit).setVisibility(View.GONE);

			// btn_text_unified_setting
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_unified_setting).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
		}

		// Applies the unified-setting margin prepared in either branch above.
		$(R.id.btn_text_unified_setting).setLayoutParams(layoutParams);

		// btn_text_style
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_style).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_style).setLayoutParams(layoutParams);

		// btn_text_copy
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_copy).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_copy).setLayoutParams(layoutParams);

		// btn_text_split
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_split).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_split).setLayoutParams(layoutParams);

		// btn_text_color
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_color).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_color).setLayoutParams(layoutParams);

		// btn_text_to_speech
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_to_speech).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_to_speech).setLayoutParams(layoutParams);

		// btn_text_flower
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_flower).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_flower).setLayoutParams(layoutParams);

		// btn_text_binding
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_binding).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_binding).setLayoutParams(layoutParams);

		// btn_text_track
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_track).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_track).setLayoutParams(layoutParams);

		// btn_text_align
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_align).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_align).setLayoutParams(layoutParams);

		// btn_text_delete
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_delete).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_delete).setLayoutParams(layoutParams);

		// btn_text_anim
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_anim).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_anim).setLayoutParams(layoutParams);
	}

	/**
	 * Uses getPadding(8) and is the only method here that is private with no parameters. Only
	 * btn_sticker_add takes padding[1].
	 */
	private void menu3Sticker() {
		int[] padding = getPadding(8);

		LinearLayout.LayoutParams layoutParams;

		// btn_sticker_add
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_add).getLayoutParams();
		layoutParams.setMargins(padding[1], 0, 0, 0);
		$(R.id.btn_sticker_add).setLayoutParams(layoutParams);

		// btn_sticker_edit
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_edit).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_edit).setLayoutParams(layoutParams);

		// btn_sticker_copy
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_copy).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_copy).setLayoutParams(layoutParams);

		// btn_sticker_alpha
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_alpha).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_alpha).setLayoutParams(layoutParams);

		// btn_sticker_delete
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_delete).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_delete).setLayoutParams(layoutParams);

		// btn_sticker_split
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_split).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_split).setLayoutParams(layoutParams);

		// btn_sticker_anim
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_anim).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_anim).setLayoutParams(layoutParams);

		// btn_sticker_volume
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_volume).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_volume).setLayoutParams(layoutParams);

		// btn_sticker_mirror
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_mirror).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_mirror).setLayoutParams(layoutParams);

		// btn_sticker_track
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_track).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_track).setLayoutParams(layoutParams);
	}

	/**
	 * The argument to getPadding follows the number of visible buttons. It is 10 when the
	 * planted-point button is shown and 9 when it is hidden.
	 */
	public void menu3Audio(boolean isPlantedPoint) {
		int[] padding;
		// Visibility is set before the padding is chosen, so the button row and the padding count
		// always agree.
		if (isPlantedPoint) {
			$(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
			padding = getPadding(10);
		} else {
			$(R.id.btn_audio_planted_point).setVisibility(View.GONE);
			padding = getPadding(9);
		}

		LinearLayout.LayoutParams layoutParams;
		// btn_audio_volume
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_volume).getLayoutParams();
		layoutParams.setMargins(padding[1], 0, 0, 0);
		$(R.id.btn_audio_volume).setLayoutParams(layoutParams);

		// btn_audio_dilute
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_dilute).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_dilute).setLayoutParams(layoutParams);

		// btn_audio_split
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_split).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_split).setLayoutParams(layoutParams);

		// btn_audio_planted_point
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_planted_point).getLayoutParams();
		// This margin is also set when the button is GONE. It has no effect until the button is
		// shown again.
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_planted_point).setLayoutParams(layoutParams);

		// btn_audio_delete
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_delete).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_delete).setLayoutParams(layoutParams);

		// btn_audio_equalizer
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_equalizer).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_equalizer).setLayoutParams(layoutParams);

		// btn_audio_noise
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_noise).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_noise).setLayoutParams(layoutParams);

		// btn_audio_change
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_change).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_change).setLayoutParams(layoutParams);

		// btn_audio_speed
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_speed).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_speed).setLayoutParams(layoutParams);

		// btn_audio_copy
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_copy).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_copy).setLayoutParams(layoutParams);

	}

	/**
	 * Always shows btn_add3, btn_copy3 and btn_delete3. btn_edit3, btn_split3 and btn_track are
	 * optional.
	 */
	private void menu3DelAndCopy(boolean isShowEdit, boolean isShowSplit, boolean isShowTrack) {

		// This is the base count of visible buttons: add, edit, copy and delete, or three without
		// edit.
		int count = isShowEdit ? 4 : 3;
		// Adds one for each optional button that is visible. For example, with edit and split but
		// no track the count is 4 + 1 = 5, with all three it is 6, and with none of them it is 3.
		int[] padding = getPadding((isShowSplit && isShowTrack) ? count + 2 : (isShowSplit || isShowTrack ? count + 1 : count));

		LinearLayout.LayoutParams layoutParams;

		if (isShowEdit) {
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_add3).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_add3).setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_edit3).setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_copy3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_copy3).setLayoutParams(layoutParams);
		} else {
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_add3).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_add3).setLayoutParams(layoutParams);

			// btn_edit3 is only hidden here. The true branch above does not set it to VISIBLE.
			$(R.id.btn_edit3).setVisibility(View.GONE);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_copy3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_copy3).setLayoutParams(layoutParams);
		}

		if (isShowSplit) {
			$(R.id.btn_split3).setVisibility(View.VISIBLE);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_split3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_split3).setLayoutParams(layoutParams);
		} else {
			// Hidden split and track buttons keep their old margins. This does not matter while
			// they are GONE.
			$(R.id.btn_split3).setVisibility(View.GONE);
		}

		// btn_delete3 always gets padding[0] because btn_add3 is always the first button.
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_delete3).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_delete3).setLayoutParams(layoutParams);

		if (isShowTrack) {
			$(R.id.btn_track).setVisibility(View.VISIBLE);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_track).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_track).setLayoutParams(layoutParams);
		} else {
			$(R.id.btn_track).setVisibility(View.GONE);
		}
	}

}

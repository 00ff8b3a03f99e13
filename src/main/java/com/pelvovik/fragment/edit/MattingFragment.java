/*
 * Offers two keying actions on one media object, a person cutout and its reverse selection, and
 * keeps both buttons' labels and selected state in line with that object's segment value. The
 * target comes from the attached host. In picture-in-picture mode it is the media of the
 * CollageInfo passed to setPip; otherwise it is the first media of the host's current scene. Each
 * action first records an undo step through the host's parameter handler, then runs the keying or
 * the reverse helper. The reverse path redraws the buttons only when its callback reports success.
 * setPip and setILoading feed the picture-in-picture path and the reverse helper, which read those
 * fields when a button is pressed.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.helper.SegmentReverseHelper;
import com.alvaza.models.MediaObject;

/**
 * 智能抠像：画中画抠像、视频抠像
 */
public class MattingFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; it supplies the parameter handler, the current scene and
     * the confirm callback.
     */
    private VideoHandlerListener mListener;
    /**
     * Picture-in-picture item set by setPip; it is read only when the edit mode is MODE_PIP.
     */
    private CollageInfo mCollageInfo;
    /**
     * Loading indicator handed to SegmentReverseHelper during a reverse selection.
     */
    private ILoading mILoading;

    private TextView btnPerson, btnReverse;

    public static MattingFragment newInstance() {
        return new MattingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException on attach.
        mListener = (VideoHandlerListener) context;
    }


    public void setILoading(ILoading iLoading) {
        this.mILoading = iLoading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets use a separate layout, and both layouts must hold every id that initView looks
        // up.
        if (SdkEntry.getSdkService().getUIConfig().isPad())
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_matting, container, false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_matting, container, false);
        initView();
        return mRoot;
    }

    private void initView() {
        ((TextView) $(R.id.tvTitle)).setText(getResources().getString(R.string.edit_menu_intelligent_matting));
        $(R.id.btnSure).setOnClickListener(v -> mListener.onSure(false));
        btnPerson = (TextView) $(R.id.btn_segment_person);
        btnReverse = (TextView) $(R.id.btn_segment_reverse);
        // The person button clears the reverse highlight and runs keying, then lets
        // refreshSegement set both buttons from the resulting segment value instead of selecting
        // itself here.
        btnPerson.setOnClickListener(v -> {
            btnReverse.setSelected(false);
            onSegmentPerson();
            refreshSegement();
        });
        // The reverse button is highlighted at once, before the reverse completes; segment resets
        // both buttons from the callback when it succeeds.
        btnReverse.setOnClickListener(v -> {
            btnPerson.setSelected(false);
            btnReverse.setSelected(true);
            onSegmentReverse();
        });
    }

    /**
     * 智能抠像，抠像人物
     */
    public void onSegmentPerson() {
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) { //画中画抠像
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            if (mediaObject != null) {
                // The undo step is saved before keying so it holds the state from before the
                // change; the draft is saved after keying.
                mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_segment_person), EditStaticCode.MODE_PIP);
                AnalyzerManager.getInstance().keyingSegment(mContext, mediaObject);
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
            }

        } else {//视频抠像
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_segment_person), EditStaticCode.MODE_SPINDLE);
            // In the other mode only the first media of the current scene is keyed, and no draft
            // save follows here.
            AnalyzerManager.getInstance().keyingSegment(mContext, mListener.getCurrentScene().getAllMedia().get(0));
        }
    }

    //智能抠像，反选
    public void onSegmentReverse() {
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) { //画中画抠像
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            if (mediaObject != null) {
                mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_segment_reverse), EditStaticCode.MODE_PIP);
                // The callback redraws the buttons and saves the draft only when success is true;
                // on failure the step saved above stays and the buttons keep their earlier state.
                SegmentReverseHelper.reverse(mediaObject, mListener, mILoading, success -> {
                    if (success) {
                        segment((VideoOb) mediaObject.getTag());
                        mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
                    }
                });
            }

        } else {//视频抠像
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_segment_reverse), EditStaticCode.MODE_SPINDLE);
            MediaObject object = mListener.getCurrentScene().getAllMedia().get(0);
            SegmentReverseHelper.reverse(object, mListener, mILoading, success -> {
                if (success) {
                    segment((VideoOb) object.getTag());
                }
            });
        }
    }


    /**
     * Re-reads the segment value of whichever media the current mode targets; any other edit mode
     * leaves the buttons untouched.
     */
    private void refreshSegement() {
        int editMode = mListener.getParamHandler().getEditMode();
        if (editMode == EditStaticCode.MODE_SPINDLE) {
            // Requires the current scene to hold at least one media item.
            segment((VideoOb) mListener.getCurrentScene().getAllMedia().get(0).getTag());
        } else if (editMode == EditStaticCode.MODE_PIP) {
            if (mCollageInfo != null) {
                segment((VideoOb) mCollageInfo.getMediaObject().getTag());
            }
        }
    }

    /**
     * Maps the media's segment value to button state. A value of 1 marks person keying active and
     * swaps its label to the undo text, 2 does the same for reverse, and any other value or a null
     * tag resets both buttons to unselected with their normal labels.
     */
    private void segment(VideoOb vob) {
        String textPerson, textReverse;
        if (vob != null) {
            if (vob.getSegment() == 1) {
                textPerson = getString(R.string.edit_menu_segment_person_un);
                textReverse = getString(R.string.edit_menu_segment_reverse);
                btnPerson.setSelected(true);
                btnReverse.setSelected(false);
            } else if (vob.getSegment() == 2) {
                textPerson = getString(R.string.edit_menu_segment_person);
                textReverse = getString(R.string.edit_menu_segment_reverse_un);
                btnPerson.setSelected(false);
                btnReverse.setSelected(true);
            } else {
                textPerson = getString(R.string.edit_menu_segment_person);
                textReverse = getString(R.string.edit_menu_segment_reverse);
                btnPerson.setSelected(false);
                btnReverse.setSelected(false);
            }
        } else {
            textPerson = getString(R.string.edit_menu_segment_person);
            textReverse = getString(R.string.edit_menu_segment_reverse);
            btnPerson.setSelected(false);
            btnReverse.setSelected(false);
        }
        btnPerson.setText(textPerson);
        btnReverse.setText(textReverse);
    }

    public void setPip(CollageInfo pip) {
        this.mCollageInfo = pip;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel is shown again, the buttons are rebuilt from the current media's
        // segment value.
        if (!hidden) {
            refreshSegement();
        }
    }

    @Override
    public int onBackPressed() {
        // Back acts like the confirm button and calls onSure(false).
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void switchScene() {
    }
}

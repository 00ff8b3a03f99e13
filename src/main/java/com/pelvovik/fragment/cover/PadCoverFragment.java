/*
 * Hosts cover selection for a stored draft. onAttach reads the draft id, aspect ratio and current
 * MediaCoverInfo from the arguments. onViewCreated then loads the draft's scenes through
 * DraftManager and places a PadCoverRootFragment in fragmentParent, relaying its CoverCallback
 * events to the callback set with setCoverCallback. Activity results close the loop: an album pick
 * opens EditPictureActivity at the same aspect ratio, and its result path is passed to the root
 * fragment through setCoverPath.
 */
package com.pelvovik.fragment.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class PadCoverFragment extends BaseFragment {
    private PadCoverRootFragment mCoverRootFragment;
    /**
     * Argument key for the aspect ratio.
     */
    private static final String ASP = "asp";
    /**
     * Aspect ratio used by the root fragment and the picture editor. It defaults to 1, and a
     * non-positive value from the arguments is reset to 1 in onViewCreated.
     */
    private float mAsp = 1;
    private MediaCoverInfo mCoverInfo;
    private CoverCallback mCoverCallback;
    private MediaCoverInfo info;

    /**
     * Set to -1 when the arguments lack the id, but it stays 0 when the fragment has no arguments
     * at all, as with the no-argument newInstance.
     */
    private int draftId;

    public static PadCoverFragment newInstance() {
        return new PadCoverFragment();
    }

    public static PadCoverFragment newInstance(int draftId, float asp, MediaCoverInfo info) {
        PadCoverFragment padCoverFragment = new PadCoverFragment();
        Bundle argument = new Bundle();
        argument.putInt("intent_extra_short_id", draftId);
        argument.putFloat(ASP, asp);
        argument.putParcelable("extra_cover", info);
        padCoverFragment.setArguments(argument);
        return padCoverFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHideFragment = false;
        Bundle argument = getArguments();
        if (argument != null) {
            draftId = argument.getInt("intent_extra_short_id", -1);
            info = argument.getParcelable("extra_cover");
            mAsp = argument.getFloat(ASP, mAsp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_pad_cover, container, false);
        return mRoot;
    }


    /**
     * Replaces whatever child sits in res. commitAllowingStateLoss lets this run even after state
     * is saved, at the cost that the change can be lost on restore.
     */
    protected void changeFragment(int res, Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(res, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a draft id, a stored draft, or any scenes, the view gets no title, no Sure
        // button and no child fragment.
        if (draftId == -1) {
            return;
        }
        // This local info, the stored draft, hides the field. this.info, the cover from the
        // arguments, is the one used further down.
        ShortVideoInfoImp info = DraftManager.getInstance().queryOne(draftId);
        if (info == null) {
            return;
        }
        // The list is cleared first, so a second onViewCreated on the same instance lists each
        // scene once.
        mScenes.clear();
        mScenes.addAll(info.getSceneList());
        if (mScenes.size() <= 0) {
            return;
        }
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setText(R.string.vemultitrack_select_cover);
        $(R.id.btnSure).setOnClickListener(v -> onSure());

        mCoverInfo = new MediaCoverInfo();
        mCoverInfo.setData(this.info);
        // A non-positive ratio falls back to 1 here, before the root fragment and later edit
        // requests use it.
        if (mAsp <= 0) {
            mAsp = 1;
        }

        mCoverRootFragment = PadCoverRootFragment.newInstance();
        mCoverRootFragment.initData(mScenes, this.info, mAsp, info);
        // Relays the root fragment's cover events to the callback from setCoverCallback, which
        // must be set before any event fires.
        mCoverRootFragment.setCoverCallback(new CoverCallback() {
            @Override
            public void onEditPhoto(String path) {
                mCoverCallback.onEditPhoto(path);
            }

            @Override
            public void onAddPhoto() {
                mCoverCallback.onAddPhoto();
            }

            @Override
            public void onSure(MediaCoverInfo mediaCoverInfo) {
                mCoverCallback.onSure(mediaCoverInfo);
            }
        });

        changeFragment(R.id.fragmentParent, mCoverRootFragment);
    }

    /**
     * Scenes of the draft, filled in onViewCreated and passed to the root fragment.
     */
    private final List<Scene> mScenes = new ArrayList<>();


    /**
     * Does nothing until onViewCreated has created the root fragment; setCoverPath behaves the
     * same way.
     */
    public void onSure() {
        if (mCoverRootFragment != null) {
            mCoverRootFragment.onSure();
        }
    }

    public void setCoverPath(String cover) {
        if (mCoverRootFragment != null) {
            mCoverRootFragment.setCropPhoto(cover);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop result carries a picture path, which is handed to the root fragment. An album
        // result opens EditPictureActivity on the first chosen picture at the current aspect
        // ratio, requesting its result under CODE_FOR_COVER_CROP, which the first branch handles.
        if (requestCode == EditStaticCode.CODE_FOR_COVER_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    setCoverPath(data.getStringExtra("picture_path"));
                }
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_COVER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> strings = data.getStringArrayListExtra("album_result");
                    if (strings != null && strings.size() > 0) {
                        EditPictureActivity.newInstance(mContext, strings.get(0), mAsp, getString(R.string.cover), 1,true, EditStaticCode.CODE_FOR_COVER_CROP);
                    }
                }
            }
        }
    }

    public void setCoverCallback(CoverCallback coverCallback) {
        mCoverCallback = coverCallback;
    }

}

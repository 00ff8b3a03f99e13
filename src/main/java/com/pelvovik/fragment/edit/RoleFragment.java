/*
 * Lets the user choose whether an effect applies to the primary media or to one of the collage
 * (picture-in-picture) items shown at the current preview position. The list holds the first media
 * of the current scene, followed by each collage whose time span strictly contains the position.
 * Thumbnails come from a saved file or from the thumbnail cache. Picking an entry sets the
 * effect's apply range and PIP media and asks the host to refresh the effect. Any position update
 * while the fragment is running closes the screen.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

public class RoleFragment extends BaseFragment implements PreviewPositionListener {
    private VideoHandlerListener mListener;
    private RoleAdapter mRoleAdapter;
    /**
     * The effect being edited, set through setEffectInfo. While it is null, clicks do nothing and
     * the mask stays visible.
     */
    private EffectInfo mEffectInfo;
    private View mMask;

    public static RoleFragment newInstance() {
        return new RoleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_role, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_role, container, false);
        }
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_role);

        // Registering makes onGetPosition fire. onDestroy unregisters it.
        if (mListener != null) {
            mListener.registerPositionListener(this);
        }

        initView();
        return mRoot;
    }

    private void initView() {
        RecyclerView rvRole = (RecyclerView) $(R.id.rv_role);
        mMask = $(R.id.mask);
        Context context = getContext();
        if (context == null) {
            return;
        }
        rvRole.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mRoleAdapter = new RoleAdapter(Glide.with(this));
        // An item with id 0 sets apply range 1. Any other id is matched against the collage ids:
        // on a match, the tag takes the collage id and the effect takes the collage's media. If no
        // collage matches, the range stays 0 with no PIP media and no refresh is requested.
        mRoleAdapter.setOnItemClickListener((OnItemClickListener<CoverInfo>) (position, item) -> {
            if (mEffectInfo == null || item == null) {
                return;
            }

            mEffectInfo.setPIPMediaobject(null);
            if (item.getId() == 0) {
                mEffectInfo.setApplyRange(1);
                mListener.onChangeEffectFilter();
            } else {
                mEffectInfo.setApplyRange(0);

                ArrayList<CollageInfo> collageList = mListener.getParamHandler().getCollageList();
                if (collageList != null && collageList.size() > 0) {
                    for (CollageInfo collageInfo : collageList) {
                        if (collageInfo.getId() == item.getId()) {
                            EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
                            if (tag == null) {
                                tag = new EffectsTag();
                                mEffectInfo.setTag(tag);
                            }
                            tag.setPipId(collageInfo.getId());
                            mEffectInfo.setPIPMediaobject(collageInfo.getMediaObject());
                            mListener.onChangeEffectFilter();
                            break;
                        }
                    }
                }
            }
        });
        rvRole.setAdapter(mRoleAdapter);
        // Clears the selection: range 0, no PIP media, and no item checked.
        $(R.id.btn_role).setOnClickListener(v ->{
            if (mEffectInfo == null) {
                return;
            }
            mEffectInfo.setApplyRange(0);
            mEffectInfo.setPIPMediaobject(null);
            mListener.onChangeEffectFilter();
            mRoleAdapter.setChecked(-1);
        });
        loadVideo();
    }

    /**
     * Adapter index 0 is the primary entry, and the visible collages follow in list order, so a
     * collage's checked index is its count among visible collages plus one.
     */
    private void loadVideo() {
        int currentPosition = mListener.getCurrentPosition();

        ArrayList<CoverInfo> mList = new ArrayList<>();
        // Assumes the current scene holds at least one media.
        MediaObject mediaObject = mListener.getCurrentScene().getAllMedia().get(0);

        mList.add(new CoverInfo(getCoverPath(mediaObject, false), getString(R.string.primary_medias)));


        ArrayList<CollageInfo> collageList = mListener.getParamHandler().getCollageList();
        if (collageList != null && collageList.size() > 0) {
            for (CollageInfo collageInfo : collageList) {
                // The bounds are strict, so a collage that starts or ends exactly at the position
                // is left out. The selection loop below uses the inverse of this test to stay
                // aligned.
                if (collageInfo.getStart() < currentPosition && collageInfo.getEnd() > currentPosition) {
                    CoverInfo info = new CoverInfo(getCoverPath(collageInfo.getMediaObject(), true), getString(R.string.edit_menu_pip));
                    info.setId(collageInfo.getId());
                    mList.add(info);
                }
            }
        }
        mRoleAdapter.addAdd(mList);

        // The mask shows when there is no effect or when the position, converted with ms2s, lies
        // outside the effect's time span.
        if (mEffectInfo == null) {
            mMask.setVisibility(View.VISIBLE);
        } else {
            if (mEffectInfo.getStartTime() <= Utils.ms2s(currentPosition) && mEffectInfo.getEndTime() >= Utils.ms2s(currentPosition)) {
                mMask.setVisibility(View.GONE);
            } else {
                mMask.setVisibility(View.VISIBLE);
            }

            if (mEffectInfo.getApplyRange() == 0) {
                MediaObject pipMediaobject = mEffectInfo.getPIPMediaobject();
                if (pipMediaobject != null) {
                    if (collageList != null && collageList.size() > 0) {
                        // shown counts the visible collages before the match. Example: if collage
                        // A is hidden and B and C are visible, an effect on C reaches C with shown
                        // at 1, so setChecked(2) is called.
                        int shown = 0;
                        for (int i = 0; i < collageList.size(); i++) {
                            CollageInfo info = collageList.get(i);
                            if (info.getStart() >= currentPosition || info.getEnd() <= currentPosition) {
                                continue;
                            }
                            // A tag is matched by pip id. Without a tag, the match falls back to
                            // comparing media object ids.
                            EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
                            if (tag == null) {
                                if (pipMediaobject.getId() == info.getMediaObject().getId()) {
                                    mRoleAdapter.setChecked(shown + 1);
                                    break;
                                }
                            } else {
                                if (tag.getPipId() == info.getId()) {
                                    mRoleAdapter.setChecked(shown + 1);
                                    break;
                                }
                            }
                            shown++;
                        }
                    }
                }
            } else {
                // Any apply range other than 0 checks the primary entry.
                mRoleAdapter.setChecked(0);
            }
        }
    }

    /**
     * The thumbnail file path comes from the media path. If the file is missing, cached thumbnails
     * are scanned from start in steps until the media duration, and the first one found is saved.
     * Default offsets are 100, 1100, 2100 ms and so on. For PIP, the step is 1000 × PIP_WIDTH /
     * THUMB_WIDTH and the start is half the step. The path is returned even when nothing was
     * found.
     */
    private String getCoverPath(MediaObject mediaObject, boolean isPip) {
        String outPath = PathUtils.getMediaNail(mediaObject.getMediaPath());
        if (!PathUtils.fileExists(outPath)) {
            Bitmap bitmap = null;
            int start = 100, step = 1000;
            if (isPip) {
                step = (int) (Utils.s2ms(1.0f) * (EditValueUtils.PIP_WIDTH * 1.0f / EditValueUtils.THUMB_WIDTH));
                start = step / 2;
            }
            for (; start < Utils.s2ms(mediaObject.getDurationNoneSpeed()); start += step) {
                // The cache key is the MD5 of the media path concatenated with the offset.
                String path = MD5.getMD5(mediaObject.getMediaPath() + start);
                bitmap = ThumbNailCache.getInstance().getCache(path);
                if (bitmap != null) {
                    break;
                }
            }

            if (bitmap != null) {
                BitmapUtils.saveBitmapToFile(bitmap, outPath, true);
            }
            return outPath;
        } else {
            return outPath;
        }
    }

    @Override
    public void onGetPosition(int position) {
        // Any position change while the screen is running closes it.
        if (isRunning) {
            onBackPressed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is rebuilt each time the fragment is shown again, since the position may have
        // moved.
        if (!hidden) {
            loadVideo();
        }
    }

    public void setEffectInfo(EffectInfo effectInfo) {
        this.mEffectInfo = effectInfo;
    }

    @Override
    public int onBackPressed() {
        // The running flag is cleared first, so later position callbacks do not close the screen a
        // second time.
        isRunning = false;
        mListener.onSure(false);

        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mListener != null) {
            mListener.unregisterPositionListener(this);
        }
    }
}

/*
 * Lets the user bind picture-in-picture collage layers to the two scenes on either side of the
 * selected transition. loadData collects the collages whose start falls inside those two scenes
 * and shows them as cover items, each checked when its collage is bound to a scene. Tapping an
 * item goes to refreshCollage, which removes that collage from the editor, splits it at scene
 * boundaries, binds each piece and reinserts it. The global button runs clickGlobal, which does
 * the same for every unbound collage in range on a pool thread. All data comes through the
 * OnRoleListener given to setListener, which must be set before the view is created or no list is
 * loaded.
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
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：转场针对的背景layer的
 */
public class TransitionRoleFragment extends BaseFragment {
    /**
     * Created in initView; stays null if the fragment had no context at that point.
     */
    private RoleAdapter mRoleAdapter;
    /**
     * Host callbacks; every data path returns early while this is null, and onBackPressed then
     * falls back to the base behaviour.
     */
    private OnRoleListener mListener;

    public static TransitionRoleFragment newInstance() {
        return new TransitionRoleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_role_transition, container, false);
        // The confirm button goes through onBackPressed, so it behaves the same as the back key.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_role);
        initView();
        return mRoot;
    }

    private void initView() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        RecyclerView rv_role = (RecyclerView) $(R.id.rv_role);
        rv_role.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mRoleAdapter = new RoleAdapter(Glide.with(this), true);
        // The tap flips the item's checked flag first and then passes the new value on, so the
        // cover shows the new state even when the listener is missing and nothing else changes.
        mRoleAdapter.setOnItemClickListener((OnItemClickListener<CoverInfo>) (position, data) -> {
            boolean choose = !data.isChoose();
            data.setChoose(choose);
            refreshCollage(data.getId(), choose);
        });
        rv_role.setAdapter(mRoleAdapter);
        // Binds all in-range collages at once through clickGlobal.
        $(R.id.btn_role).setOnClickListener(v -> clickGlobal(true));
        loadData();
    }

    private void loadData() {
        if (mListener == null) {
            return;
        }
        ArrayList<CoverInfo> list = new ArrayList<>();
        VideoHandlerListener videoHandlerListener = mListener.getVideoListener();
        List<Scene> scenes = videoHandlerListener.getSceneList();
        int transitionIndex = videoHandlerListener.getTransitionIndex();
        // When the transition sits on the last scene there is no following scene, so the method
        // returns before touching the adapter and the list keeps what it showed.
        if (transitionIndex >= scenes.size() - 1) {
            return;
        }
        int[] current = getIndexTime(scenes, transitionIndex);
        int[] next = getIndexTime(scenes, transitionIndex + 1);
        int current_start = current[0];
        // The range is from the start of the current scene up to the end of the later of the two
        // scenes. Example: with converted scene lengths 2000 and 3000 and transitionIndex 0,
        // current is [0, 2000] and next is [2000, 5000], so collages starting at 0 through 4999
        // are listed.
        int next_end = Math.max(current[1], next[1]);
        List<CollageInfo> collageInfoList = videoHandlerListener.getCollageList();
        if (collageInfoList != null && collageInfoList.size() > 0) {
            for (CollageInfo info : collageInfoList) {
                // Only the start is tested, so a collage that begins inside the range is listed
                // even when it runs past the second scene.
                if (info.getStart() < current_start) {
                    continue;
                }
                if (info.getStart() >= next_end) {
                    continue;
                }
                CoverInfo coverInfo = new CoverInfo(getCoverPath(info.getMediaObject()), getString(R.string.edit_menu_pip));
                // The checked state shows whether the collage is bound to any scene, not to which
                // one.
                coverInfo.setChoose(info.isBindScene());
                // The id links the cover back to its collage in refreshCollage.
                coverInfo.setId(info.getId());
                list.add(coverInfo);
            }
        }
        mRoleAdapter.addAdd(list);
    }

    /**
     * Finds the collage with the given id and rebinds or unbinds it. It is removed from the editor
     * video first so its times and binding can change, and the upInsertCollage after the branches
     * puts it back; extra pieces made by a split are inserted as they are created. The loop stops
     * after the first match and the preview is refreshed.
     */
    private void refreshCollage(int id, boolean checked) {
        if (mListener == null) {
            return;
        }
        VideoHandlerListener videoHandlerListener = mListener.getVideoListener();
        List<CollageInfo> collageInfoList = videoHandlerListener.getCollageList();
        for (CollageInfo info : collageInfoList) {
            if (info.getId() != id) {
                continue;
            }
            DataManager.removeCollage(videoHandlerListener.getEditorVideo(), info);
            if (checked) {
                List<Scene> scenes = videoHandlerListener.getSceneList();
                int transitionIndex = videoHandlerListener.getTransitionIndex();
                // With no scene after the transition nothing is split; the collage is bound to the
                // scene that contains its timeline start, or to null if that start lies past every
                // scene.
                if (transitionIndex >= scenes.size() - 1) {
                    info.setBindScene(getScene(scenes, info.getMediaObject().getTimelineFrom()));
                } else {
                    int[] current = getIndexTime(scenes, transitionIndex);
                    int[] next = getIndexTime(scenes, transitionIndex + 1);
                    ArrayList<CollageInfo> addCollage = new ArrayList<>();
                    // next[0] equals current[1] because getIndexTime sums the same scene lengths,
                    // so this asks whether the collage starts in the current scene.
                    if (info.getStart() < next[0]) {//为当前场景
                        // Example: with scenes [0, 2000] and [2000, 5000], a collage from 1500 to
                        // 6000 yields a copy trimmed to 1500–2000 bound to the current scene, a
                        // copy trimmed to 2000–5000 bound to the next scene, and the original
                        // trimmed to 5000–6000.
                        if (info.getEnd() > next[1]) {//大于一个场景--拆分三份以上
                            //第一份
                            CollageInfo info0 = info.copy();
                            // Each copy gets a fresh id; the original keeps its id for the
                            // remaining piece.
                            info0.setId(Utils.getId());
                            // Boundaries are in getIndexTime's integer units and are passed
                            // through Utils.ms2s before updateTrimTime.
                            info0.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(current[1]));
                            info0.setBindScene(scenes.get(transitionIndex));
                            // A piece whose media duration is not above 0.05 is neither listed nor
                            // inserted, so a very short overlap yields no piece.
                            if (info0.getMediaObject().getDuration() > 0.05F) {
                                addCollage.add(info0);
                                DataManager.upInsertCollage(videoHandlerListener.getEditorVideo(), info0);
                            }
                            //第二份
                            info0 = info.copy();
                            info0.setId(Utils.getId());
                            info0.updateTrimTime(Utils.ms2s(next[0]), Utils.ms2s(next[1]));
                            info0.setBindScene(scenes.get(transitionIndex + 1));
                            if (info0.getMediaObject().getDuration() > 0.05F) {
                                addCollage.add(info0);
                                DataManager.upInsertCollage(videoHandlerListener.getEditorVideo(), info0);
                            }
                            //第三份
                            info.updateTrimTime(Utils.ms2s(next[1]), Utils.ms2s(info.getEnd()));
                        } else if (info.getEnd() > next[0]) {//跨两个
                            //第一份
                            CollageInfo info0 = info.copy();
                            info0.setId(Utils.getId());
                            info0.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(current[1]));
                            info0.setBindScene(scenes.get(transitionIndex));
                            if (info0.getMediaObject().getDuration() > 0.05F) {
                                addCollage.add(info0);
                                DataManager.upInsertCollage(videoHandlerListener.getEditorVideo(), info0);
                            }
                            //第二份
                            info.updateTrimTime(Utils.ms2s(next[0]), Utils.ms2s(info.getEnd()));
                            // Example: a collage from 1500 to 3000 with scenes [0, 2000] and
                            // [2000, 5000] becomes a copy 1500–2000 bound to the current scene and
                            // the original 2000–3000 bound to the next.
                            info.setBindScene(scenes.get(transitionIndex + 1));
                        } else {//只有一个
                            // The collage ends inside the current scene, so it is bound by its
                            // timeline start without trimming.
                            info.setBindScene(getScene(scenes, info.getMediaObject().getTimelineFrom()));
                        }
                    } else {//下一个场景
                        // The collage starts at or after the next scene's start; only the part
                        // beyond the next scene's end is cut off.
                        if (info.getEnd() > next[1]) {
                            //第一份
                            CollageInfo info0 = info.copy();
                            info0.setId(Utils.getId());
                            info0.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(next[1]));
                            info0.setBindScene(scenes.get(transitionIndex + 1));
                            if (info0.getMediaObject().getDuration() > 0.05F) {
                                addCollage.add(info0);
                                DataManager.upInsertCollage(videoHandlerListener.getEditorVideo(), info0);
                            }
                            //第二份
                            info.updateTrimTime(Utils.ms2s(next[1]), Utils.ms2s(info.getEnd()));
                        } else {//只有一个
                            // Here too only the timeline start decides the scene.
                            info.setBindScene(getScene(scenes, info.getMediaObject().getTimelineFrom()));
                        }
                    }
                    // Adding the copies grows the list being iterated; the break at the end of
                    // this pass keeps next() from being called again, which would throw
                    // ConcurrentModificationException.
                    videoHandlerListener.getCollageList().addAll(addCollage);
                    // Reloads the covers so the new pieces, whose starts fall inside the range,
                    // appear.
                    loadData();
                }
            } else {
                // Unchecking only clears the binding; pieces made by an earlier split stay
                // separate.
                info.setBindScene(null);
            }
            DataManager.upInsertCollage(videoHandlerListener.getEditorVideo(), info);
            // Previews from the current position to the end of the current scene, or with -1 when
            // there is no following scene.
            mListener.onPreview(videoHandlerListener.getCurrentPosition(), getPreviewTime());
            break;
        }
    }

    /**
     * Returns the thumbnail path for the media, creating the file on first use from the in-memory
     * thumbnail cache. The cache is probed at offsets step/2, then every step, up to the converted
     * media duration, with keys built as MD5 of the path plus the offset; the first hit is saved.
     * Example: a step of 500 probes 250, 750, 1250 and so on. The path is returned even when
     * nothing was cached and no file exists.
     */
    private String getCoverPath(MediaObject mediaObject) {
        String coverPath = PathUtils.getMediaNail(mediaObject.getMediaPath());
        if (!PathUtils.fileExists(coverPath)) {
            Bitmap bitmap = null;
            float dt_s = EditValueUtils.PIP_WIDTH * 1.0f / EditValueUtils.THUMB_WIDTH;
            int step = (int) (Utils.s2ms(1.0f) * dt_s);
            int start = step / 2;
            while (start < Utils.s2ms(mediaObject.getDurationNoneSpeed())) {
                String key = MD5.getMD5(mediaObject.getMediaPath() + start);
                bitmap = ThumbNailCache.getInstance().getCache(key);
                if (bitmap != null) {
                    break;
                }
                start += step;
            }
            if (bitmap != null) {
                BitmapUtils.saveBitmapToFile(bitmap, coverPath, true);
            }
        }
        return coverPath;
    }

    /**
     * Shows loading, records a step through onSaveStep, then rewrites the collage list on a pool
     * thread; onEnd hides loading, reloads the covers and refreshes the preview. Nothing happens
     * when the list is empty.
     */
    private void clickGlobal(boolean checked) {
        if (mListener == null) {
            return;
        }
        VideoHandlerListener videoHandlerListener = mListener.getVideoListener();
        ILoading loadingListener = mListener.getLoadingListener();
        EditDataHandler handler = videoHandlerListener.getParamHandler();
        ArrayList<CollageInfo> collageInfos = handler.getCollageList();
        if (collageInfos.size() > 0) {
            loadingListener.showLoading();
            videoHandlerListener.getParamHandler().onSaveStep(getString(R.string.vemultitrack_bind), EditStaticCode.MODE_PIP);
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    if (checked) {
                        List<Scene> scenes = videoHandlerListener.getSceneList();
                        int transitionIndex = videoHandlerListener.getTransitionIndex();
                        if (transitionIndex >= scenes.size() - 1) {
                            return;
                        }
                        ArrayList<CollageInfo> allLayers = new ArrayList<>();
                        ArrayList<CollageInfo> addLayers = new ArrayList<>();
                        int[] current = getIndexTime(scenes, transitionIndex);
                        int[] next = getIndexTime(scenes, transitionIndex + 1);
                        int current_start = current[0];
                        // Same range as loadData, but collages that are already bound are skipped,
                        // and each match is taken out through the iterator so it can come back as
                        // pieces.
                        int next_end = Math.max(current[1], next[1]);
                        //删除不绑定scene的
                        for (Iterator<CollageInfo> iterator = collageInfos.iterator(); iterator.hasNext(); ) {
                            CollageInfo info = iterator.next();
                            if (info.isBindScene()) {
                                continue;
                            }
                            if (info.getStart() < current_start) {
                                continue;
                            }
                            if (info.getStart() >= next_end) {
                                continue;
                            }
                            iterator.remove();
                            allLayers.add(info);
                        }

                        // A removed layer returns only through addLayers, so one whose pieces all
                        // have a media duration of 0.05 or less is dropped from the list.
                        for (CollageInfo info : allLayers) {
                            // The inner split point is current[1], which equals next[0] since both
                            // come from the same sums of scene lengths.
                            if (info.getEnd() > next[1]) {//大于一个场景--拆分三份以上
                                if (info.getStart() < current[1]) {//有前
                                    //第一份
                                    CollageInfo info0 = info.copy();
                                    info0.setId(Utils.getId());
                                    info0.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(current[1]));
                                    info0.setBindScene(scenes.get(transitionIndex));
                                    if (info0.getMediaObject().getDuration() > 0.05F) {
                                        addLayers.add(info0);
                                    }
                                    //第二份
                                    info0 = info.copy();
                                    info0.setId(Utils.getId());
                                    info0.updateTrimTime(Utils.ms2s(next[0]), Utils.ms2s(next[1]));
                                    info0.setBindScene(scenes.get(transitionIndex + 1));
                                    if (info0.getMediaObject().getDuration() > 0.05F) {
                                        addLayers.add(info0);
                                    }
                                } else {
                                    //第一份
                                    CollageInfo info0 = info.copy();
                                    // The layer starts in the next scene, so one copy covers its
                                    // start up to the next scene's end and is bound to that scene.
                                    info0.setId(Utils.getId());
                                    info0.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(next[1]));
                                    info0.setBindScene(scenes.get(transitionIndex + 1));
                                    if (info0.getMediaObject().getDuration() > 0.05F) {
                                        addLayers.add(info0);
                                    }
                                }
                                //第三份
                                info.updateTrimTime(Utils.ms2s(next[1]), Utils.ms2s(info.getEnd()));
                                // The original keeps only its tail past the second scene and its
                                // binding is left as it was, so it returns to the list unbound.
                                if (info.getMediaObject().getDuration() > 0.05F) {
                                    addLayers.add(info);
                                }
                            } else if (info.getEnd() > current[1]) {//跨两个
                                if (info.getStart() < current[1]) {//有前
                                    //第一份
                                    CollageInfo info0 = info.copy();
                                    info0.setId(Utils.getId());
                                    info0.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(current[1]));
                                    info0.setBindScene(scenes.get(transitionIndex));
                                    if (info0.getMediaObject().getDuration() > 0.05F) {
                                        addLayers.add(info0);
                                    }
                                    //第二份
                                    info.updateTrimTime(Utils.ms2s(next[0]), Utils.ms2s(info.getEnd()));
                                } else {
                                    //第一份
                                    info.updateTrimTime(Utils.ms2s(info.getStart()), Utils.ms2s(info.getEnd()));
                                }
                                // Whether or not a head piece was cut, the original ends up bound
                                // to the next scene. Example: with scenes [0, 2000] and [2000,
                                // 5000], a layer 1500–3000 gives 1500–2000 on the current scene
                                // and 2000–3000 on the next.
                                info.setBindScene(scenes.get(transitionIndex + 1));
                                if (info.getMediaObject().getDuration() > 0.05F) {
                                    addLayers.add(info);
                                }
                            } else {//只有一个
                                // The layer ends inside the current scene, so it is bound whole,
                                // with no duration check.
                                info.setBindScene(scenes.get(transitionIndex));
                                addLayers.add(info);
                            }
                        }
                        // Pieces are appended after all other collages rather than at the layers'
                        // former positions.
                        handler.getCollageList().addAll(addLayers);
                    } else {
                        // Unbinds every collage in the list, not only those in the transition
                        // range.
                        for (CollageInfo info : collageInfos) {
                            info.setBindScene(null);
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    loadingListener.hideLoading();
                    loadData();
                    // The preview runs from the position read before the refresh to the end of the
                    // current scene.
                    int position = videoHandlerListener.getCurrentPosition();
                    videoHandlerListener.onRefresh(true);
                    mListener.onPreview(position, getPreviewTime());
                }
            });
        }
    }

    /**
     * 获取指定片段的起始时间和结束时间
     */
    private int[] getIndexTime(List<Scene> scenes, int index) {
        // Clamping keeps the index inside the list, but an empty list still fails at get. Each
        // scene length goes through Utils.s2ms before summing, so a scene's end always equals the
        // next one's start. Example: converted lengths 2000, 3000 and 4000 with index 1 give
        // [2000, 5000]; index 7 is clamped to 2 and gives [5000, 9000].
        index = Math.max(0, Math.min(index, scenes.size() - 1));
        int current_start = 0;
        for (int i = 0; i < index; i++) {
            Scene scene = scenes.get(i);
            current_start += Utils.s2ms(scene.getDuration());
        }
        int[] result = new int[2];
        result[0] = current_start;
        Scene scene = scenes.get(index);
        result[1] = current_start + Utils.s2ms(scene.getDuration());
        return result;
    }

    /**
     * Walks the scenes in unconverted duration units and returns the first whose half-open span
     * from start to start plus duration holds timelineFrom, or null for a negative value or one at
     * or past the total. Example: lengths 2 and 3 with timelineFrom 2.5 return the second scene; 5
     * returns null.
     */
    private Scene getScene(List<Scene> scenes, float timelineFrom) {
        float start = 0;
        for (Scene scene : scenes) {
            if (timelineFrom >= start && timelineFrom < start + scene.getDuration()) {
                return scene;
            }
            start += scene.getDuration();
        }
        return null;
    }

    /**
     * Gives the end of the current scene in getIndexTime's units as the preview end; -1 with no
     * listener or no following scene.
     */
    private int getPreviewTime() {
        if (mListener == null) {
            return -1;
        }
        VideoHandlerListener videoHandlerListener = mListener.getVideoListener();
        List<Scene> scenes = videoHandlerListener.getSceneList();
        if (videoHandlerListener.getTransitionIndex() >= scenes.size() - 1) {
            return -1;
        }
        return getIndexTime(scenes, videoHandlerListener.getTransitionIndex())[1];
    }

    @Override
    public int onBackPressed() {
        // With a host listener, confirmation is handed to onSure and -1 is returned instead of the
        // base result.
        if (mListener != null) {
            mListener.onSure();
            return -1;
        }
        return super.onBackPressed();
    }

    public void setListener(OnRoleListener listener) {
        mListener = listener;
    }

    /**
     * Host side of the fragment: supplies the editor state and the loading UI, and receives
     * confirm and preview requests.
     */
    public interface OnRoleListener {
        VideoHandlerListener getVideoListener();

        void onSure();

        void onPreview(int position, int time);

        ILoading getLoadingListener();
    }
}

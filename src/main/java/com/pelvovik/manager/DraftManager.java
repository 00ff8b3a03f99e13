/*
 * Singleton that holds the draft being edited and the listener through which the edit screen
 * supplies its data. update writes one draft through DraftData, either on the calling thread or on
 * the pool. onSaveDraftAllCompulsory gathers everything from the listener on the calling thread,
 * stores it into the current draft, and creates that draft first when there is none. It then
 * writes on the pool and posts onEnd to the main thread. onExit drops both the draft and the
 * listener, so the next full save starts a new draft.
 */
package com.pelvovik.manager;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;
import com.pelvovik.database.DraftData;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.ShortVideoInfoImp;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿: 当前编辑的草稿, 保存与读取
 */
public class DraftManager {

    private static volatile DraftManager instance;

    public static DraftManager getInstance() {
        if (instance == null) {
            synchronized (DraftManager.class) {
                if (instance == null) {
                    instance = new DraftManager();
                }
            }
        }
        return instance;
    }

    private DraftManager() {
    }

    /**
     * 保存草稿时向编辑界面取数据
     */
    public interface OnDraftListener {

        EditDataHandler getHandler();

        List<Scene> getScene();

        VirtualVideoView getEditor();

        /**
         * 保存完成 (主线程)
         */
        void onEnd();

        /**
         * 预览区的大小
         */
        int getWidth();

        int getHeight();
    }

    /**
     * Bound to the main looper, so onEnd runs on the main thread whichever pool thread did the
     * write.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ShortVideoInfoImp mShortVideoInfoImp;
    private OnDraftListener mListener;

    /**
     * 当前编辑的草稿, 没有时为 null
     */
    public ShortVideoInfoImp getShortVideoInfoImp() {
        return mShortVideoInfoImp;
    }

    /**
     * 设置当前编辑的草稿; null 表示下次保存时新建草稿
     */
    public void setShortInfo(ShortVideoInfoImp info) {
        mShortVideoInfoImp = info;
    }

    public void setListener(OnDraftListener listener) {
        mListener = listener;
    }

    /**
     * 读取草稿
     */
    public ShortVideoInfoImp queryOne(int id) {
        return DraftData.getInstance().queryOne(id);
    }

    /**
     * 在后台保存草稿
     */
    public void update(ShortVideoInfoImp info) {
        update(info, false);
    }

    /**
     * @param compulsory 立即(当前线程)保存, 否则在后台保存
     */
    public void update(ShortVideoInfoImp info, boolean compulsory) {
        if (info == null) {
            return;
        }
        if (compulsory) {
            DraftData.getInstance().update(info);
        } else {
            // In the background case the caller returns before the write finishes, and nothing
            // reports its end.
            ThreadPoolUtils.execute(() -> DraftData.getInstance().update(info));
        }
    }

    /**
     * 立即把编辑界面的全部数据存入草稿 (没有当前草稿时新建), 完成后 listener.onEnd()
     */
    public void onSaveDraftAllCompulsory() {
        // The listener and the draft are taken into locals, so an onExit during the background
        // write still lets this save finish and call this listener's onEnd.
        final OnDraftListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (mShortVideoInfoImp == null) {
            // The new draft stays current, so later saves update the same object.
            mShortVideoInfoImp = new ShortVideoInfoImp();
        }
        final ShortVideoInfoImp info = mShortVideoInfoImp;
        // 有改动: 已备份的草稿需再次备份 (UploadFragment)
        info.setUpload(true);
        EditDataHandler handler = listener.getHandler();
        List<Scene> scenes = new ArrayList<>();
        if (listener.getScene() != null) {
            for (Scene scene : listener.getScene()) {
                // What is stored is each scene's copy() rather than the screen's live scene
                // objects.
                scenes.add(scene.copy());
            }
        }
        info.setSceneList(scenes);
        // Without an EditDataHandler only the scenes, duration and preview size are set, and every
        // other field keeps what the draft held.
        if (handler != null) {
            info.setMusicInfos(handler.getMusicInfoList());
            info.setSoundInfos(handler.getSoundInfoList());
            info.setAudioInfoList(handler.getAudios());
            info.setFictitiousCvInfos(handler.getFictitiousCvList());
            info.setWordNewList(handler.getWordNewList());
            info.setWordTemplateList(handler.getWordTemplateList());
            info.setStickerList(handler.getStickerList());
            info.setGraffitiList(handler.getGraffitiList());
            info.setDoodleList(handler.getDoodleList());
            info.setCollageInfos(handler.getCollageList());
            info.setEffectInfos(handler.getEffectList());
            info.setFilterInfos(handler.getFilterList());
            info.setParticleList(handler.getParticleList());
            info.setWatermark(handler.getWatermark());
            info.setCoverInfo(handler.getCoverInfo());
            info.setSoundEffectId(handler.getSoundEffectId());
            info.setMusicPitch(handler.getMusicPitch());
        }
        VirtualVideoView editor = listener.getEditor();
        if (editor != null) {
            info.setDuration(editor.getDuration());
        }
        // A preview size with either side at 0 or below is skipped, keeping the stored size.
        if (listener.getWidth() > 0 && listener.getHeight() > 0) {
            info.setPreviewSize(listener.getWidth(), listener.getHeight());
        }
        ThreadPoolUtils.execute(() -> {
            DraftData.getInstance().update(info);
            mHandler.post(listener::onEnd);
        });
    }

    /**
     * 退出编辑: 不再有当前草稿与回调
     */
    public void onExit() {
        mListener = null;
        mShortVideoInfoImp = null;
    }
}

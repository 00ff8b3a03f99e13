/*
 * Rebuilds edit state from the template that TemplateManager currently holds. restoreTemplate
 * takes the template's ShortVideoInfoImp and applies the preview size to it. It then replaces the
 * caller's scene list with the template's scenes, hands the info to the EditDataHandler, and
 * finally re-applies caption animations through restoreWord. restoreWord can also be used on its
 * own for a caption list restored from a draft.
 */
package com.pelvovik.utils;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.template.TemplateInfo;

import java.util.List;

/**
 * 恢复草稿、模板的数据
 */
public class RestoreShortVideoHelper {

    /**
     * 字幕从草稿恢复后, 把保存的出入场动画重新设给字幕
     */
    public void restoreWord(List<WordInfo> list) {
        // A null list is a no-op.
        if (list == null) {
            return;
        }
        for (WordInfo info : list) {
            // Captions whose saved animation is null are left as they are; the others get the
            // animation re-set together with their stored in and out ids.
            if (info.getCaptionAnimation() != null) {
                info.setAnimType(info.getCaptionAnimation(), info.getInID(), info.getOutID());
            }
        }
    }

    /**
     * 把当前模板 (TemplateManager) 恢复到编辑数据: scene 放入 sceneList, 其余交给 handler
     *
     * @param width  预览的宽
     * @param height 预览的高
     */
    public void restoreTemplate(Context context, VirtualVideo virtualVideo, VirtualVideoView videoView,
                                EditDataHandler handler, List<Scene> sceneList, int width, int height) {
        TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
        // Without a template or its info, the method returns before touching sceneList or the
        // handler, so the caller's data stays unchanged.
        if (templateInfo == null) {
            return;
        }
        ShortVideoInfoImp imp = templateInfo.getShortInfoImp();
        if (imp == null) {
            return;
        }
        // A zero or negative size keeps whatever preview size the info already holds.
        if (width > 0 && height > 0) {
            imp.setPreviewSize(width, height);
        }
        // Clearing first makes the caller's list hold exactly the template's scenes, with none
        // left from before.
        sceneList.clear();
        sceneList.addAll(imp.getSceneList());
        handler.setShortVideoInfo(imp);
        restoreWord(imp.getWordInfoList());
    }
}

package com.pelvovik.activity;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.util.Iterator;

/**
 * Background task that restores a saved template into a BookVideoActivity and then rebuilds the
 * state that depends on it. onBackground passes the container size, the virtual video objects, the
 * data handler and the scene list to RestoreShortVideoHelper. onEnd registers each word's restored
 * in and out animations, binds words and word templates to the scenes they name, then shows the
 * modify page, turns to page 0, loads the video and hides the loading view, in that order.
 */
class BookVideoActivity$6 extends ThreadPoolUtils.ThreadPoolRunnable {
    final BookVideoActivity bookVideoActivity;

    BookVideoActivity$6(BookVideoActivity activity) {
        this.bookVideoActivity = activity;
    }

    @Override
    public void onBackground() {
        // The restore uses the container's current pixel size, read at the time the task runs.
        int width = this.bookVideoActivity.mLlContainer.getWidth();
        int height = this.bookVideoActivity.mLlContainer.getHeight();
        RestoreShortVideoHelper restoreShortVideoHelper = new RestoreShortVideoHelper();
        restoreShortVideoHelper.restoreTemplate(this.bookVideoActivity, this.bookVideoActivity.mVirtualVideo, this.bookVideoActivity.mVirtualVideoView, this.bookVideoActivity.mDataHandler, this.bookVideoActivity.mSceneList, width, height);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        Iterator<WordInfoExt> iterator = this.bookVideoActivity.mDataHandler.getWordNewList().iterator();
        // The outer loop walks the whole word list once, then falls through into the scene pass.
        // The return at its end is its only exit.
        while (true) {
            AnimInfo outAnim;
            if (iterator.hasNext()) {
                WordInfoExt wordInfoExt = iterator.next();
                AnimInfo inAnim = wordInfoExt.getRecoverInAnim();
                outAnim = wordInfoExt.getRecoverOutAnim();
                // A word is updated only when it has at least one restored animation. A missing
                // side is passed to setAnim as null, and the word's existing animation group is
                // kept.
                if (inAnim != null || outAnim != null) {
                    if (inAnim != null)
                        TemplateUtils.registeredAnim(inAnim);
                    if (outAnim != null)
                        TemplateUtils.registeredAnim(outAnim);
                    wordInfoExt.setAnim(inAnim, outAnim, wordInfoExt.getAnimGroup());
                }
                continue;
            }
            Iterator<Scene> sceneIterator = this.bookVideoActivity.mSceneList.iterator();
            while (sceneIterator.hasNext()) {
                Scene scene = sceneIterator.next();
                Iterator<WordInfoExt> wordIterator = this.bookVideoActivity.mDataHandler.getWordNewList().iterator();
                while (wordIterator.hasNext()) {
                    WordInfoExt wordInfoExt = wordIterator.next();
                    // Matching is by scene identifier: only bound words and templates whose stored
                    // identifier equals a restored scene's identifier get that scene applied.
                    if (wordInfoExt.isBindScene() && wordInfoExt.getIdentifierScene().equals(scene.identifier))
                        wordInfoExt.setApplyScene(scene, true);
                }
                Iterator<WordTemplateInfo> templateIterator = this.bookVideoActivity.mDataHandler.getWordTemplateList().iterator();
                while (templateIterator.hasNext()) {
                    WordTemplateInfo wordTemplateInfo = templateIterator.next();
                    if (wordTemplateInfo.isBindScene() && wordTemplateInfo.getIdentifierScene().equals(scene.identifier))
                        wordTemplateInfo.setApplyScene(scene, true);
                }
            }
            // Runs only after all animations and scene bindings are restored, so the page and the
            // video load with the rebuilt data.
            this.bookVideoActivity.showModifyPage();
            this.bookVideoActivity.showTurnPage(0, true);
            this.bookVideoActivity.loadVideo();
            this.bookVideoActivity.hideLoading();
            return;
        }
    }
}

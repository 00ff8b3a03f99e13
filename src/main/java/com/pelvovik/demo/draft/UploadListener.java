package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

/**
 * 草稿备份页面的宿主
 */
public interface UploadListener {

    /**
     * 关闭备份页面
     */
    void onBack();

    /**
     * 备份一个草稿；结果通过 UploadFragment.setProgress / setUbid / uploadEnd 返回
     */
    void backupDraft(ShortVideoInfoImp info);
}

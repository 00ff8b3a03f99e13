/*
 * Pairs a draft with its backup status code and an optional message for display in the backup
 * list.
 */
package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

/**
 * 备份列表中的一项：草稿与其备份状态
 * 状态：0 等待备份，1 备份中，2 成功，3 失败，4 准备再次备份
 */
public class DraftUpload {

    private ShortVideoInfoImp mInfo;
    /**
     * Starts at 0 (waiting) because the constructor leaves it unset. isSuccess and isFail test
     * only codes 2 and 3, so 0, 1 and 4 count as neither.
     */
    private int mStatue;
    private String mMsg;

    public DraftUpload(ShortVideoInfoImp info) {
        mInfo = info;
    }

    public ShortVideoInfoImp getInfo() {
        return mInfo;
    }

    public void setInfo(ShortVideoInfoImp info) {
        mInfo = info;
    }

    public int getStatue() {
        return mStatue;
    }

    public void setStatue(int statue) {
        mStatue = statue;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public boolean isSuccess() {
        return mStatue == 2;
    }

    public boolean isFail() {
        return mStatue == 3;
    }
}

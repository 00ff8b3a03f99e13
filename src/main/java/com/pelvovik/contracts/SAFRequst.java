/*
 * Request for SAFContract holding the MIME types (null or empty for any type, one for a single
 * type) and whether several documents may be picked.
 */
package com.pelvovik.contracts;

/**
 * 系统文件选择 (SAF) 的请求: 文件类型与是否多选
 */
public class SAFRequst {

    private final String[] mMimeTypes;
    private final boolean mMultiple;

    public SAFRequst(String[] mimeTypes, boolean multiple) {
        mMimeTypes = mimeTypes;
        mMultiple = multiple;
    }

    public String[] getMimeTypes() {
        return mMimeTypes;
    }

    public boolean isMultiple() {
        return mMultiple;
    }
}

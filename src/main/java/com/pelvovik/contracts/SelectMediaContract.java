/*
 * Opens SelectMediaActivity with the media type and count from an IParam and reads the chosen
 * paths back from its ALBUM_RESULT extra. A cancelled result or a missing intent gives null.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.pelvovik.activity.SelectMediaActivity;

import java.util.ArrayList;

/**
 * 从相册选择媒体; 结果为选中的路径, 取消时为 null
 */
public class SelectMediaContract extends ActivityResultContract<SelectMediaContract.IParam, ArrayList<String>> {

    @Override
    public Intent createIntent(Context context, IParam input) {
        // The last two arguments are always 0 and false here, whatever the request.
        return SelectMediaActivity.createIntent(context, input.getMediaType(), input.getCount(), 0, false);
    }

    @Override
    public ArrayList<String> parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        // The result can still be null when the activity returns OK without this extra.
        return intent.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
    }

    /**
     * 选择的参数
     */
    public static class IParam {
        private final int mMediaType;
        private final int mCount;

        /**
         * @param mediaType {@link SelectMediaActivity#TYPE_ALL}, {@link SelectMediaActivity#TYPE_VIDEO} 或 {@link SelectMediaActivity#TYPE_IMAGE}
         * @param multiple  可多选 (不限个数), 否则只选一个
         */
        public IParam(int mediaType, boolean multiple) {
            // true maps to count 0 (no limit) and false to 1, so IParam(type, false) equals
            // IParam(type, 1).
            this(mediaType, multiple ? 0 : 1);
        }

        /**
         * @param count 要选的个数, 0 为不限
         */
        public IParam(int mediaType, int count) {
            mMediaType = mediaType;
            mCount = count;
        }

        public int getMediaType() {
            return mMediaType;
        }

        public int getCount() {
            return mCount;
        }
    }
}

package com.pelvovik.contracts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 用系统文件选择 (ACTION_OPEN_DOCUMENT) 选文件; 取消或未选时结果为 null
 */
public class SAFContract extends ActivityResultContract<SAFRequst, SAFContract.SAFResult> {

    @Override
    public Intent createIntent(Context context, SAFRequst input) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = input.getMimeTypes();
        if (mimeTypes != null && mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            if (mimeTypes != null && mimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.isMultiple());
        // The returned SAFResult carries the result intent's flags, so the caller can see which
        // Uri grants came back.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    @Override
    public SAFResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        List<Uri> list = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        // Multiple picks arrive as ClipData, while a single pick may set only getData, so ClipData
        // is read first and getData only when ClipData is absent.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    list.add(uri);
                }
            }
        } else if (intent.getData() != null) {
            list.add(intent.getData());
        }
        // A result with no Uris is reported as null, the same as a cancel.
        return list.isEmpty() ? null : new SAFResult(list, intent.getFlags());
    }

    /**
     * 选中的文件与授予的权限标志
     */
    public static class SAFResult {
        private final List<Uri> mUriList;
        private final int mFlags;

        public SAFResult(List<Uri> uriList, int flags) {
            mUriList = uriList;
            mFlags = flags;
        }

        public List<Uri> getUriList() {
            return mUriList;
        }

        public int getFlags() {
            return mFlags;
        }
    }
}

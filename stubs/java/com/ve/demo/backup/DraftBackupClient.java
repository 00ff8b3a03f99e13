package com.ve.demo.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the draft-backup server and its client (not to be had): a backup is the draft's JSON written to
 * the app's files/backup/&lt;id&gt;.json, under a new id or over the backup of the id given. It answers on the main
 * thread, as a network client would: progress as the bytes are written, then the id, or a failure (code -2 for a
 * given id whose backup is gone).
 */
public class DraftBackupClient {

    public interface Callback {

        /**
         * @param progress 0..1
         */
        void onProgress(float progress);

        void onSuccess(String id);

        void onFailed(int code, String msg);
    }

    private static final int BLOCK = 4096;

    private final File mFolder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DraftBackupClient(Context context) {
        mFolder = new File(context.getFilesDir(), "backup");
    }

    /**
     * @param id the draft's earlier backup to overwrite; null for a new one
     */
    public void upload(String id, String json, Callback callback) {
        if (id != null && !new File(mFolder, id + ".json").exists()) {
            mHandler.post(() -> callback.onFailed(-2, "no backup " + id));
            return;
        }
        String key = id != null ? id : UUID.randomUUID().toString();
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        mFolder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(mFolder, key + ".json"))) {
            for (int offset = 0; offset < data.length; offset += BLOCK) {
                int length = Math.min(BLOCK, data.length - offset);
                out.write(data, offset, length);
                float progress = (offset + length) / (float) data.length;
                mHandler.post(() -> callback.onProgress(progress));
            }
        } catch (IOException e) {
            mHandler.post(() -> callback.onFailed(-1, e.getMessage()));
            return;
        }
        mHandler.post(() -> callback.onSuccess(key));
    }
}

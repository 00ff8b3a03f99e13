/*
 * Talks to a template server for two jobs: createType posts an appkey, name and type and hands
 * back the new type's id, and uploadTemplateFile zips a written template's folder and posts it
 * under that type id, with its cover and preview video when they exist. Both jobs run on
 * ThreadPoolUtils, and every listener call is posted through mHandler, so listeners run on the
 * main thread. A reply counts as a success only when its JSON code is 0, and both jobs read the
 * reply fields named by CODE, DATA, ID and MSG.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvovik.utils.PathUtils;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传模板: creates a new template type on the server, and uploads a written template (its folder
 * zipped, with its cover and preview video) under a type. Work runs off the main thread; results
 * come back on it, progress as it goes.
 */
public class UploadModel {

    public interface OnTemplateUploadListener {

        void onFailed(String msg);

        void onSuccess();

        /**
         * @param progress e.g. "45%"
         */
        void onProgress(String progress);

        /**
         * The id of the type made by createType; empty when it could not be made.
         */
        void createTypeId(String id);
    }

    private static final String CODE = "code", DATA = "data", ID = "id", MSG = "msg";

    private final Context mContext;
    private final OnTemplateUploadListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UploadModel(Context context, OnTemplateUploadListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Makes a type named name for templates of type; its id goes to createTypeId.
     */
    public void createType(final String url, final String appkey, final String name, final String type) {
        ThreadPoolUtils.execute(() -> {
            String result = HttpClient.post(url, new NameValuePair("appkey", appkey),
                    new NameValuePair("name", name), new NameValuePair("type", type));
            String id = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject root = new JSONObject(result);
                    // optInt falls back to -1, so a reply without a code field counts as a failure
                    // and the id stays null.
                    if (root.optInt(CODE, -1) == 0) {
                        JSONObject data = root.optJSONObject(DATA);
                        // The id comes from data when the reply has a data object, else from the
                        // root, and optString gives an empty string when the key is missing.
                        id = data != null ? data.optString(ID) : root.optString(ID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The id is copied into a final local so the lambda can capture it. It is null when
            // the post returned nothing, the code was not 0 or the body was not JSON.
            final String typeId = id;
            mHandler.post(() -> mListener.createTypeId(typeId));
        });
    }

    /**
     * Zips the template's folder and uploads it with its cover and preview video under the type
     * typeId.
     */
    public void uploadTemplateFile(final TemplateInfo templateInfo, final String url, final String appkey,
                                   final String typeId, final String type) {
        ThreadPoolUtils.execute(() -> {
            String folder = templateInfo.getPath();
            // The job stops before any zipping or network work when the template has no folder on
            // disk.
            if (TextUtils.isEmpty(folder) || !FileUtils.isExist(folder)) {
                postFailed("template not found");
                return;
            }
            String zipPath = PathUtils.getTempFileNameForSdcard("template_", "zip");
            try {
                FileUtils.zip(zipPath, null, folder);
            } catch (Exception e) {
                postFailed(e.getMessage());
                return;
            }
            List<NameValuePair> files = new ArrayList<>();
            files.add(new NameValuePair("file", zipPath));
            // The cover and video paths come from the template's base, resolved against its
            // folder. Each is attached only if its file exists, so an upload may carry just the
            // zip.
            String cover = templateInfo.getBase().getCoverPath(folder);
            if (FileUtils.isExist(cover)) {
                files.add(new NameValuePair("cover", cover));
            }
            String video = templateInfo.getBase().getVideoPath(folder);
            if (FileUtils.isExist(video)) {
                files.add(new NameValuePair("video", video));
            }
            String name = templateInfo.getBase().mName;
            String description = templateInfo.getBase().mDescription;
            // Each progress value from postFile is posted to the main thread with a percent sign
            // added, so 45 becomes "45%". A null name or description is sent as an empty string,
            // and the type id goes out as the category field.
            String result = HttpClient.postFile(progress -> mHandler.post(() -> mListener.onProgress(progress + "%")), url, files,
                    new NameValuePair("appkey", appkey),
                    new NameValuePair("category", typeId),
                    new NameValuePair("type", type),
                    new NameValuePair("name", name == null ? "" : name),
                    new NameValuePair("description", description == null ? "" : description));
            // The temporary zip is removed as soon as the post returns, before the reply is
            // checked, so it is gone on success and on failure alike.
            new File(zipPath).delete();
            if (TextUtils.isEmpty(result)) {
                postFailed("");
                return;
            }
            try {
                JSONObject root = new JSONObject(result);
                if (root.optInt(CODE, -1) == 0) {
                    mHandler.post(mListener::onSuccess);
                } else {
                    // A non-zero code fails with the server's msg, or with an empty string when
                    // the reply has none.
                    postFailed(root.optString(MSG));
                }
            } catch (JSONException e) {
                postFailed(e.getMessage());
            }
        });
    }

    private void postFailed(String msg) {
        mHandler.post(() -> mListener.onFailed(msg));
    }
}

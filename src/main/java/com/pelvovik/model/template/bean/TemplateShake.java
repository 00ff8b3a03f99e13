/*
 * Carries a clip's anti-shake settings and the path of its motion file between the editor's
 * AntiShake config and template JSON. setAntiShake copies a config in with the path the editor
 * gave. moveFile copies an absolute motion file into the template and rewrites the path as
 * relative, then toJson saves it. getShakeConfig later resolves the stored path against the
 * template folder.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A clip's stabilisation (防抖) in a template: its settings and the motion file (trf) it was
 * analysed into, moved into the template's Filter folder.
 */
public class TemplateShake {
    private static final String KEY_SHAKINESS = "shakiness";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_SMOOTHING = "smoothing";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_TRF_PATH = "trfPath";

    private int shakiness, accuracy, smoothing, grade;
    private String trfPath;

    public void setAntiShake(VisualFilterConfig.AntiShake antiShake) {
        if (antiShake == null) {
            return;
        }
        shakiness = antiShake.getShakiness();
        accuracy = antiShake.getAccuracy();
        smoothing = antiShake.getSmoothing();
        grade = antiShake.getGrade();
        trfPath = antiShake.getTrfPath();
    }

    /**
     * The stabilisation read from the motion file (not analysed again).
     */
    public VisualFilterConfig.AntiShake getShakeConfig(String basePath) {
        // After moveFile the path is relative, so it is resolved against basePath first.
        VisualFilterConfig.AntiShake antiShake = new VisualFilterConfig.AntiShake(false, TemplateUtils.getPath(basePath, trfPath));
        antiShake.setShakiness(shakiness);
        antiShake.setAccuracy(accuracy);
        antiShake.setSmoothing(smoothing);
        antiShake.setGrade(grade);
        return antiShake;
    }

    /**
     * Copies the motion file into dir (the template's Filter folder) and keeps it relative.
     */
    public boolean moveFile(String dir) {
        // Nothing to copy when there is no motion file, or when the path is already relative
        // because it was moved or read from a template. A repeated call therefore does not copy
        // again.
        if (TextUtils.isEmpty(trfPath)) {
            return true;
        }
        File file = new File(trfPath);
        if (!file.isAbsolute()) {
            return true;
        }
        // A one-element array lets the anonymous callback clear the flag, since a failed copy is
        // reported through onError.
        final boolean[] success = {true};
        FileUtils.syncCopyFile(file, new File(dir, file.getName()), new FileUtils.IExport2() {
            @Override
            public void onError() {
                success[0] = false;
            }

            @Override
            public boolean onProgress(int progress, int total) {
                return false;
            }
        });
        if (!success[0]) {
            return false;
        }
        // The new path is the folder's own name plus the file name; for example, dir ending in
        // Filter and a.trf give Filter/a.trf. It changes only after a successful copy, so a failed
        // move keeps the absolute path and can be retried.
        trfPath = new File(dir).getName() + "/" + file.getName();
        return true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SHAKINESS, shakiness);
            jsonObject.put(KEY_ACCURACY, accuracy);
            jsonObject.put(KEY_SMOOTHING, smoothing);
            jsonObject.put(KEY_GRADE, grade);
            jsonObject.put(KEY_TRF_PATH, trfPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        shakiness = jsonObject.optInt(KEY_SHAKINESS);
        accuracy = jsonObject.optInt(KEY_ACCURACY);
        smoothing = jsonObject.optInt(KEY_SMOOTHING);
        grade = jsonObject.optInt(KEY_GRADE);
        // A missing path reads as an empty string, which moveFile treats as no file.
        trfPath = jsonObject.optString(KEY_TRF_PATH);
        return true;
    }
}

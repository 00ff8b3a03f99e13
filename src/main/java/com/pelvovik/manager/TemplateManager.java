/*
 * Holds the currently loaded template and the list of media slots filled from it, shared by every
 * caller through one instance. A template is loaded from a folder either synchronously or on a
 * thread-pool worker. On the worker, a zip file is first unpacked into a folder named after the
 * path's hash code. Each successful load clears the slots. setMediaList then copies the template's
 * replace items into the slot list and assigns media to the unlocked ones in order.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 模板工程
 *
 */
public class TemplateManager {

    /**
     * Album flag that is only stored and returned here; recycler does not reset it.
     */
    private boolean mIsBook = false;
    private TemplateInfo mTemplateInfo;
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();
    private TemplateManager() {
    }

    private static volatile TemplateManager sInstance;

    public static TemplateManager getInstance() {
        if (sInstance == null) {
            synchronized (TemplateManager.class) {
                if (sInstance == null) {
                    sInstance = new TemplateManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isBook() {
        return mIsBook;
    }

    /**
     * 是否为电子相册模板
     */
    public void setBook(boolean book) {
        this.mIsBook = book;
    }

    public boolean setLocalPath(String path) {
        mReplaceList.clear();
        mTemplateInfo = new TemplateInfo();
        // A failed read leaves no template, so getTemplateInfo returns null and the result is
        // false.
        if (!mTemplateInfo.readInfo(path))
            mTemplateInfo = null;
        return mTemplateInfo != null;
    }

    public interface OnTemplateListener {
        void onFinish(boolean result);
    }

    /**
     * @param path     模板ZIP包路径或模板目录
     * @param callback 加载完成回调
     */
    public void setLocalPath(final String path, final OnTemplateListener callback) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                String zipPath = path;
                boolean isDirectory = new File(zipPath).isDirectory();
                if (!isDirectory) {
                    // A path that is not a folder is treated as a zip archive. It is extracted
                    // into a subfolder of the template download folder named by path.hashCode(),
                    // and that subfolder is reused if it already exists.
                    zipPath = PathUtils.getFilePath(PathUtils.getDownTemplate(), String.valueOf(path.hashCode()));
                    if (!FileUtils.isExist(zipPath)) {
                        try {
                            zipPath = FileUtils.unzip(path, zipPath);
                        } catch (IOException e) {
                            // On an unzip error the earlier template and slots are dropped, so
                            // onFinish reports false.
                            e.printStackTrace();
                            zipPath = null;
                            mReplaceList.clear();
                            mTemplateInfo = null;
                        }
                    } else {
                        File config = new File(zipPath, "config.json");
                        //没有config.json，取内部目录
                        if (!FileUtils.isExist(config)) {
                            File folder = new File(zipPath);
                            File[] files = folder.listFiles();
                            if (files == null || files.length <= 0) {
                                return;
                            }
                            int i = 0;
                            for (; i < files.length; i++) {
                                if (files[i].isDirectory()) {
                                    zipPath = PathUtils.getFilePath(files[i]);
                                    break;
                                }
                            }
                            if (i == files.length
                            ) {
                                zipPath = null;
                            }
                        }
                    }
                }

                // If no inner folder was found, the earlier template and replace list are kept, and
                // onFinish reports whether any template is still loaded.
                if (!TextUtils.isEmpty(zipPath)) {
                    mReplaceList.clear();
                    mTemplateInfo = new TemplateInfo();
                    if (!mTemplateInfo.readInfo(zipPath))
                        mTemplateInfo = null;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (callback != null) {
                    callback.onFinish(mTemplateInfo != null);
                }
            }
        });
    }


    /**
     * 按顺序将媒体设置到未锁定的替换项
     *
     * @param dstList 替换用的媒体列表
     */
    public void setMediaList(ArrayList<MediaObject> dstList) {
        if (mTemplateInfo == null)
            return;
        mReplaceList.clear();
        mReplaceList.addAll(mTemplateInfo.getReplace(true));
        // EP indexes dstList and advances only when an unlocked slot takes a media. For example,
        // slots [unlocked, locked, unlocked] with media [A, B] become A, unchanged, B. Extra media
        // are ignored, and slots after the media run out keep what getReplace returned.
        int EP = 0;
        for (int di = 0; di < mReplaceList.size(); di++) {
            if (EP >= dstList.size())
                return;
            ReplaceMedia replaceMedia = mReplaceList.get(di);
            if (!replaceMedia.isLocking()) {
                MediaObject srcMedia = dstList.get(EP);
                replaceMedia.setMediaObject(srcMedia);
                EP++;
            }
        }
    }


    public TemplateInfo getTemplateInfo() {
        return mTemplateInfo;
    }

    /**
     * 获取全部替换媒体
     */
    public ArrayList<ReplaceMedia> getAllMediaList() {
        // Returns the live list, not a copy; it is empty after any load until setMediaList fills
        // it.
        return mReplaceList;
    }

    /**
     * 获取可替换的媒体列表
     */
    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        if (null == mTemplateInfo) {
            return null;
        }
        // Unlike getAllMediaList, this asks the template again each time and returns null when
        // none is loaded.
        return mTemplateInfo.getReplace(false);
    }


    public void recycler() {
        mTemplateInfo = null;
        mReplaceList.clear();
    }

}

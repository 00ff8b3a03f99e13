/*
 * Loads and caches doodle brush configurations through one shared instance. parsingConfig first
 * looks for a parsed config stored under the same local path. On a miss it reads config.json from
 * that path's folder, and it caches the result only if parsing succeeds. The eraser and basic-pen
 * configs are built from zips bundled as assets, unzipped once to their local path, then parsed.
 * recycle empties the cache.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DoodleManager {
    /**
     * Cache of parsed configs keyed by local path. Only configs whose parsing succeeded are
     * stored.
     */
    private final HashMap<String, DoodleInfoConfig> mParsingData = new HashMap<>();

    private static final String CONFIG = "config.json";

    private DoodleManager() {

    }

    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance.
     */
    private static volatile DoodleManager instance;

    public static DoodleManager getInstance() {
        if (null == instance) {
            synchronized (DoodleManager.class) {
                if (null == instance) {
                    instance = new DoodleManager();
                }
            }
        }
        return instance;
    }

    public void parsingConfig(DoodleInfoConfig config) {
        Set<Map.Entry<String, DoodleInfoConfig>> set = mParsingData.entrySet();
        for (Map.Entry<String, DoodleInfoConfig> entry : set) {
            // On a cache hit the stored config's data is copied into the caller's config, and no
            // file is read.
            if (entry.getKey().equals(config.getLocalPath())) {
                config.setConfig(entry.getValue());
                return;
            }
        }

        String path = PathUtils.getConfigPath(config.getLocalPath(), CONFIG);
        if (null == path)
            return;
        File file = new File(path);
        // The folder that holds config.json is passed to readFile and parsingConfig, not the file
        // itself.
        path = file.getParent();
        String data = PathUtils.readFile(path, CONFIG);
        if (TextUtils.isEmpty(data))
            return;
        if (config.parsingConfig(path, data)) {
            mParsingData.put(config.getLocalPath(), config);
        }
    }


    public void recycle() {
        mParsingData.clear();
    }

    public DoodleInfoConfig getEraseConfig(Context context) {
        String zipName = "brush/erase/file.zip";
        // The number only names the download file that the asset zip is copied to.
        int hash = 29435415;
        DoodleInfoConfig mConfigInfo = new DoodleInfoConfig(new ISortApi("-100", "橡皮檫"),
                new ICategoryApi("asset://" + zipName,
                        "", "橡皮檫"));
        //是否已经解压
        if (!FileUtils.isExist(mConfigInfo.getLocalPath())) {
            //从assets复制zip并解压
            String zipPath = PathUtils.getDownloadPath(String.valueOf(hash));
            CoreUtils.assetRes2File(context.getAssets(), zipName, zipPath);
            try {
                FileUtils.unzip(zipPath, mConfigInfo.getLocalPath());
            } catch (IOException e) {
                // If unzipping fails, the config is returned without its file settings parsed.
                return mConfigInfo;
            }
        }
        // Parsing runs whether the zip was just unzipped or already existed, and a cached result
        // is reused on later calls.
        parsingConfig(mConfigInfo);
        return mConfigInfo;
    }

    public DoodleInfoConfig getBaseConfig(Context context) {
        String zipName = "brush/basicPen/file.zip";
        // As in getEraseConfig, the number only names the download file for the copied zip.
        int hash = 1004181940;
        DoodleInfoConfig mConfigInfo = new DoodleInfoConfig(new ISortApi("-101", "基础画笔"),
                new ICategoryApi("asset://" + zipName,
                        "", "基础画笔"));
        //是否已经解压
        if (!FileUtils.isExist(mConfigInfo.getLocalPath())) {
            //从assets复制zip并解压
            String zipPath = PathUtils.getDownloadPath(String.valueOf(hash));
            CoreUtils.assetRes2File(context.getAssets(),
                    zipName
                    , zipPath);
            try {
                FileUtils.unzip(zipPath, mConfigInfo.getLocalPath());
            } catch (IOException e) {
                // If unzipping fails, the config comes back unparsed.
                return mConfigInfo;
            }
        }
        parsingConfig(mConfigInfo);
        return mConfigInfo;
    }


}

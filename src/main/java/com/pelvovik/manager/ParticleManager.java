/*
 * Finds a particle effect's config.json under a given folder and parses it with Gson into a
 * ParticleConfigInfo. The local path of the result is set to the folder holding the file. The
 * result is cached under the requested path until recycle.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ParticleManager {

    /**
     * 单例初始化类
     */
    private static volatile ParticleManager instance = null;
    /**
     * 已解析的粒子配置
     */
    private final HashMap<String, ParticleConfigInfo> mParsingData = new HashMap<>();

    private final static String CONFIG = "config.json";

    private ParticleManager() {
    }

    /**
     * 获得实例对象
     *
     * @return 实例对象
     */
    public static ParticleManager getInstance() {
        if (instance == null) {
            synchronized (ParticleManager.class) {
                if (instance == null) {
                    instance = new ParticleManager();
                }
            }
        }
        return instance;
    }

    public ParticleConfigInfo parsingConfig(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Linear scan of the cache by exact key; it finds the same entry a map lookup would.
        Set<Map.Entry<String, ParticleConfigInfo>> mapEntries = mParsingData.entrySet();
        for (Iterator<Map.Entry<String, ParticleConfigInfo>> it = mapEntries.iterator(); it.hasNext(); ) {
            Map.Entry<String, ParticleConfigInfo> next = it.next();
            if (next.getKey().equals(path)) {
                return next.getValue();
            }
        }

        // getConfigPath may locate the file below the given folder; its parent directory is both
        // the folder read from and the stored local path.
        String configPath = PathUtils.getConfigPath(path, CONFIG);
        if (configPath == null) {
            return null;
        }

        String configParent = new File(configPath).getParent();
        String configContent = PathUtils.readFile(configParent, CONFIG);
        if (TextUtils.isEmpty(configContent)) {
            return null;
        }

        ParticleConfigInfo particleConfigInfo = (ParticleConfigInfo) Gson.getInstance().getGson().fromJson(
                configContent,
                new TypeToken<ParticleConfigInfo>() {
                }.getType());

        // Only parsed results are cached, so an empty or unparsable config is read again on the
        // next call.
        if (particleConfigInfo != null) {
            particleConfigInfo.setLocalPath(configParent);
            mParsingData.put(path, particleConfigInfo);
        }

        return particleConfigInfo;
    }

    /**
     * 释放资源
     */
    public void recycle() {
        mParsingData.clear();
    }
}

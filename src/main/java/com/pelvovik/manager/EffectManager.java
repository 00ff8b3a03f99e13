/*
 * Maps an effect address to the id the core library gave it when registered, caching ids only
 * after a successful registration. The effect's files are looked for in a directory under
 * PathUtils.getRdEffects() named after the address's hashCode. It also resolves display names for
 * effect parameters from string resources, falling back to the raw name.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.models.customfilter.IEffect;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 特效: 已下载解压的特效 (目录为特效目录下地址的 hashCode) 注册到核心库后的 id
 */
public class EffectManager {

    private static volatile EffectManager instance;

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    private EffectManager() {
    }

    private final Map<String, Integer> mRegisteredData = new HashMap<>();

    /**
     * 特效的 id; 第一次取时注册已解压的特效
     *
     * @param file 特效的地址
     * @return id, 还没下载或注册失败时为 0
     */
    public synchronized int getRegistered(String file) {
        // A return of 0 means there is no id: an empty address, no unpacked directory, or a failed
        // registration.
        if (TextUtils.isEmpty(file)) {
            return 0;
        }
        Integer id = mRegisteredData.get(file);
        if (id != null) {
            return id;
        }
        // The directory name is the decimal hashCode, minus sign included, so a hash of -12345
        // looks in "-12345".
        String path = PathUtils.getFilePath(PathUtils.getRdEffects(), String.valueOf(file.hashCode()));
        if (!PathUtils.fileExists(path)) {
            return 0;
        }
        IEffect effect = AlvaZaHelper.registerEffect(path);
        // Failures are not cached, so a later call after the download retries the registration.
        if (effect == null || effect.getId() == 0) {
            return 0;
        }
        mRegisteredData.put(file, effect.getId());
        return effect.getId();
    }

    /**
     * 特效参数的显示名: 有字符串资源 "effect_param_" + 参数名 时用它, 否则就是参数名
     */
    public String getShowName(String paramName) {
        if (TextUtils.isEmpty(paramName)) {
            return "";
        }
        Context context = Utils.getContext();
        if (context != null) {
            // getIdentifier returns 0 when no such resource exists; a parameter "size" looks for
            // the string effect_param_size.
            int id = context.getResources().getIdentifier("effect_param_" + paramName, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return paramName;
    }
}

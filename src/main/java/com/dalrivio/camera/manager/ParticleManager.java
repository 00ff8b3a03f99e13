package com.dalrivio.camera.manager;

import android.content.Context;

import com.pelvovik.model.ParticleConfigInfo;
import com.dalrivio.camera.model.ParticleInfo;
import com.dalrivio.camera.model.ParticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a downloaded particle (its unzipped folder with config.json) into the particles the
 * recorder draws. The config is read by the editor's particle parser, which caches it per folder.
 */
public class ParticleManager {

    /**
     * Fills info's particle items from its local folder, once; an item already parsed is kept so
     * that its particles, and the changes made to them, stay.
     */
    public static void parsingConfig(Context context, ParticleInfo info) {
        if (info == null || (info.getParticleItems() != null && !info.getParticleItems().isEmpty())) {
            return;
        }
        ParticleConfigInfo configInfo = com.pelvovik.manager.ParticleManager.getInstance().parsingConfig(info.getLocalPath());
        if (configInfo == null) {
            return;
        }
        ParticleItem item = new ParticleItem();
        item.getParticle().setConfig(configInfo.getConfig(null));
        item.setSourcePath(configInfo.getLocalPath());
        List<ParticleItem> list = new ArrayList<>();
        list.add(item);
        info.setParticleItems(list);
    }
}

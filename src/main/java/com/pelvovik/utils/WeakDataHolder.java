/*
 * Hands large objects between screens through one process-wide map from id to weak reference, so a
 * saved object can still be collected once nothing else holds it. Every access is synchronized on
 * the single instance.
 */
package com.pelvovik.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 界面之间传大数据: 按 id 弱引用保存
 */
public class WeakDataHolder {

    private static final WeakDataHolder INSTANCE = new WeakDataHolder();

    public static WeakDataHolder getInstance() {
        return INSTANCE;
    }

    private final Map<String, WeakReference<Object>> mMap = new HashMap<>();

    private WeakDataHolder() {
    }

    public synchronized void saveData(String id, Object object) {
        // Saving under an id that is already used replaces the earlier reference.
        mMap.put(id, new WeakReference<>(object));
    }

    /**
     * @return 保存的数据, 没有或已回收时为 null
     */
    public synchronized Object getData(String id) {
        WeakReference<Object> reference = mMap.get(id);
        return reference == null ? null : reference.get();
    }

    public synchronized void clear() {
        mMap.clear();
    }
}

package com.alvaza.internal.editor.modal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;

/**
 * Stand-in for the native media object behind MediaObject2's native_* slots, under Robolectric: it keeps the
 * values written to each slot (size, type, id, ...) and gives them back, so that media made from a path keep
 * their size. A copy (native_setup) starts with the slots of the one it copies.
 */
@Implements(MediaObject2.class)
public class ShadowMediaObject2 {


    private final HashMap<Integer, Long> mSlots = new HashMap<>();
    private final HashMap<Integer, byte[]> mBytes = new HashMap<>();

    @Implementation
    protected void native_setup(MediaObject2 mediaObject) {
        ShadowMediaObject2 from = Shadow.extract(mediaObject);
        mSlots.putAll(from.mSlots);
        mBytes.putAll(from.mBytes);
    }

    @Implementation
    protected int native_setData(int infoIndex, byte[] value) {
        mBytes.put(infoIndex, value);
        return 0;
    }

    @Implementation
    protected void native_setData(int infoIndex, int value) {
        mSlots.put(infoIndex, (long) value);
    }

    @Implementation
    protected void native_setData(int infoIndex, long value) {
        mSlots.put(infoIndex, value);
    }

    @Implementation
    protected int native_getInteger(int infoIndex) {
        Long value = mSlots.get(infoIndex);
        return value == null ? 0 : value.intValue();
    }

    @Implementation
    protected long native_getLong(int infoIndex) {
        Long value = mSlots.get(infoIndex);
        return value == null ? 0 : value;
    }

    @Implementation
    protected byte[] native_getByteArray(int infoIndex) {
        return mBytes.get(infoIndex);
    }
}

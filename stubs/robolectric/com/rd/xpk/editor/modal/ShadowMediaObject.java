package com.rd.xpk.editor.modal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the rd engine's native media object behind MediaObject's native_* slots, under Robolectric: it
 * keeps the values written to each slot (type, identity, size, length, clip, rects, ...), the byte arrays (paths,
 * picture bytes) and the lists (paths, segments, flags), and gives them back, so that media made from a path keep
 * their path, size and length. A copy (native_setup with a source) starts with the values of the one it copies.
 */
@Implements(MediaObject.class)
public class ShadowMediaObject {

    private final HashMap<Integer, Long> slots = new HashMap<>();
    private final HashMap<Integer, byte[]> bytes = new HashMap<>();
    private final HashMap<Integer, ArrayList<Long>> lists = new HashMap<>();

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(MediaObject source) {
        // a new media plays at its own speed, 1x (slot 19, in hundredths), as the engine's
        slots.put(19, 100L);
        if (source != null) {
            ShadowMediaObject from = Shadow.extract(source);
            slots.putAll(from.slots);
            bytes.putAll(from.bytes);
            for (Map.Entry<Integer, ArrayList<Long>> list : from.lists.entrySet()) {
                lists.put(list.getKey(), new ArrayList<>(list.getValue()));
            }
        }
    }

    @Implementation
    protected void native_finalize() {
    }

    @Implementation
    protected int native_setData(int key, byte[] value) {
        bytes.put(key, value);
        return 0;
    }

    @Implementation
    protected void native_setData(int key, int value) {
        slots.put(key, (long) value);
    }

    @Implementation
    protected void native_setData(int key, long value) {
        slots.put(key, value);
    }

    @Implementation
    protected int native_getInteger(int key) {
        Long value = slots.get(key);
        return value == null ? 0 : value.intValue();
    }

    @Implementation
    protected long native_getLong(int key) {
        Long value = slots.get(key);
        return value == null ? 0 : value;
    }

    @Implementation
    protected byte[] native_getByteArray(int key) {
        return bytes.get(key);
    }

    /** An index outside the list appends the value. */
    @Implementation
    protected void native_setArrayData(int key, int index, long value) {
        ArrayList<Long> list = lists.get(key);
        if (list == null) {
            lists.put(key, list = new ArrayList<>());
        }
        if (index >= 0 && index < list.size()) {
            list.set(index, value);
        } else {
            list.add(value);
        }
    }

    @Implementation
    protected int native_getArrayDataSize(int key) {
        ArrayList<Long> list = lists.get(key);
        return list == null ? 0 : list.size();
    }

    @Implementation
    protected long native_getArrayData(int key, int index) {
        ArrayList<Long> list = lists.get(key);
        return list == null || index < 0 || index >= list.size() ? 0 : list.get(index);
    }

    /** Empties the list; gives how many values it held. */
    @Implementation
    protected int native_removeArrayData(int key) {
        ArrayList<Long> list = lists.remove(key);
        return list == null ? 0 : list.size();
    }
}

/*
 * Collects event codes in a synchronized list, each packed with an index shifted into bits 16 and
 * up, and turns them into a byte array through ParcelEx; marshalling empties the set, so each
 * batch of codes is written once.
 */
package com.alvaza.internal.eventset;

import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;

public class EventCodeSet {
    private final ArrayList<Long> codes = new ArrayList<Long>();

    public synchronized void clear() {
        codes.clear();
    }

    public synchronized boolean contains(int type) {
        for (Long code : codes) {
            // Only the low 16 bits are compared, so a type matches whatever index it was stored
            // with.
            if ((code & 0xFFFF) == type)
                return true;
        }
        return false;
    }

    public synchronized boolean add(long code) {
        return add(code, 0);
    }

    /**
     * @param code  事件code
     * @param index 写入高位（左移16位）的索引
     */
    public synchronized boolean add(long code, int index) {
        // Example: code 3 with index 2 is stored as 3 | (2 << 16) = 131075.
        Long c = (code | (((long) index) << 16));
        // Code 6 cancels a stored code 5 with the same index: the 5 is removed and the 6 is not
        // stored.
        if (code == 6L) {
            Long c1 = (0x0005 | (((long) index) << 16));
            if (codes.contains(c1)) {
                codes.remove(c1);
                return true;
            }
        }
        // Duplicates are not stored again but still report true.
        if (codes.contains(c))
            return true;
        return codes.add(c);
    }

    public synchronized byte[] marshall(boolean end_filter) {
        byte[] _eventCodes = null;
        ParcelEx parcel = ParcelEx.obtain();
        try {
            // An empty set with end_filter false writes nothing and yields null; otherwise the end
            // flag comes before the list.
            if (codes.size() > 0 || end_filter) {
                parcel.writeBoolean(end_filter);
                parcel.writeList(codes);
                this.clear();
                _eventCodes = parcel.marshall();
            }
        } finally {
            parcel.recycle();
        }
        return _eventCodes;
    }
}

package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.internal.editor.MediaFileReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the native media object behind MediaObject2's native_* slots, under Robolectric: it keeps the
 * values written to each slot (size, type, id, ...) and to each array (source times, properties, ...; an index
 * outside an array appends) and gives them back, so that media made from a path keep their size and path. A copy
 * (native_setup) starts with the slots and arrays of the one it copies. A request under key 0x1000 (an audio's beat
 * times, AudioObject.readCadenceTime: a float threshold) is answered under the same key as the engine does: the
 * count, then each beat time (s, from the clip's start) found by MediaFileReader in the loudness of the source's WAV
 * samples within the clip's time range; no answer for what it can't read.
 */
@Implements(MediaObject2.class)
public class ShadowMediaObject2 {


    private final HashMap<Integer, Long> mSlots = new HashMap<>();
    private final HashMap<Integer, byte[]> mBytes = new HashMap<>();
    private final HashMap<Integer, ArrayList<Long>> mArrays = new HashMap<>();

    @Implementation
    protected void native_setup(MediaObject2 mediaObject) {
        ShadowMediaObject2 from = Shadow.extract(mediaObject);
        mSlots.putAll(from.mSlots);
        mBytes.putAll(from.mBytes);
        for (Integer index : from.mArrays.keySet()) {
            mArrays.put(index, new ArrayList<>(from.mArrays.get(index)));
        }
    }

    @Implementation
    protected int native_setData(int infoIndex, byte[] value) {
        mBytes.put(infoIndex, infoIndex == 0x1000 && value != null ? beats(value) : value);
        return 0;
    }

    private byte[] beats(byte[] request) {
        byte[] path = mBytes.get(100);
        MediaFileReader file = path == null ? null : MediaFileReader.open(new String(path));
        if (file == null || !file.hasSamples()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(request, 0, request.length);
            parcel.setDataPosition(0);
            float threshold = parcel.readFloat();
            long start = native_getInteger(5), end = native_getInteger(6);
            if (end <= start) {
                end = file.durationMs;
            }
            float[] beats = file.beats(start, end, threshold);
            parcel.setDataSize(0);
            parcel.writeInt(beats.length);
            for (float beat : beats) {
                parcel.writeFloat(beat);
            }
            return parcel.marshall();
        } catch (IOException e) {
            return null;
        } finally {
            parcel.recycle();
        }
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

    private ArrayList<Long> array(int arrayIndex) {
        ArrayList<Long> array = mArrays.get(arrayIndex);
        if (array == null) {
            mArrays.put(arrayIndex, array = new ArrayList<>());
        }
        return array;
    }

    @Implementation
    protected void native_setArrayData(int arrayIndex, int index, long data) {
        ArrayList<Long> array = array(arrayIndex);
        if (index < 0 || index >= array.size()) {
            array.add(data);
        } else {
            array.set(index, data);
        }
    }

    @Implementation
    protected long native_getArrayData(int arrayIndex, int index) {
        ArrayList<Long> array = array(arrayIndex);
        return index >= 0 && index < array.size() ? array.get(index) : 0;
    }

    @Implementation
    protected int native_getArrayDataSize(int arrayIndex) {
        return array(arrayIndex).size();
    }

    @Implementation
    protected int native_removeArrayData(int arrayIndex) {
        mArrays.remove(arrayIndex);
        return 0;
    }
}

/*
 * Decodes a byte array into audio waveform points. The layout is a leading int count followed by
 * four ints per point, read into WavePoint objects held in a list.
 */
package com.alvaza.internal.filterutil;

import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WavePointList implements AudioWavePointInfo {

    private List<AudioWavePoint> points;

    public WavePointList(byte[] array) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            // The parcel is loaded with the whole array and rewound before reading. It is recycled
            // in finally even if a read fails.
            parcel.unmarshallAndReset(array, 0, array.length);
            int count = parcel.readInt();
            points = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                points.add(new WavePoint().readFrom(parcel));
            }
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public List<AudioWavePoint> getWavePoints() {
        // Returns the internal list itself, so changes made by a caller show up in this object.
        return points;
    }

    public static class WavePoint implements AudioWavePoint {

        private int leftMinimum;
        private int rightMinimum;
        private int leftMaximum;
        private int rightMaximum;

        public WavePoint readFrom(ParcelEx parcel) {
            // Reads in the order left minimum, right minimum, left maximum, right maximum, which
            // must match the writer. Returns this so the constructor can add it in one step.
            leftMinimum = parcel.readInt();
            rightMinimum = parcel.readInt();
            leftMaximum = parcel.readInt();
            rightMaximum = parcel.readInt();
            return this;
        }

        @Override
        public int getLeftCHMaximum() {
            return leftMaximum;
        }

        @Override
        public int getLeftCHMinimum() {
            return leftMinimum;
        }

        @Override
        public int getRightCHMaximum() {
            return rightMaximum;
        }

        @Override
        public int getRightCHMinimum() {
            return rightMinimum;
        }

        @Override
        public String toString() {
            // Formats with the default locale, so digit characters can vary with the device
            // locale.
            return String.format(Locale.getDefault(), "AudioWavePoint: " +
                            "Minimum(%d,%d),Maximum(%d,%d)", leftMinimum,
                    rightMinimum, leftMaximum, rightMaximum);
        }
    }
}

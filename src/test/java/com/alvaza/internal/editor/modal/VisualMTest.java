package com.alvaza.internal.editor.modal;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.alvaza.AlvaZa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisualMTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    /**
     * A gray mask picture with its mask's filters (as a picture's mask gives them) hands the
     * engine each filter under its own filter type.
     */
    @Test
    public void grayMediaFiltersKeepTheirTypes() {
        ImageObject picture = new ImageObject("a.jpg", 1000, 100, 100);
        picture.setGrayMediaFilePath("mask.png", false,
                new VisualM.FilterParameters().setFilterType(VisualM.FILTER_TYPE_DEWATERMARK));

        Parcel config = Parcel.obtain();
        byte[] data = picture.native_getByteArray(65546);
        config.unmarshall(data, 0, data.length);
        config.setDataPosition(0);
        config.readInt(); // low
        config.readInt(); // high
        config.readInt(); // no region
        config.readInt(); // appendNormalFilter
        byte[] filters = config.createByteArray();
        config.recycle();

        Parcel list = Parcel.obtain();
        list.unmarshall(filters, 0, filters.length);
        list.setDataPosition(0);
        assertEquals(VisualM.FILTER_TYPE_DEWATERMARK, list.readInt());
        list.recycle();
    }
}

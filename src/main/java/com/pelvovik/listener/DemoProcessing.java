package com.pelvovik.listener;

import android.graphics.Canvas;
import android.graphics.Matrix;

import boofcv.alg.color.ColorFormat;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.ImageType;

/**
 * T is a BoofCV image type; getImageType and getColorFormat tell the caller what input process
 * expects.
 */
public interface DemoProcessing<T extends ImageBase<T>> {

    ImageType<T> getImageType();

    ColorFormat getColorFormat();

    void initialize(int imageWidth, int imageHeight, int sensorOrientation);

    boolean isThreadSafe();

    // all computation happens in this function
    void process(T input);

    // This is called in a UI thread and can only draw on the provided canvas
    void onDraw(Canvas canvas,Matrix matrix);

    // Lets the algorithm know it is being stopped and it should clean up
    void stop();
}

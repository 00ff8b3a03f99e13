/*
 * Parses tab-separated keyframe text into a MorphInfo holding the source size, timed frames of
 * four point tracks and a duration. Each successful result is cached under its URI string or file
 * path. Both parsing overloads check the cache, read the whole text and hand it to initMorphInfo.
 * Failures return null and are not cached, so the same source is read again on the next call.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.MorphInfo;
import com.pelvovik.utils.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 变形（Morph）资源管理
 *
 */
public class MorphManager {
    private final HashMap<String, MorphInfo> mParsingData = new HashMap<>();

    private MorphManager() {
    }

    private static volatile MorphManager sInstance;

    public static MorphManager getInstance() {
        if (sInstance == null) {
            synchronized (MorphManager.class) {
                if (sInstance == null) {
                    sInstance = new MorphManager();
                }
            }
        }
        return sInstance;
    }


    public MorphInfo parsing(Context context, Uri uri) {
        MorphInfo data = mParsingData.get(uri.toString());
        if (null != data)
            return data;

        try {
            // Any failure while opening or reading the URI is swallowed by the catch below and
            // yields null.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            String content = readTxtFile(inputStream);
            if (TextUtils.isEmpty(content) || null == content)
                return null;
            MorphInfo morphInfo = initMorphInfo(content);
            if (null != morphInfo) {
                mParsingData.put(uri.toString(), morphInfo);
            }
            return morphInfo;
        } catch (Exception e) {

        }

        return null;
    }

    public MorphInfo parsing(Context context, String path) {
        MorphInfo data = mParsingData.get(path);
        if (null != data)
            return data;

        MorphInfo morphInfo = null;

        String content = PathUtils.readFile(path, null);
        if (TextUtils.isEmpty(content) || null == content)
            return null;

        morphInfo = initMorphInfo(content);
        if (null != morphInfo) {
            mParsingData.put(path, morphInfo);
        }

        return morphInfo;
    }


    /**
     * 释放资源
     */
    public void recycle() {
        mParsingData.clear();
    }

    private MorphInfo initMorphInfo(String content) {

        // Each header value is the text between one label and the next, so the labels must appear
        // in this order: units per second, width, height, pixel aspect ratio. A missing label
        // makes indexOf return -1, the substring fails, and the catch turns that into null.
        final String def_unitPerSecond = "Units Per Second\t";
        final String def_width = "Source Width\t";
        final String def_height = "Source Height\t";
        final String def_pixAspectRatio = "Source Pixel Aspect Ratio";

        final String def_points = "Frame\tX pixels\tY pixels";
        int unitPerSecondIndex = content.indexOf(def_unitPerSecond);
        int widthIndex = content.indexOf(def_width);
        int heightIndex = content.indexOf(def_height);
        int aspectRatioIndex = content.indexOf(def_pixAspectRatio);

        // Splitting on the point-table header gives the leading header text plus one piece per
        // table. At least five pieces are needed, and the last four are used as the point tracks.
        String[] split = content.split(def_points);
        int length = split.length;
        if (length < 5)
            return null;

        try {
            float unitNumber = 1.0f;
            // For example, "Units Per Second\t30" followed by "Source Width\t1920" yields 30 from
            // the trimmed text between the two labels.
            float unitPerSecond = Float.parseFloat(content.substring(unitPerSecondIndex + def_unitPerSecond.length(), widthIndex).trim());
            int width = Integer.parseInt(content.substring(widthIndex + def_width.length(), heightIndex).trim());
            int height = Integer.parseInt(content.substring(heightIndex + def_height.length(), aspectRatioIndex).trim());
            final String[] inputPoint = split[length - 4].trim().split("\n");
            final String[] inputTopPoint = split[length - 3].trim().split("\n");
            final String[] outputPoint = split[length - 2].trim().split("\n");
            final String[] outputTopPoint = split[length - 1].trim().split("\n");
            MorphInfo morphInfo = new MorphInfo();
            morphInfo.setSize(width, height);
            ArrayList<MorphInfo.Frame> frames = new ArrayList<>();
            // -1 marks that no frame number has been read yet; the first parsed frame becomes time
            // zero.
            float startFrame = -1.0f;
            // Rows are paired by position across the four blocks, so rows past the end of the
            // shortest block are ignored.
            final int number = Math.min(Math.min(inputPoint.length, Math.min(inputTopPoint.length, outputPoint.length)), outputTopPoint.length);
            for (int i = 0; i < number; i++) {
                // The frame number is the third field from the end, and X and Y are the last two,
                // so leading columns are ignored. Rows with fewer than three fields or a
                // non-numeric frame are skipped.
                String[] points = inputPoint[i].split("\t");
                if (points.length < 3)
                    continue;
                float curFrame = 0.0f;
                try {
                    curFrame = Float.parseFloat(points[points.length - 3]);
                    if (startFrame < 0)
                        startFrame = curFrame;
                } catch (Exception e) {
                    continue;
                }

                MorphInfo.Point inputTopPointF = getPointF(inputPoint[i]);
                MorphInfo.Point inputDownPointF = getPointF(inputTopPoint[i]);
                MorphInfo.Point outputTopPointF = getPointF(outputPoint[i]);
                MorphInfo.Point outputDownPointF = getPointF(outputTopPoint[i]);
                // A frame is kept only when all four rows hold numeric X and Y. Its time is the
                // frame count since the start divided by units per second: at 30 units per second,
                // frame 45 after a start of 0 gives 1.5. Frame receives the blocks in the order
                // first, second, fourth, third.
                if (null != inputTopPointF && null != inputDownPointF && null != outputTopPointF && null != outputDownPointF) {
                    float frameTime = (curFrame - startFrame) / unitPerSecond;
                    frames.add(new MorphInfo.Frame(frameTime, inputTopPointF, inputDownPointF, outputDownPointF, outputTopPointF));
                    // The duration is the largest frame time, but never below 1.0, because
                    // unitNumber starts there.
                    unitNumber = Math.max(unitNumber, frameTime);
                }
            }
            morphInfo.setDuration(unitNumber);
            morphInfo.setFrames(frames);
            return morphInfo;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private MorphInfo.Point getPointF(String text) {
        String[] pointF = text.split("\t");
        if (pointF.length < 3)
            return null;
        try {
            return new MorphInfo.Point(Float.parseFloat(pointF[pointF.length - 2]), Float.parseFloat(pointF[pointF.length - 1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the stream as UTF-8, ends every line with a newline and trims the result. It returns
     * null for a null stream or a read error, and the finally block closes the readers and the
     * stream.
     */
    private String readTxtFile(InputStream inputStream) {
        if (null != inputStream) {
            BufferedReader br = null;
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                br = new BufferedReader(in);

                String line;
                StringBuilder res = new StringBuilder();
                while (null != (line = br.readLine())) {
                    res.append(line);
                    res.append("\n");
                }
                in.close();
                br.close();
                return res.toString().trim();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != br) {
                        br.close();
                    }
                    if (null != in) {
                        in.close();
                    }
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}

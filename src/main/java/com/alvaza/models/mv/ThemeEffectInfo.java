/*
 * Turns one parsed theme effect description into a timeline media object for the editor, or null,
 * with the branch chosen by the case-insensitive values of filter and filterType. A multi-frame
 * PNG sequence becomes an SEO scene with evenly spaced frames. A screen or chroma video or single
 * image, an "acv" entry and (in the MV variant only) a "mask" video become BlendVisualM objects.
 * The two converters differ mainly in frame file naming and in how the timeline end is picked.
 * Setters must run before conversion, and conversion can write derived values back into duration
 * and begintime, so repeated calls may see changed fields.
 */
package com.alvaza.models.mv;

import android.graphics.BitmapFactory;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VideoConfiguration;

import java.io.File;
import java.util.Locale;

class ThemeEffectInfo {
    private final String TAG = "ThemeEffectInfo";
    /**
     * Selects the conversion branch ("png", "screen", "chroma", "acv", "mask"); compared ignoring
     * case, so a null or unknown value simply matches nothing.
     */
    private String filter;
    /**
     * A directory holding numbered PNG frames for image entries, but the media file itself for
     * video, acv and mask entries.
     */
    private String path;
    private String maskPath;
    private int begintime;
    /**
     * Zero means "derive it": the frame-sequence branches replace it with images * 100.
     */
    private int duration;

    // 0xAARRGGBB
    private int mChromaColor = 0xFF00FF00;

    /**
     * The default of 0..0 fails the trimEnd > trimStart test in the converters, so the source is
     * used untrimmed.
     */
    private int mTrimStart;
    private int mTrimEnd;

    public void setChromaColor(int color) {
        mChromaColor = color;
    }


    /**
     * Yields 1 only for filterType "buildin" combined with filter "gray" (any case); null fields
     * give 0 because equalsIgnoreCase on the literal returns false for null.
     */
    public int getBuildInFilterInt() {
        if ("buildin".equalsIgnoreCase(filterType) &&
                "gray".equalsIgnoreCase(filter)) {
            return 1;
        }

        return 0;
    }


    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }


    public int getBegintime() {
        return begintime;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public float getTrimStart() {
        return mTrimStart;
    }


    /**
     * Equal or reversed values are stored but ignored later, since trimming is applied only when
     * end > start.
     */
    public void setTimeRange(int trimStart, int trimEnd) {
        mTrimStart = trimStart;
        mTrimEnd = trimEnd;
    }


    public float getTrimEnd() {
        return mTrimEnd;
    }


    /**
     * When true, the end is passed as the negative of the theme's last duration, and frame
     * sequences repeat from frame 0.
     */
    private boolean repeat;

    public boolean getRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * -1 means unset; a value >= 0 is used as the repeat start frame only when repeat is false.
     */
    private int lastRepeat = -1;

    public int getLastRepeat() {
        return lastRepeat;
    }

    public void setLastRepeat(int lastRepeat) {
        this.lastRepeat = lastRepeat;
    }

    /**
     * Read only when lastRepeat >= 0; -1 leaves the repeat end index untouched.
     */
    private int repeatTo = -1;

    public int getRepeatTo() {
        return repeatTo;
    }

    public void setRepeatTo(int repeatTo) {
        this.repeatTo = repeatTo;
    }

    /**
     * Frame count: the sequence branch needs it > 0 because it divides by it, and the
     * screen/chroma image branch needs exactly 1.
     */
    private int images;

    public int getImages() {
        return images;
    }

    public void setImages(int images) {
        this.images = images;
    }

    /**
     * Prefix of frame file names, followed by the frame index and ".png".
     */
    private String imageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    private String filterType;

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }


    @Override
    public String toString() {
        return "ThemeEffectInfo{" +
                ", Hash=" + hashCode() +
                ", mChromaColor=" + mChromaColor +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", filter='" + filter + '\'' +
                ", path='" + path + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", begintime=" + begintime +
                ", duration=" + duration +
                ", filterType='" + filterType + '\'' +
                '}';
    }

    /**
     * Tries three branches in order (frame sequence, then screen/chroma, then acv) and returns the
     * first object built, or null when no branch matches or a file check, size probe or media
     * query fails.
     */
    public MediaObject2 toMediaObject(ThemeInfo themeInfo) {
        // Example: filterType "image" with filter "chroma" takes the chroma branch only when
        // images == 1; with images == 3 it is built as a frame sequence instead.
        if ("png".equalsIgnoreCase(getFilter())
                || ("image".equalsIgnoreCase(filterType) && !(images == 1 && ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter()))))
        ) {
            // Only frame 0 is probed, e.g. imageName "fx" gives "fx0.png" inside path; later
            // frames are added without checks.
            File f = new File(path, String.format(Locale.ROOT, "%s%d.png", imageName, 0));
            if (f.exists()) {
                if (images > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding reads the size without loading pixels; an unreadable
                    // file leaves outWidth/outHeight non-positive, and null is returned.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        //动画设置
                        if (duration == 0) {
                            // Written back to the field, so 12 frames give 1200 here and in every
                            // later call.
                            duration = images * 100;
                        }


                        // Integer division: duration 1000 over 3 images gives 333, placing frames
                        // at 0, 333 and 666.
                        long frameInterval = duration / images;
                        SEO scene = new SEO(options.outWidth, options.outHeight);

                        // The start is held no earlier than the theme head: head 2000 and
                        // begintime 500 give 2000.
                        int newBegintime = Math.max(themeInfo.getHeadDuration(), begintime);

                        // This range is kept only when neither repeat nor lastRepeat applies; both
                        // of those paths overwrite it.
                        scene.setTimelineRange(newBegintime, newBegintime + duration);
                        for (int i = 0; i < images; i++) {
                            scene.addMediaFilePath(i * frameInterval, new File(path, String.format(Locale.ROOT, "%s%d.png", imageName, i)).getAbsolutePath());
                        }
                        scene.setIntrinsicDuration(duration);
                        if (repeat) {
                            scene.setTimelineRange(newBegintime, -themeInfo.getLastDuration());
                            scene.setRepeatStartIndex(0);
                        } else if (lastRepeat >= 0) {
                            scene.setRepeatStartIndex(lastRepeat);
                            scene.setTimelineRange(newBegintime, -themeInfo.getLastDuration());
                            if (repeatTo >= 0) {
                                scene.setRepeatEndIndex(repeatTo);
                            }
                        }
                        return scene;
                    }

                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                VideoConfiguration config = new VideoConfiguration();
                // This local shadows the field; this.duration below still means the configured
                // value, and a non-positive result gives null.
                int duration = EnhanceVideoEditor.getMediaInfo(path, config, null);
                if (duration > 0) {
                    BlendVisualM object;
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        object = new BlendVisualM(path, duration, config.getVideoWidth(), config.getVideoHeight(), 8);
                        object.setChromaColor(mChromaColor);
                    } else {
                        object = new BlendVisualM(path, duration, config.getVideoWidth(), config.getVideoHeight());
                    }
                    object.enableForceSW(mForceSWDecoder);
                    // The intrinsic length is the larger of the configured and the probed
                    // duration.
                    object.setIntrinsicDuration(Math.max(this.duration, duration));
                    if (mTrimEnd > mTrimStart) {
                        object.setTimeRange(mTrimStart, mTrimEnd);
                    }
                    if (this.duration > 0) {
                        object.setTimelineRange(begintime, begintime + this.duration);
                    } else {
                        // Reached with this.duration <= 0: a repeating overlay ends at the
                        // negative last duration, otherwise at begintime + this.duration, which is
                        // no later than the start.
                        object.setTimelineRange(begintime, repeat ? -themeInfo.getLastDuration() : (begintime + this.duration));
                    }
                    return object;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                File f = new File(path, String.format(Locale.ROOT, "%s%d.png", imageName, 0));
                if (f.exists() && images == 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        String imagePath = new File(path, String.format(Locale.ROOT, "%s%d.png", imageName, 0)).getAbsolutePath();
                        BlendVisualM object;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            // No local shadow here, so this is the field, raised to at least 1.
                            object = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight, 8);
                            object.setChromaColor(mChromaColor);
                        } else {
                            object = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight);
                        }
                        if (this.duration > 0) {
                            object.setTimelineRange(begintime, begintime + this.duration);
                        } else {
                            object.setTimelineRange(begintime, repeat ? -themeInfo.getLastDuration() : (begintime + this.duration));
                        }
                        return object;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {

            // acv needs a positive configured duration, because nothing probes the file for its
            // length.
            if (getDuration() > 0) {
                BlendVisualM object;
                object = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
                object.setTimelineRange(begintime, begintime + getDuration());
                return object;
            }
        }

        return null;
    }


    /**
     * MV variant: frame names carry a five-digit zero-padded index, trimming is set before the
     * decoder flag, "mask" is handled, and repeat decides the timeline end even when a positive
     * duration is set.
     */
    public MediaObject2 toMediaObjectMV(ThemeInfo themeInfo) {
        if ("png".equalsIgnoreCase(getFilter())
                || ("image".equalsIgnoreCase(filterType) && !(images == 1 && ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter()))))
        ) {
            // imageName "fx" gives "fx00000.png", and frame 12 later becomes "fx00012.png".
            File f = new File(path, String.format(Locale.ROOT, "%s%05d.png", imageName, 0));
            if (f.exists()) {
                if (images > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        //动画设置
                        if (duration == 0) {
                            duration = images * 100;
                        }

                        long frameInterval = duration / images;
                        SEO scene = new SEO(options.outWidth, options.outHeight);

                        int newBegintime = Math.max(themeInfo.getHeadDuration(), begintime);

                        scene.setTimelineRange(newBegintime, newBegintime + duration);
                        for (int i = 0; i < images; i++) {
                            scene.addMediaFilePath(i * frameInterval, new File(path, String.format(Locale.ROOT, "%s%05d.png", imageName, i)).getAbsolutePath());
                        }
                        scene.setIntrinsicDuration(duration);
                        if (repeat) {
                            scene.setTimelineRange(newBegintime, -themeInfo.getLastDuration());
                            scene.setRepeatStartIndex(0);
                        } else if (lastRepeat >= 0) {
                            scene.setRepeatStartIndex(lastRepeat);
                            scene.setTimelineRange(newBegintime, -themeInfo.getLastDuration());
                            if (repeatTo >= 0) {
                                scene.setRepeatEndIndex(repeatTo);
                            }
                        }
                        return scene;
                    }

                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                VideoConfiguration config = new VideoConfiguration();
                int duration = EnhanceVideoEditor.getMediaInfo(path, config, null);
                if (duration > 0) {
                    BlendVisualM object;
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        object = new BlendVisualM(path, duration, config.getVideoWidth(), config.getVideoHeight(), 8);
                        object.setChromaColor(mChromaColor);
                    } else {
                        object = new BlendVisualM(path, duration, config.getVideoWidth(), config.getVideoHeight());
                    }
                    if (mTrimEnd > mTrimStart) {
                        object.setTimeRange(mTrimStart, mTrimEnd);
                    }
                    object.enableForceSW(mForceSWDecoder);
                    object.setIntrinsicDuration(Math.max(this.duration, duration));
                    // True only when this.duration is negative (or the sum overflows); the reset
                    // persists in the field.
                    if (begintime > begintime + this.duration) {
                        begintime = 0;
                    }
                    // With repeat, the end is the negative last duration whatever this.duration
                    // holds; without it, begintime 1000 and duration 500 give 1000..1500.
                    object.setTimelineRange(begintime, repeat ? -themeInfo.getLastDuration() : (begintime + this.duration));
                    return object;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                File f = new File(path, String.format(Locale.ROOT, "%s%05d.png", imageName, 0));
                if (f.exists() && images == 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        String imagePath = new File(path, String.format(Locale.ROOT, "%s%05d.png", imageName, 0)).getAbsolutePath();
                        BlendVisualM object;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            object = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight, 8);
                            object.setChromaColor(mChromaColor);
                        } else {
                            object = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight);
                        }
                        // Same end rule as the video case, but begintime is not reset here.
                        object.setTimelineRange(begintime, repeat ? -themeInfo.getLastDuration() : (begintime + this.duration));
                        return object;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {

            if (getDuration() > 0) {
                BlendVisualM object;
                object = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
                object.setTimelineRange(begintime, begintime + getDuration());
                return object;
            }
        } else if ("mask".equalsIgnoreCase(getFilter())) {

            // The video path is probed for length and size, and maskPath goes to the constructor
            // alongside it.
            VideoConfiguration config = new VideoConfiguration();
            int duration = EnhanceVideoEditor.getMediaInfo(path, config, null);
            if (duration > 0) {
                BlendVisualM object;
                object = new BlendVisualM(path, duration, config.getVideoWidth(), config.getVideoHeight(), 4, maskPath);
                object.enableForceSW(mForceSWDecoder);
                object.setIntrinsicDuration(Math.max(this.duration, duration));
                if (mTrimEnd > mTrimStart) {
                    object.setTimeRange(mTrimStart, mTrimEnd);
                }

                // Example: begintime 1000 with duration -500 and no repeat gives end 500, so null
                // is returned.
                int end = repeat ? -themeInfo.getLastDuration() : (begintime + this.duration);
                // Without repeat, no object is returned when the start lies after the computed end.
                if (repeat || begintime <= end) {
                    object.setTimelineRange(begintime, end);

                    return object;
                }
            }
        }

        return null;
    }

    /**
     * Applied only to video-backed objects (screen/chroma video and mask), never to image or acv
     * objects.
     */
    private boolean mForceSWDecoder;

    public void setForceSWDecoder(boolean forceSWDecoder) {
        mForceSWDecoder = forceSWDecoder;
    }
}

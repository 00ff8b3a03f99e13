/*
 * Builds gallery media lists from MediaStore content URIs. Callers make an ImageListParam through
 * one of the create*Param factories; it is Parcelable, so it can be passed between components.
 * They then hand it to createImageList. That method turns the location and include bits into one
 * query per source and drops empty queries unless excludeEmptyBuckets is set. It returns the
 * single query itself, a MergedImageList over several, or an EmptyImageList when the param is
 * flagged empty or the resolver is null.
 */
package com.rd.gallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.rd.lib.storage.StorageAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ImageManager {
    private static final Uri externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri videoUri = Uri.parse("content://media/external/video/media");

    public enum StorageLocation {
        NONE, INTERNAL, EXTERNAL, ALL;
    }

    @SuppressLint("DefaultLocale")
    public static class ImageListParam implements Parcelable {
        public StorageLocation location;
        /**
         * Bit mask tested in createImageList; bits other than 1, 2 and 4 have no effect there.
         */
        public int include;
        public int sort;
        public String bucket;
        public boolean empty;
        public boolean videoOnly;
        public boolean excludeEmptyBuckets;
        public boolean reverseOrder;

        public ImageListParam() {
        }

        @Override
        public String toString() {
            return String.format("ImageListParam{loc=%s,inc=%d,sort=%d,bucket=%s,empty=%b}",
                                 location, include, sort, bucket, empty);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null location is written as -1; the read order in the Parcel constructor must match
            // this write order.
            dest.writeInt(location == null ? -1 : location.ordinal());
            dest.writeInt(include);
            dest.writeInt(sort);
            dest.writeString(bucket);
            dest.writeInt(empty ? 1 : 0);
            dest.writeInt(videoOnly ? 1 : 0);
            dest.writeInt(excludeEmptyBuckets ? 1 : 0);
            dest.writeInt(reverseOrder ? 1 : 0);
        }

        public static final Creator<ImageListParam> CREATOR = new Creator<ImageListParam>() {

            @Override
            public ImageListParam createFromParcel(Parcel source) {
                return new ImageListParam(source);
            }

            @Override
            public ImageListParam[] newArray(int size) {
                return new ImageListParam[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel wrote them. The location int indexes
         * StorageLocation.values(), so reordering the enum constants changes which location a
         * parcelled number maps to.
         */
        private ImageListParam(Parcel source) {
            int loc = source.readInt();
            location = loc < 0 ? null : StorageLocation.values()[loc];
            include = source.readInt();
            sort = source.readInt();
            bucket = source.readString();
            empty = source.readInt() != 0;
            videoOnly = source.readInt() != 0;
            excludeEmptyBuckets = source.readInt() != 0;
            reverseOrder = source.readInt() != 0;
        }
    }

    /**
     * Returned when there is nothing to query. It has zero items, gives null for any position, and
     * gives a new empty map on each extras or metadata call.
     */
    private static final class EmptyImageList implements ImageList {
        @Override
        public void clear() {
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public ImageItem getItem(int position) {
            return null;
        }

        @Override
        public HashMap<String, String> getExtras() {
            return new HashMap<>();
        }

        @Override
        public HashMap<String, String> getMetadata() {
            return new HashMap<>();
        }
    }

    /**
     * Sort is fixed at 2 and bucket is left null, so every factory-made param covers all buckets.
     */
    private static ImageListParam createParam(StorageLocation loc, int inc) {
        ImageListParam param = new ImageListParam();
        param.location = loc;
        param.include = inc;
        param.sort = 2;
        param.bucket = null;
        return param;
    }

    public static ImageListParam createDefaultListParam(boolean hasSDCard) {
        return createListParam(hasSDCard, false);
    }

    /**
     * Without an SD card the param is only flagged empty, with a null location and an include of
     * zero. createImageList then returns an EmptyImageList for it.
     */
    public static ImageListParam createListParam(boolean hasSDCard, boolean excludeEmptyBuckets) {
        ImageListParam param;
        if (!hasSDCard) {
            param = new ImageListParam();
            param.empty = true;
        } else {
            param = createParam(StorageLocation.EXTERNAL, 1);
            param.excludeEmptyBuckets = excludeEmptyBuckets;
        }
        return param;
    }

    public static ImageListParam createExternalParam(boolean videoOnly) {
        // Include 12 sets bits 4 and 8. createImageList tests only 1, 2 and 4, so this param
        // yields video queries only.
        ImageListParam param = createParam(StorageLocation.EXTERNAL, 12);
        param.videoOnly = videoOnly;
        return param;
    }

    public static boolean hasStoragePermission() {
        return StorageAccess.isAvailable(true);
    }

    public static String getDcimPath() {
        File file = new File(Environment.getExternalStorageDirectory().toString(),
                Environment.DIRECTORY_DCIM);
        return file.toString();
    }

    public static String getPhotoPath() {
        File file = new File(Environment.getExternalStorageDirectory().toString(),
                "Photo");
        return file.toString();
    }

    /**
     * Computed once when the class loads. The hash is String.hashCode of the lower-cased path
     * written as decimal text, so for some paths it starts with a minus sign.
     */
    public static final String cameraDirectory = getDcimPath() + "/Camera";
    public static final String cameraDirectoryHash =
            String.valueOf(cameraDirectory.toLowerCase().hashCode());

    public static ImageList createImageList(ContentResolver cr, ImageListParam param) {
        StorageLocation loc = param.location;
        int inc = param.include;
        int sort = param.sort;
        String bucket = param.bucket;
        boolean empty = param.empty;
        boolean excludeEmptyBuckets = param.excludeEmptyBuckets;
        boolean reverse = param.reverseOrder;

        if (!empty && cr != null) {
            boolean hasSdcard = StorageAccess.isAvailable(false);
            ArrayList<BaseImageQuery> queries = new ArrayList<>();
            // include flags: 1 images, 2 DRM images, 4 videos
            if (hasSdcard && loc != StorageLocation.INTERNAL) {
                if ((inc & 1) != 0)
                    queries.add(new ImageQuery(cr, externalImageUri, sort, bucket, excludeEmptyBuckets));
                if ((inc & 4) != 0)
                    queries.add(new VideoQuery(cr, videoUri, sort, bucket, excludeEmptyBuckets));
            }
            // ALL adds internal sources on top of any external ones added above. INTERNAL gets
            // internal sources only.
            if ((loc == StorageLocation.INTERNAL) || (loc == StorageLocation.ALL)) {
                if ((inc & 1) != 0)
                    queries.add(new ImageQuery(cr, MediaStore.Images.Media.INTERNAL_CONTENT_URI, sort, bucket, excludeEmptyBuckets));
                if ((inc & 4) != 0)
                    queries.add(new VideoQuery(cr, MediaStore.Video.Media.INTERNAL_CONTENT_URI, sort, bucket, excludeEmptyBuckets));
                if ((inc & 2) != 0)
                    queries.add(new DrmImageQuery(cr, Uri.parse("content://drm/images"), sort, bucket, excludeEmptyBuckets));
            }
            // Empty queries are cleared and removed only when excludeEmptyBuckets is false. When
            // it is true, they stay in the list.
            if (!excludeEmptyBuckets) {
                Iterator<BaseImageQuery> iterator = queries.iterator();
                while (iterator.hasNext()) {
                    BaseImageQuery query = iterator.next();
                    if (query.isEmpty()) {
                        query.clear();
                        iterator.remove();
                    }
                }
            }
            // A single query is returned directly. Zero or several queries go into a
            // MergedImageList, so an empty query list still produces a MergedImageList rather than
            // an EmptyImageList. Example: EXTERNAL with include 1 and storage present gives one
            // ImageQuery, returned directly.
            return queries.size() == 1 ? queries.get(0) : new MergedImageList(queries.toArray(new ImageList[queries.size()]), sort, reverse);
        } else {
            return new EmptyImageList();
        }
    }
}

/*
 * Lists images or videos from one MediaStore uri as ImageItems. Subclasses say whether the items
 * are videos and may change the projection, filter and order of the single query. getCursor opens
 * the cursor lazily; count, item and bucket reads reuse it, and clear closes it, so the next read
 * queries again. A query that fails or returns null behaves as an empty list.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * An ImageList over one MediaStore uri. The cursor is opened on first use and kept until clear.
 * Sort 1 gives the oldest first, any other the newest first.
 */
public abstract class BaseImageQuery implements ImageList {
    /**
     * Any other sort value, including 0, puts the newest items first.
     */
    static final int SORT_ASCENDING = 1;

    protected final ContentResolver resolver;
    protected final Uri baseUri;
    protected final int sort;
    protected final String bucket;
    protected final boolean excludeEmptyBuckets;
    private Cursor cursor;

    protected BaseImageQuery(ContentResolver cr, Uri uri, int sort, String bucket, boolean excludeEmptyBuckets) {
        this.resolver = cr;
        this.baseUri = uri;
        this.sort = sort;
        this.bucket = bucket;
        this.excludeEmptyBuckets = excludeEmptyBuckets;
    }

    protected abstract boolean isVideo();

    protected String[] projection() {
        return new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
    }

    /**
     * Items of the bucket only, when one is given; items in no bucket are left out when
     * excludeEmptyBuckets is set.
     */
    protected String selection() {
        StringBuilder sb = new StringBuilder();
        if (bucket != null) {
            sb.append(MediaStore.Images.ImageColumns.BUCKET_ID).append(" = ?");
        }
        if (excludeEmptyBuckets) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(MediaStore.Images.ImageColumns.BUCKET_ID).append(" IS NOT NULL");
        }
        // With no bucket and no exclusion, null selects every row. Bucket "42" with exclusion
        // gives "bucket_id = ? AND bucket_id IS NOT NULL" with one argument.
        return sb.length() > 0 ? sb.toString() : null;
    }

    protected String[] selectionArgs() {
        return bucket != null ? new String[]{bucket} : null;
    }

    protected String sortOrder() {
        String order = sort == SORT_ASCENDING ? " ASC" : " DESC";
        // Items with the same date taken are ordered by id in the same direction, which gives a
        // fixed order for ties.
        return MediaStore.Images.ImageColumns.DATE_TAKEN + order + ", " + MediaStore.MediaColumns._ID + order;
    }

    /**
     * Synchronized so that only one cursor is opened and kept. A null result leaves the field
     * null, so the next call queries again.
     */
    protected final synchronized Cursor getCursor() {
        if (cursor == null) {
            try {
                cursor = resolver.query(baseUri, projection(), selection(), selectionArgs(), sortOrder());
            } catch (RuntimeException e) {
                // A provider that is missing or refuses the query gives an empty list
                cursor = null;
            }
        }
        return cursor;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public synchronized void clear() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public int getCount() {
        Cursor c = getCursor();
        return c != null ? c.getCount() : 0;
    }

    @Override
    public synchronized ImageItem getItem(int position) {
        Cursor c = getCursor();
        // A position outside the rows gives null instead of an exception.
        if (c == null || !c.moveToPosition(position)) {
            return null;
        }
        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        String path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        String mime = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        // DATE_TAKEN is looked up without throwing because a subclass projection may leave it out;
        // in that case the date is 0.
        int dateIndex = c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        long date = dateIndex >= 0 ? c.getLong(dateIndex) : 0;
        return new ImageItem(ContentUris.withAppendedId(baseUri, id), path, mime, date, isVideo());
    }

    @Override
    public synchronized HashMap<String, String> getExtras() {
        HashMap<String, String> buckets = new HashMap<>();
        Cursor c = getCursor();
        if (c == null) {
            return buckets;
        }
        int idIndex = c.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
        int nameIndex = c.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        if (idIndex < 0) {
            return buckets;
        }
        // Walks the whole shared cursor; getItem moves to its own position by index, so later
        // reads still work. A later row with the same bucket id overwrites the name.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            String id = c.getString(idIndex);
            if (id != null) {
                buckets.put(id, nameIndex >= 0 ? c.getString(nameIndex) : null);
            }
        }
        return buckets;
    }

    @Override
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("uri", baseUri.toString());
        metadata.put("sort", String.valueOf(sort));
        metadata.put("bucket", bucket);
        // Counting opens the cursor if it is not open yet.
        metadata.put("count", String.valueOf(getCount()));
        return metadata;
    }
}

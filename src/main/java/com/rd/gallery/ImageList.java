package com.rd.gallery;

import java.util.HashMap;

/**
 * A list of media items from one or more MediaStore queries.
 */
public interface ImageList {

    /**
     * Frees what the list holds (cursors, items); the list reads anew when asked again.
     */
    void clear();

    int getCount();

    /**
     * The item at the position, or null outside the list.
     */
    ImageItem getItem(int position);

    /**
     * The buckets (folders) the items lie in: bucket id to bucket name.
     */
    HashMap<String, String> getExtras();

    /**
     * What the list was made from: uri, sort, bucket and count.
     */
    HashMap<String, String> getMetadata();
}

/*
 * Combines several ImageLists into one lazily built, date-sorted list. The first call to getCount
 * or getItem builds it by reading every item of each source list in turn, skipping nulls, and then
 * sorting. The result is cached until clear drops it and clears each source, so the next read
 * rebuilds it from scratch. getExtras unions the bucket maps; a later list overwrites an earlier
 * one on the same bucket id.
 */
package com.rd.gallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Several ImageLists shown as one, ordered by date taken: oldest first for sort 1, newest first
 * otherwise, and the other way round with reverse.
 */
public class MergedImageList implements ImageList {
    private final ImageList[] lists;
    private final int sort;
    private final boolean reverse;
    private ArrayList<ImageItem> merged;

    public MergedImageList(ImageList[] lists, int sort, boolean reverse) {
        this.lists = lists;
        this.sort = sort;
        this.reverse = reverse;
    }

    private synchronized ArrayList<ImageItem> getMerged() {
        if (merged == null) {
            merged = new ArrayList<>();
            for (ImageList list : lists) {
                int count = list.getCount();
                for (int i = 0; i < count; i++) {
                    ImageItem item = list.getItem(i);
                    if (item != null) {
                        merged.add(item);
                    }
                }
            }
            // The two flags combine as an exclusive or: an ascending sort without reverse, or any
            // other sort with reverse, orders oldest first.
            final boolean ascending = (sort == BaseImageQuery.SORT_ASCENDING) != reverse;
            // A stable sort: items of equal date keep the order of their lists
            Collections.sort(merged, new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem a, ImageItem b) {
                    int c = Long.compare(a.getDateTaken(), b.getDateTaken());
                    // Negating flips the order; Long.compare returns only -1, 0 or 1, so the
                    // negation cannot overflow.
                    return ascending ? c : -c;
                }
            });
        }
        return merged;
    }

    @Override
    public synchronized void clear() {
        merged = null;
        for (ImageList list : lists) {
            list.clear();
        }
    }

    @Override
    public int getCount() {
        return getMerged().size();
    }

    @Override
    public ImageItem getItem(int position) {
        ArrayList<ImageItem> items = getMerged();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public HashMap<String, String> getExtras() {
        HashMap<String, String> buckets = new HashMap<>();
        for (ImageList list : lists) {
            buckets.putAll(list.getExtras());
        }
        return buckets;
    }

    @Override
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("lists", String.valueOf(lists.length));
        metadata.put("sort", String.valueOf(sort));
        metadata.put("reverse", String.valueOf(reverse));
        // getCount builds the merged list if it is not built yet, so asking for metadata can read
        // every source.
        metadata.put("count", String.valueOf(getCount()));
        return metadata;
    }
}

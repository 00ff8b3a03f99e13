/*
 * Holds an ordered list of ListItem and the HorizontalListViewEx it was attached to. Items are
 * only added, read by index, or iterated in insertion order.
 */
package com.rd.xpkuisdk.adapter;

import com.rd.xpkuisdk.model.ListItem;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The items of a HorizontalListViewEx, in order.
 */
public class ViewAdapter implements Iterable<ListItem> {
    private final ArrayList<ListItem> items = new ArrayList<ListItem>();
    private HorizontalListViewEx listView;

    public void add(ListItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public ListItem get(int index) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to getCount() − 1.
        return items.get(index);
    }

    /** The list view this adapter fills. */
    public void attachView(HorizontalListViewEx view) {
        listView = view;
    }

    public HorizontalListViewEx getListView() {
        return listView;
    }

    @Override
    public Iterator<ListItem> iterator() {
        return items.iterator();
    }
}

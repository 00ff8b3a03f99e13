/*
 * Backs a draggable grid with an ordered list of MediaObject, where a null entry draws as a grey
 * "+" tile and every other entry as an ExtListItemView thumbnail. Mutators change the list or the
 * selection and then call notifyDataSetChanged, so the grid rebuilds its items through getView.
 * getView marks the item at selectedIndex as selected and puts a red delete mark on it, whose
 * click goes to the OnItemActionListener. The listener also decides, per position, whether a text
 * mark is added. Thumbnails made by getView stay in itemViews until their item is rebuilt or
 * recycle() frees them all.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.ExtListItemView;

import java.util.ArrayList;

/**
 * The media of an edit, as thumbnails; the selected one shows a delete mark. A null item is the
 * list's trailing add item.
 */
public class MediaListAdapter extends BaseAdapter implements DraggableGridView.DragAdapter {
    /** What the items report back. Each screen overrides the forms it uses. */
    public interface OnItemActionListener {
        /**
         * The delete mark's click calls this and then onDeleteItem; both do nothing by default, so
         * a screen may override either one.
         */
        default void onDeleteClick() {
        }

        default void onDeleteItem() {
        }

        /**
         * getView asks this and isExtPic for each media position; if either returns true, a small
         * text mark is laid over the thumbnail's bottom-start corner.
         */
        default boolean isExtPicItem(int position) {
            return false;
        }

        default boolean isExtPic(int position) {
            return false;
        }
    }

    private final Context context;
    private final ArrayList<MediaObject> mediaList = new ArrayList<MediaObject>();
    /**
     * Thumbnails created by getView and not yet freed, so that recycle() can reach the ones the
     * grid still holds.
     */
    private final ArrayList<ExtListItemView> itemViews = new ArrayList<ExtListItemView>();
    private OnItemActionListener listener;
    /**
     * -1 matches no position, so no item is drawn selected or gets a delete mark.
     */
    private int selectedIndex = -1;
    /**
     * Picks the text of the mark added for positions the listener reports: "T" when true, "Tt"
     * otherwise.
     */
    private boolean pictureMode;

    public MediaListAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setPictureMode(boolean pictureMode) {
        this.pictureMode = pictureMode;
    }

    public ArrayList<MediaObject> getMediaList() {
        return mediaList;
    }

    public void addMedia(MediaObject media) {
        mediaList.add(media);
        notifyDataSetChanged();
    }

    public void addItem(MediaObject media) {
        addMedia(media);
    }

    public void addMedia(int index, MediaObject media) {
        // ArrayList.add throws IndexOutOfBoundsException when index is below 0 or above the size;
        // an index equal to the size appends.
        mediaList.add(index, media);
        notifyDataSetChanged();
    }

    public void insertMedia(int index, MediaObject media) {
        addMedia(index, media);
    }

    public void insertItem(int index, MediaObject media) {
        addMedia(index, media);
    }

    public void removeMedia(MediaObject media) {
        // Removes only the first entry equal to media; the list is unchanged if there is none.
        mediaList.remove(media);
        notifyDataSetChanged();
    }

    public void removeItem(MediaObject media) {
        removeMedia(media);
    }

    public void clearMedia() {
        mediaList.clear();
        notifyDataSetChanged();
    }

    /** The media at index; null outside the list or for the add item. */
    public MediaObject getMedia(int index) {
        // The range check lets getItem answer null for any position instead of throwing.
        if (index < 0 || index >= mediaList.size()) {
            return null;
        }
        return mediaList.get(index);
    }

    public MediaObject getMediaObject(int index) {
        return getMedia(index);
    }

    public void setSelectedIndex(int index) {
        // The index is not checked against the list; a value outside it simply matches no item.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Frees the thumbnails. */
    public void recycle() {
        // Each kept thumbnail is freed, then the list is emptied so a later call does not free
        // them again.
        for (ExtListItemView view : itemViews) {
            view.recycle();
        }
        itemViews.clear();
    }

    /** The media list follows a drag of the grid. */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // A position outside the media list leaves both the list and the selection as they are.
        if (fromPosition < 0 || fromPosition >= mediaList.size() || toPosition < 0 || toPosition >= mediaList.size()) {
            return;
        }
        // Remove-then-insert shifts the items between the two positions by one; moving 1 to 3 in
        // [a,b,c,d] gives [a,c,d,b].
        MediaObject moved = mediaList.remove(fromPosition);
        mediaList.add(toPosition, moved);
        // The selection follows the moved item when that item was the selected one.
        if (selectedIndex == fromPosition) {
            selectedIndex = toPosition;
        }
    }

    /** The dropped item becomes the selected one. */
    @Override
    public void onItemDropped(int index) {
        setSelectedIndex(index);
    }

    /**
     * The items the grid shows: the media, without the transitions that follow them in the list.
     */
    @Override
    public int getPageCount() {
        // Counts every entry that is not a Transition, null add entries included; [clip,
        // transition, clip, null] gives 3, while getCount gives 4.
        int count = 0;
        for (MediaObject media : mediaList) {
            if (!(media instanceof Transition)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the item is moved.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A grid hands back the wrapper of an item it keeps (convertView): its item is filled again
        // in place, as the grid goes on showing that one.
        FrameLayout item = convertView instanceof ViewGroup && ((ViewGroup) convertView).getChildAt(0) instanceof FrameLayout
                ? (FrameLayout) ((ViewGroup) convertView).getChildAt(0) : new FrameLayout(context);
        // The thumbnail from an earlier fill is found by its id, freed and dropped from itemViews
        // before the frame is emptied, so itemViews holds only thumbnails still shown.
        View old = item.findViewById(R.id.list_view_item);
        if (old instanceof ExtListItemView) {
            ((ExtListItemView) old).recycle();
            itemViews.remove(old);
        }
        item.removeAllViews();
        // Unlike getItem, this reads the list directly, so position must lie within it.
        MediaObject media = mediaList.get(position);
        if (media == null) {
            TextView add = new TextView(context);
            add.setText("+");
            add.setTextSize(28);
            add.setGravity(Gravity.CENTER);
            add.setTextColor(Color.WHITE);
            add.setBackgroundColor(Color.GRAY);
            item.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return item;
        }
        ExtListItemView thumb = new ExtListItemView(context);
        thumb.setId(R.id.list_view_item);
        thumb.setMedia(media);
        thumb.setSelected(position == selectedIndex);
        itemViews.add(thumb);
        item.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null && (listener.isExtPicItem(position) || listener.isExtPic(position))) {
            TextView mark = new TextView(context);
            mark.setText(pictureMode ? "T" : "Tt");
            mark.setTextColor(Color.WHITE);
            item.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        if (position == selectedIndex) {
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.RED);
            delete.setGravity(Gravity.CENTER);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both hooks fire from one click; the adapter itself removes nothing and
                    // leaves that to the listener.
                    if (listener != null) {
                        listener.onDeleteClick();
                        listener.onDeleteItem();
                    }
                }
            });
            // Converts 20 dp to pixels; at density 2.0 the mark is 40 by 40 px, pinned to the
            // top-end corner.
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            item.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        return item;
    }
}

/*
 * Shows a fixed palette of colors as a RecyclerView list of ColorView swatches, drawn as circles
 * or rectangles, and tracks one selected index in the base adapter's lastCheck. The palette array
 * is built once in the constructor and never changes, so the item count and positions stay the
 * same for the adapter's life. Each row's click listener is created with its view and stored as
 * the view's tag. Binding updates that listener's position, and a click selects the index and
 * reports the color to the item click listener. setColor lets callers select a swatch by color
 * value instead of by index.
 */
package com.pelvovik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.ui.ColorView;

/*颜色列表*/
public class ColorGlobalAdapter extends BaseRVAdapter<ColorGlobalAdapter.ItemHolder> {
    /**
     * Set once per adapter; onCreateViewHolder turns it into the ColorView mode given to every
     * holder, Circle when true and Rectangle otherwise.
     */
    private final boolean isCircle;
    /**
     * When true, index 0 is an extra leading swatch that binds with setNone(true), and setColor
     * never selects it.
     */
    private final boolean isNone;
    /**
     * Parsed color ints in display order; a row's position is its index into this array.
     */
    private final int[] colorArr;

    public ColorGlobalAdapter(boolean isCircle, boolean isNone) {
        this.isCircle = isCircle;
        this.isNone = isNone;
        // This palette is the else-branch palette with one more "#cccccc" entry in front, so index
        // i here holds the same color as index i - 1 there.
        if (isNone) {
            colorArr = new int[]{Color.parseColor("#cccccc"), Color.parseColor("#cccccc"), Color.parseColor("#999999"), Color.parseColor("#ffffff"), Color.parseColor("#666666"), Color.parseColor("#000000"),
                    Color.parseColor("#ffcdd2"), Color.parseColor("#ff8a80"), Color.parseColor("#fe5252"), Color.parseColor("#fe0000"), Color.parseColor("#ff1838"), Color.parseColor("#b61c1c"),
                    Color.parseColor("#ffd9c6"), Color.parseColor("#ffb18b"), Color.parseColor("#fa864b"), Color.parseColor("#ff7101"), Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"), Color.parseColor("#fff589"), Color.parseColor("#ffde00"), Color.parseColor("#ffbf17"), Color.parseColor("#ab7433"),
                    Color.parseColor("#ffd9e8"), Color.parseColor("#ffaac1"), Color.parseColor("#ff619c"), Color.parseColor("#fb00ff"), Color.parseColor("#fe287e"), Color.parseColor("#8f1e4a"),
                    Color.parseColor("#e7e2ff"), Color.parseColor("#c5c4fe"), Color.parseColor("#85808e"), Color.parseColor("#9055ff"), Color.parseColor("#42369a"),
                    Color.parseColor("#b7dcf6"), Color.parseColor("#8fc2f4"), Color.parseColor("#479df4"), Color.parseColor("#047afe"), Color.parseColor("#0024ff"), Color.parseColor("#2d5094"),
                    Color.parseColor("#c0f1f5"), Color.parseColor("#96e6ed"), Color.parseColor("#61dce4"), Color.parseColor("#00cce5"), Color.parseColor("#016f88"),
                    Color.parseColor("#d3f1e9"), Color.parseColor("#b6f5cb"), Color.parseColor("#69f0ae"), Color.parseColor("#00e676"), Color.parseColor("#00ff55"), Color.parseColor("#19893f"),
                    Color.parseColor("#e9eac8"), Color.parseColor("#c3cf47"), Color.parseColor("#899523"), Color.parseColor("#517933"), Color.parseColor("#3c5c37"),
                    Color.parseColor("#dad0ce"), Color.parseColor("#b3a6a0"), Color.parseColor("#88776d"), Color.parseColor("#6b5a50"), Color.parseColor("#4a4138"),
                    Color.parseColor("#efd2cc"), Color.parseColor("#d37971"), Color.parseColor("#a64f58"),
                    Color.parseColor("#f0c195"), Color.parseColor("#dd9775"), Color.parseColor("#bb7d56"),
                    Color.parseColor("#e9d8a4"), Color.parseColor("#edc654"), Color.parseColor("#c9a562"),
                    Color.parseColor("#c0c37e"), Color.parseColor("#899b73"), Color.parseColor("#4f6f58"),
                    Color.parseColor("#70a19d"), Color.parseColor("#009488"), Color.parseColor("#277f73"),
                    Color.parseColor("#90c2cd"), Color.parseColor("#70bec2"), Color.parseColor("#177e9d"),
                    Color.parseColor("#a4bdd3"), Color.parseColor("#6b8fc1"), Color.parseColor("#465773"),
                    Color.parseColor("#ceb7c9"), Color.parseColor("#a9a3a8"), Color.parseColor("#7e526d")};

        } else {
            // Palette without the leading none entry; here index 0 is an ordinary selectable
            // color.
            colorArr = new int[]{Color.parseColor("#cccccc"), Color.parseColor("#999999"), Color.parseColor("#ffffff"), Color.parseColor("#666666"), Color.parseColor("#000000"),
                    Color.parseColor("#ffcdd2"), Color.parseColor("#ff8a80"), Color.parseColor("#fe5252"), Color.parseColor("#fe0000"), Color.parseColor("#ff1838"), Color.parseColor("#b61c1c"),
                    Color.parseColor("#ffd9c6"), Color.parseColor("#ffb18b"), Color.parseColor("#fa864b"), Color.parseColor("#ff7101"), Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"), Color.parseColor("#fff589"), Color.parseColor("#ffde00"), Color.parseColor("#ffbf17"), Color.parseColor("#ab7433"),
                    Color.parseColor("#ffd9e8"), Color.parseColor("#ffaac1"), Color.parseColor("#ff619c"), Color.parseColor("#fb00ff"), Color.parseColor("#fe287e"), Color.parseColor("#8f1e4a"),
                    Color.parseColor("#e7e2ff"), Color.parseColor("#c5c4fe"), Color.parseColor("#85808e"), Color.parseColor("#9055ff"), Color.parseColor("#42369a"),
                    Color.parseColor("#b7dcf6"), Color.parseColor("#8fc2f4"), Color.parseColor("#479df4"), Color.parseColor("#047afe"), Color.parseColor("#0024ff"), Color.parseColor("#2d5094"),
                    Color.parseColor("#c0f1f5"), Color.parseColor("#96e6ed"), Color.parseColor("#61dce4"), Color.parseColor("#00cce5"), Color.parseColor("#016f88"),
                    Color.parseColor("#d3f1e9"), Color.parseColor("#b6f5cb"), Color.parseColor("#69f0ae"), Color.parseColor("#00e676"), Color.parseColor("#00ff55"), Color.parseColor("#19893f"),
                    Color.parseColor("#e9eac8"), Color.parseColor("#c3cf47"), Color.parseColor("#899523"), Color.parseColor("#517933"), Color.parseColor("#3c5c37"),
                    Color.parseColor("#dad0ce"), Color.parseColor("#b3a6a0"), Color.parseColor("#88776d"), Color.parseColor("#6b5a50"), Color.parseColor("#4a4138"),
                    Color.parseColor("#efd2cc"), Color.parseColor("#d37971"), Color.parseColor("#a64f58"),
                    Color.parseColor("#f0c195"), Color.parseColor("#dd9775"), Color.parseColor("#bb7d56"),
                    Color.parseColor("#e9d8a4"), Color.parseColor("#edc654"), Color.parseColor("#c9a562"),
                    Color.parseColor("#c0c37e"), Color.parseColor("#899b73"), Color.parseColor("#4f6f58"),
                    Color.parseColor("#70a19d"), Color.parseColor("#009488"), Color.parseColor("#277f73"),
                    Color.parseColor("#90c2cd"), Color.parseColor("#70bec2"), Color.parseColor("#177e9d"),
                    Color.parseColor("#a4bdd3"), Color.parseColor("#6b8fc1"), Color.parseColor("#465773"),
                    Color.parseColor("#ceb7c9"), Color.parseColor("#a9a3a8"), Color.parseColor("#7e526d")};
        }

        // Selects the first swatch at start; with isNone that is the none entry at index 0.
        lastCheck = 0;
    }

    @NonNull
    @Override
    public ColorGlobalAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_color, parent, false);
        // One listener per created view; it reads its own position field, which onBindViewHolder
        // resets on every rebind, so a recycled row reports its current position.
        BaseItemClickListener baseItemClickListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The selection is changed before the external callback is invoked.
                setChecked(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            }
        };
        itemView.setOnClickListener(baseItemClickListener);
        // Stored as the tag so onBindViewHolder can find this listener again and update its
        // position without creating a new one.
        itemView.setTag(baseItemClickListener);

        // Rectangle unless isCircle; the mode is fixed for the holder when it is built.
        ColorView.MODE mode = ColorView.MODE.Rectangle;
        mode = isCircle ? ColorView.MODE.Circle : mode;
        return new ItemHolder(itemView, mode);
    }

    /**
     * Binding first points the row's stored click listener at this position, then sets color, none
     * flag and check state, because a recycled view still shows the values of its previous row.
     */
    @Override
    public void onBindViewHolder(@NonNull ColorGlobalAdapter.ItemHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mColorView.setColor(colorArr[position]);

        // setNone is only called for an isNone palette; positions other than 0 get false, which
        // resets a recycled view that last showed the none entry.
        if (isNone) {
            holder.mColorView.setNone(position == 0);
        }
        // Only the row equal to lastCheck is drawn checked; every other row is unchecked, which
        // clears stale checks on recycled views.
        holder.mColorView.setChecked(lastCheck == position);
    }


    @Override
    public int getItemCount() {
        return colorArr.length;
    }

    /**
     * No bounds check: pos must be in 0..getItemCount()-1, otherwise the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getItem(int pos) {
        return colorArr[pos];
    }

    /**
     * Selects the first swatch whose value equals color and refreshes the list; if nothing
     * matches, lastCheck and the views stay unchanged.
     */
    public void setColor(int color) {
        // Starts at 1 for an isNone palette so the none entry is skipped. Example: with isNone,
        // setColor(Color.parseColor("#cccccc")) matches index 1, not 0; without isNone the same
        // call selects index 0.
        for (int i = isNone ? 1 : 0; i < colorArr.length; i++) {
            if (colorArr[i] == color) {
                lastCheck = i;
                // A full refresh rebinds every row, so both the previous and the new checked
                // swatch redraw.
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Static holder: it looks up the ColorView once and applies the mode chosen at creation.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ColorView mColorView;

        ItemHolder(@NonNull View itemView, ColorView.MODE mode) {
            super(itemView);
            mColorView = (ColorView) itemView.findViewById(R.id.ivColor);
            mColorView.setMode(mode);
        }
    }
}

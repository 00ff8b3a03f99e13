/*
 * Shows a list of adjustment entries, each a name label above a seek bar. Binding sets the bar
 * from the entry's float value scaled by the bar's maximum. A user drag writes the fraction back
 * into the same entry object and reports it to the listener with trackTouch false, and releasing
 * the bar reports it again with trackTouch true. addAll replaces the whole list and redraws every
 * row.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.ItemHolder> {
    public interface AdjustListener {
        void onProgressChanged(AdjustMenu menu, boolean trackTouch);
    }

    private final AdjustListener mListener;
    private final ArrayList<AdjustMenu> mMenuList = new ArrayList<>();

    public AdjustAdapter(AdjustListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_adjust, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        AdjustMenu menu = mMenuList.get(position);
        holder.mTvName.setText(menu.getTitle());
        // The value is stored as a fraction of the bar's maximum: with a maximum of 100, a value
        // of 0.5 gives progress 50, and the cast truncates 0.257 to 25.
        holder.mSeekBar.setProgress((int)(menu.getValue() * holder.mSeekBar.getMax()));

        // Holders are recycled, so the listener is replaced on every bind; each closure captures
        // the menu for this position, so drags on a reused row update the entry now shown.
        holder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress call during binding fires this callback with fromUser false, so
                // the guard keeps binding from writing the value back or notifying the listener.
                if(fromUser) {
                    // Converts back to a fraction: progress 25 on a maximum of 100 stores 0.25,
                    // and the 1F factor avoids integer division, which would give 0.
                    menu.setValue(progress * 1F / seekBar.getMax());
                    mListener.onProgressChanged(menu, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the value once more when the finger lifts, flagged true, so the listener
                // can tell intermediate drag updates from the final one.
                mListener.onProgressChanged(menu, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenuList.size();
    }

    /**
     * Clears before copying, so the adapter keeps its own list and later changes to the argument
     * list do not alter the rows.
     */
    public void addAll(ArrayList<AdjustMenu> menuList) {
        mMenuList.clear();
        mMenuList.addAll(menuList);
        notifyDataSetChanged();
    }

    static
    class ItemHolder extends RecyclerView.ViewHolder {

        ExtSeekBar2 mSeekBar;
        TextView mTvName;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mSeekBar = itemView.findViewById(R.id.seekBar);
            mSeekBar.setProportion(100f);
        }
    }
}

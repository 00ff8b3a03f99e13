/*
 * Lists feature entries as name and icon pairs held in two parallel lists. andAll replaces both
 * lists' contents with the given elements, and the row count follows names, so icons needs at
 * least as many entries as names. Each row shows the name and uses the icon as a drawable resource
 * for its background.
 */
package com.ve.demo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.adapter.BaseRVAdapter;

import java.util.ArrayList;

public class SmallFunctionsAdapter extends BaseRVAdapter<SmallFunctionsAdapter.SmallFunctionsHolder> {

    private ArrayList<Integer> icons;
    private ArrayList<String> names;

    public SmallFunctionsAdapter() {
        icons = new ArrayList<>();
        names = new ArrayList<>();
    }

    /**
     * Clears before adding, so the lists hold only the new entries: passing three names and three
     * icons after an earlier five leaves exactly three of each.
     */
    public void andAll(ArrayList<String> names, ArrayList<Integer> icons) {
        this.names.clear();
        this.icons.clear();
        this.names.addAll(names);
        this.icons.addAll(icons);
    }

    @Override
    public SmallFunctionsAdapter.SmallFunctionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View root = layoutInflater.inflate(R.layout.item_small_functions, parent, false);
        SmallFunctionsAdapter.SmallFunctionsHolder lvh = new SmallFunctionsAdapter.SmallFunctionsHolder(root);
        return lvh;
    }

    @Override
    public void onBindViewHolder(SmallFunctionsHolder holder, int position) {
        holder.mName.setText(names.get(position));
        // The icon value is a drawable resource id, set as the view's background rather than its
        // image.
        holder.mIcon.setBackgroundResource(icons.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }



    /**
     * Looks up the icon and label once per inflated row.
     */
    public class SmallFunctionsHolder extends RecyclerView.ViewHolder {

        ImageView mIcon;
        TextView mName;

        public SmallFunctionsHolder(View itemView) {
            super(itemView);

            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.name);
        }
    }
}

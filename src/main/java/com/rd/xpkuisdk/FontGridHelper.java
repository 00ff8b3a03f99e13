/*
 * Fills a GridView with a font picker whose first row is the system font, followed by the font
 * files from FontManager. A tap marks the row as checked, which recolors the grid, and then
 * reports the row's string and position to the listener. recycle detaches the adapter from the
 * grid.
 */
package com.rd.xpkuisdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rd.xpkuisdk.manager.FontManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills a grid with the fonts: first "默认字体" (the system font), then FontManager's files. A
 * tap checks the font and reports its path (or "默认字体") and position.
 */
public class FontGridHelper {
    public interface OnFontSelectListener {
        void onFontSelected(String path, int position);
    }

    /**
     * Public, so callers can set the checked row, for example to restore an earlier choice.
     */
    public final FontAdapter adapter;
    private final GridView grid;

    public FontGridHelper(GridView grid, final OnFontSelectListener listener) {
        this.grid = grid;
        // Position 0 is the "默认字体" entry; position i ≥ 1 is FontManager's font i − 1.
        ArrayList<String> items = new ArrayList<String>();
        items.add("默认字体");
        items.addAll(FontManager.getInstance().getFonts());
        adapter = new FontAdapter(items);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check is updated before the listener runs, so the listener sees the grid
                // already showing the new choice.
                adapter.setChecked(position);
                if (listener != null) {
                    // For position 0 this passes the "默认字体" text rather than a path, so callers
                    // must compare against it or use position 0.
                    listener.onFontSelected(adapter.items.get(position), position);
                }
            }
        });
    }

    public void recycle() {
        grid.setAdapter(null);
    }

    public final class FontAdapter extends BaseAdapter {
        private final ArrayList<String> items;
        /**
         * Defaults to 0, so the system font row is highlighted until a tap or setChecked changes
         * it.
         */
        private int checked;

        FontAdapter(ArrayList<String> items) {
            this.items = items;
        }

        public void setChecked(int position) {
            checked = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView; otherwise a new one is built.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            String item = items.get(position);
            view.setGravity(Gravity.CENTER);
            view.setPadding(8, 16, 8, 16);
            if (position == 0) {
                view.setText(item);
                view.setTypeface(Typeface.DEFAULT);
            } else {
                // Shows only the file name, and renders the label in the font itself.
                view.setText(new File(item).getName());
                try {
                    view.setTypeface(Typeface.createFromFile(item));
                } catch (RuntimeException e) {
                    view.setTypeface(Typeface.DEFAULT);
                }
            }
            // The checked row is yellow and all others are white.
            view.setTextColor(position == checked ? Color.YELLOW : Color.WHITE);
            return view;
        }
    }
}

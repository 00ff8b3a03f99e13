/*
 * Home-page tab: the two-argument constructor reads a label from index 0 of the tab_view
 * styleable, inflates tab_view_layout into itself and keeps the context for colour lookups.
 * setSelected shows the icon and switches the label colour between the selected and normal
 * colours; setEnabled passes the state to both children. The child views and context are only set
 * in init, so those methods expect a view built through that constructor.
 */
package com.ve.demo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 描述：主页选项卡
 */
public class TabView extends LinearLayout {

    private TextView mName;
    private ImageView mIcon;
    private String mNameText;
    private int mTextSize;
    private Context mContext;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tab_view);
        mNameText = typedArray.getString(0);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.tab_view_layout, this);
        mName = (TextView) findViewById(R.id.name);
        mIcon = (ImageView) findViewById(R.id.icon);

        mName.setText(mNameText);
    }

    public void setText(String name) {
        mName.setText(name);
    }


    @Override
    public void setSelected(boolean isSelect) {
        // INVISIBLE keeps the icon's space, so the label does not shift when selection changes.
        mIcon.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        // The selected state picks draft_text_selectet_color, otherwise draft_text_color.
        mName.setTextColor(isSelect ? mContext.getResources().getColor(R.color.draft_text_selectet_color) : mContext.getResources().getColor(R.color.draft_text_color));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the enabled state to both children so their state-based drawables and colours
        // follow the tab.
        mIcon.setEnabled(enabled);
        mName.setEnabled(enabled);
    }
}

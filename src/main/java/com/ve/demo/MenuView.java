/*
 * Compound tab for the video edit menu: the attribute-set constructor reads a label and an icon
 * resource from the menuView styleable, inflates menu_view_layout into itself and fills the text
 * and icon. setText and setDrawables change them later, and setEnabled passes the enabled state to
 * both children. The child views are only looked up in init, so those three methods expect a view
 * built through the two-argument constructor.
 */
package com.ve.demo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 描述：编辑视频选项卡
 */
public class MenuView extends LinearLayout {

    private String TAG = "EditMenuView===>";

    private TextView mName;
    private ImageView mIcon;

    private String mNameText;
    private int mIconId;

    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.menuView);
        // Positions index into the menuView styleable array: index 1 is read as the label, index 0
        // as the icon resource.
        mNameText = typedArray.getString(1);
        // 0 means no icon was set
        mIconId = typedArray.getResourceId(0, 0);
        // Returns the TypedArray for reuse; every read must happen before this call.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.menu_view_layout, this);

        mName = findViewById(R.id.name);
        mIcon = findViewById(R.id.icon);

        mName.setText(mNameText);
        if (mIconId != 0) {
            mIcon.setBackgroundResource(mIconId);
        }
    }

    public void setText(String text) {
        mName.setText(text);
    }

    public void setDrawables(int id) {
        mIcon.setBackgroundResource(id);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passing the state to the children lets their own enabled-state drawables and text
        // colours follow the tab.
        mIcon.setEnabled(enabled);
        mName.setEnabled(enabled);
    }
}

/*
 * Bottom-sheet list dialog. Its Builder inflates dialog_select2 once and gives the RecyclerView a
 * LinearLayoutManager. The title and adapter are written straight into that inflated view.
 * create() then places the view in a dialog themed with dialog_style, full width and anchored to
 * the bottom of the screen.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

/**
 * 底部弹出的选择列表：标题 + 列表(由调用者的adapter提供)
 */
public class Select2Dialog extends Dialog {

    public Select2Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        /**
         * Both flags default to true and are applied to the dialog only inside create().
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_select2, null);
            RecyclerView recyclerView = mView.findViewById(R.id.recyclerView);
            // A default LinearLayoutManager lists the items vertically.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setTitle(String title) {
            ((TextView) mView.findViewById(R.id.tvTitle)).setText(title);
            return this;
        }

        /**
         * The adapter is attached at once, so it can be set before or after the title.
         */
        public Builder setAdapter(RecyclerView.Adapter<?> adapter) {
            ((RecyclerView) mView.findViewById(R.id.recyclerView)).setAdapter(adapter);
            return this;
        }

        public Select2Dialog create() {
            Select2Dialog dialog = new Select2Dialog(mContext, R.style.dialog_style);
            // The dialog takes the view inflated in this Builder's constructor.
            dialog.setContentView(mView);
            Window window = dialog.getWindow();
            if (null != window) {
                // Removes the window's default background, so only the inflated layout is drawn.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Sets full screen width, height fitted to the content, and position at the bottom
                // edge.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            // The flags are copied here, so setter calls on the Builder after create() do not
            // affect this dialog.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}

/*
 * Builds a loading dialog from the dialog_loading layout with the my_dialog_style theme. Builder
 * setters choose a message, whether it is shown, and whether back or an outside touch cancels; by
 * default the message is shown and neither cancels. create inflates a new view each call, so one
 * builder can make several dialogs.
 */
package com.ve.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ve.demo.R;

public class BaseLoading extends Dialog {

    public BaseLoading(Context context) {
        super(context);
    }

    public BaseLoading(Context context, int style) {
        super(context, style);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults: message shown, back key and outside touch don't cancel.
         */
        private boolean isShowMessage = true;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置加载文案
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置是否显示加载文案
         * @param isShowMessage 默认显示加载文案
         */
        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * 设置是否可以按返回键取消
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 设置点击外部是否可以取消
         */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * The builder's settings are applied when create is called; later setter calls don't
         * change a dialog already made.
         */
        public BaseLoading create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_loading, null);
            BaseLoading loadingDialog = new BaseLoading(context, R.style.my_dialog_style);
            TextView tipTextView = view.findViewById(R.id.tipTextView);
            // When hidden, the text view is GONE and the message is ignored; a null message shows
            // as empty text.
            if (this.isShowMessage) {
                tipTextView.setText(message);
            } else {
                tipTextView.setVisibility(View.GONE);
            }
            loadingDialog.setContentView(view);
            // Back-key and outside-touch cancelling come from the builder's two flags.
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }

    }

}

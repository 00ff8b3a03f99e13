/*
 * Shows a padded screen holding only the trim-done message, built in code without a layout, and
 * closes it when the text is tapped.
 */
package com.ve.demo;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvovik.activity.BaseActivity;

/**
 * 截取确认后由 SdkHandler 打开的提示页，点击关闭
 */
public class DialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.dialog_trim_done);
        // Padding is given in raw pixels, so its visible size changes with screen density.
        textView.setPadding(48, 48, 48, 48);
        textView.setOnClickListener(v -> finish());
        setContentView(textView);
    }
}

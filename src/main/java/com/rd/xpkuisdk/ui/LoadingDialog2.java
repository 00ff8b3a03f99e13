/*
 * Builds a vertical layout in code: message, a horizontal bar with max 100, a percent line and a
 * cancel button. setProgress only stores a clamped value; the bar and text change only when
 * refresh or refreshProgress copies it over, so callers set and then refresh. The cancel button
 * closes the dialog itself only while no AbortListener is set; with one, closing is left to the
 * listener.
 */
package com.rd.xpkuisdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog for a long job (export, reverse): message, percentage bar and an abort button
 * that asks its AbortListener instead of closing.
 */
public class LoadingDialog2 extends Dialog {
    public interface AbortListener {
        void onCancelRequested();
    }

    private final TextView messageView;
    private final TextView percentView;
    private final ProgressBar progressBar;
    /**
     * Kept within 0..100 by setProgress; starts at 0.
     */
    private int progress;
    private AbortListener abortListener;

    public LoadingDialog2(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        // The horizontal style gives a determinate bar; the plain constructor would draw a
        // spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        percentView = new TextView(context);
        layout.addView(percentView);
        Button abort = new Button(context);
        abort.setText(android.R.string.cancel);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (abortListener != null) {
                    abortListener.onCancelRequested();
                } else {
                    // Without a listener the button just cancels the dialog, which also fires any
                    // cancel listener set on it.
                    cancel();
                }
            }
        });
        layout.addView(abort);
        setContentView(layout);
        // Shows 0% so the bar and text start in step with progress.
        refresh();
    }

    public final void setAbortListener(AbortListener listener) {
        abortListener = listener;
    }

    /**
     * @param progress 0 to 100
     */
    public final void setProgress(int progress) {
        // Clamps out-of-range values: -5 stores 0 and 130 stores 100. The views are not touched.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public final int getProgress() {
        return progress;
    }

    public final void refresh() {
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }

    public final void refreshProgress() {
        refresh();
    }
}

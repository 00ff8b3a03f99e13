/*
 * Shows an inline text-input panel in an Activity, opens the soft keyboard for it, and hands back
 * the entered text when a global layout listener reports a change of state. onShow must run first:
 * it looks up the views and registers the listener that hide later removes. When the listener's
 * flag goes from true to false while registered, onSure runs; it hides the panel and passes the
 * text to the Callback given through setCallback.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.listener.OnInputGlobalLayoutListener;
import com.alvaza.base.lib.utils.InputUtls;

public class AudioTipInputHelper {
    private static final String TAG = "AudioTipInputHelper";
    private OnInputGlobalLayoutListener layoutListener;
    private View mTreeView;
    private ViewGroup mViewStub;
    private EditText mEditText;
    private Callback mCallback;


    private boolean bRegisterKeyBoard = false; //是否已注册软键盘监听
    /**
     * Flag from the previous layout callback; submitting happens only on a change from true to
     * false.
     */
    private boolean bLast; //上一次布局变化时的状态
    /**
     * Kept as a single Runnable so the same instance is posted each time.
     */
    private Runnable postSure = this::onSure;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * The text is read before hide(); mCallback must already be set by setCallback, or this call
     * fails.
     */
    private void onSure() {
        String inputString = mEditText.getText().toString();
        hide();
        mCallback.onSure(inputString);
    }

    public void onShow(Activity activity) {
        mViewStub = activity.findViewById(R.id.vbAudioTip);
        mViewStub.setVisibility(View.VISIBLE);
        mTreeView = activity.findViewById(android.R.id.content);
        mEditText = mViewStub.findViewById(R.id.subtitle_et);

        // Save only hides the keyboard; the text is delivered through the layout callback below,
        // not by this click.
        activity.findViewById(R.id.subtitle_save).setOnClickListener(v -> InputUtls.hideKeyboard(mEditText));
        activity.findViewById(R.id.ivClear).setOnClickListener(v-> mEditText.setText(""));
        // True when the window has FLAG_FULLSCREEN set; masking and then comparing tests that one
        // bit.
        boolean isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutListener = new OnInputGlobalLayoutListener(mTreeView, mViewStub, activity.findViewById(R.id.thelocation), isFullScreen, bLastHeightIsEqualHeight -> {
            // The empty branch skips every case except previous true and current false; that case
            // posts onSure only while registered, so a callback after hide() does nothing.
            if (!(!bLastHeightIsEqualHeight && bLast)) {
            } else if (bRegisterKeyBoard)
                mHandler.post(postSure);
            bLast = bLastHeightIsEqualHeight;
        });
        mTreeView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        bRegisterKeyBoard = true;
        // Posted to the panel so the keyboard request runs after the current layout pass of the
        // newly visible panel.
        mViewStub.post(() -> InputUtls.showInput(mEditText));
    }

    /**
     * Needs onShow first, because mViewStub is only set there.
     */
    public void hide() {
        removeInputListener();
        mViewStub.setVisibility(View.GONE);
    }


    private void removeInputListener() {
        // The null checks let a repeated call pass harmlessly; resetUI is called on the listener
        // before the reference is dropped.
        if (mTreeView != null && layoutListener != null) {
            mTreeView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener.resetUI();
            layoutListener = null;
        }
        bRegisterKeyBoard = false;
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public interface Callback {
        void onSure(String text);
    }

}

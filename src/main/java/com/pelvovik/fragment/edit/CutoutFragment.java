/*
 * Lets the user key a color out of the video of one MediaObject, either as a fixed green screen or
 * as a picked color with separate strength and shadow settings. The slider values and the mode
 * live in fields. init() seeds them from the object's existing ChromaKey, and cutout() builds a
 * fresh ChromaKey from them and stores it on the object. setObject() must supply the object before
 * the panel is shown, or every apply and remove is skipped. The host sends the picked color
 * through setColor() and learns through IHideColorCallback when the color-picking state is entered
 * or left.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

/**
 * 视频抠图
 */
public class CutoutFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host Context, so a host that does not implement
     * VideoHandlerListener fails there with a ClassCastException.
     */
    private VideoHandlerListener mListener;
    private IHideColorCallback mIHideColorCallback;
    private MediaObject mMediaObject;

    private LinearLayout llGreenCurtain, llColor;
    private RadioButton mGreenCurtain, mPickColor;
    private ExtSeekBar2 mSbPickColor, mSbGreenCurtain;
    private TextView mTvReset;
    private TextView tvColor, tvStrength, tvShadow;
    /**
     * Each of these three values is a 0..1 ratio, mapped to and from slider progress by the slider
     * listeners and setProgress().
     */
    private float mStrengthValue = 0.5f;
    private float mShadowValue = 0.5f;
    private float mGreenCurtainValue = 1.0f;
    /**
     * Used as the key color only in color mode; green-screen mode always keys Color.GREEN instead.
     */
    private int mColor = Color.WHITE;

    private final int MODE_SCREEN = 1;
    private final int MODE_COLOR = 2;


    public static CutoutFragment newInstance() {
        CutoutFragment fragment = new CutoutFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    private int mMode = MODE_SCREEN;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_cutout, container, false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_cutout, container, false);
        initView();
        init();
        return mRoot;
    }

    /**
     * Restores defaults, then reads any key already on the object. A key color exactly equal to
     * Color.GREEN means green-screen mode and its threshold feeds the green slider; any other
     * color means color mode and restores strength and shadow.
     */
    private void init() {
        mStrengthValue = 0.5f;
        mShadowValue = 0.5f;
        mGreenCurtainValue = 1.0f;
        mMode = MODE_SCREEN;
        if (mMediaObject != null) {
            VisualFilterConfig.ChromaKey chromaKey = mMediaObject.getChromaKey();
            if (chromaKey != null) {
                mColor = chromaKey.getColor();
                if (mColor == Color.GREEN)
                    mMode = MODE_SCREEN;
                else
                    mMode = MODE_COLOR;
                if (mMode == MODE_COLOR) {
                    mStrengthValue = chromaKey.getThreshold();
                    mShadowValue = chromaKey.getShadow();
                } else
                    mGreenCurtainValue = chromaKey.getThreshold();
            }
        }

        // Posted to the view's queue, so radio checks, panel visibility and slider positions are
        // set after the inflation and layout work already queued.
        mPickColor.post(() -> {
            setSelected();
            setProgress();
            if (mMode == MODE_SCREEN) {
                mGreenCurtain.setChecked(true);
                onGreenClick();
            } else {
                mPickColor.setChecked(true);
                onColorClick();
                // Runs after onColorClick so that tvColor ends up as the selected tab, while the
                // shared slider stays hidden.
                onColorPicker();
            }
        });

        // Runs at once, before the posted UI work, so showing the panel always rewrites the
        // object's key from the current values when an object is set.
        cutout();
    }

    private void onColorClick() {
        llGreenCurtain.setVisibility(View.GONE);
        llColor.setVisibility(View.VISIBLE);
        mIHideColorCallback.onHide(false);
        mSbPickColor.setVisibility(View.INVISIBLE);
    }

    private void onGreenClick() {
        llGreenCurtain.setVisibility(View.VISIBLE);
        llColor.setVisibility(View.GONE);
        setSelected();
        tvColor.setSelected(true);
        // Passes true here, while color mode and the color tab pass false, so the host can track
        // when picking a color is active.
        mIHideColorCallback.onHide(true);
        mSbPickColor.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_cutout);
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());

        mGreenCurtain = (RadioButton) $(R.id.btnGreenCurtain);
        mPickColor = (RadioButton) $(R.id.btnPickColor);
        llGreenCurtain = (LinearLayout) $(R.id.llGreenCurtain);
        llColor = (LinearLayout) $(R.id.llColor);

        tvColor = (TextView) $(R.id.tvColor);
        tvStrength = (TextView) $(R.id.tvStrength);
        tvShadow = (TextView) $(R.id.tvShadow);
        mGreenCurtain.setOnClickListener(view -> {
            mMode = MODE_SCREEN;
            onGreenClick();
            setProgress();
            cutout();
        });
        mPickColor.setOnClickListener(view -> {
            mMode = MODE_COLOR;
            onColorClick();
            setProgress();
            cutout();
        });
        tvColor.setOnClickListener(view -> onColorPicker());
        // The strength and shadow tabs share one slider. isStrength decides which value it edits,
        // and setProgress() then moves the slider to that value.
        tvStrength.setOnClickListener(view -> {
            setSelected();
            isStrength = true;
            mIHideColorCallback.onHide(true);
            tvStrength.setSelected(true);
            mSbPickColor.setVisibility(View.VISIBLE);
            setProgress();
        });
        tvShadow.setOnClickListener(view -> {
            setSelected();
            isStrength = false;
            mIHideColorCallback.onHide(true);
            tvShadow.setSelected(true);
            mSbPickColor.setVisibility(View.VISIBLE);
            setProgress();
        });

        mSbPickColor = (ExtSeekBar2) $(R.id.sbPickColor);
        mSbGreenCurtain = (ExtSeekBar2) $(R.id.sbGreenCurtain);

        mSbPickColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding 0.0f forces float division. For example, progress 30 on a max of 100
                // gives 0.3.
                if (isStrength)
                    mStrengthValue = progress / (seekBar.getMax() + 0.0f);
                else
                    mShadowValue = progress / (seekBar.getMax() + 0.0f);

                // Only user drags reapply the key. Programmatic setProgress calls update the field
                // without touching the object.
                if (fromUser && mListener != null)
                    cutout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbGreenCurtain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mGreenCurtainValue = progress / (seekBar.getMax() + 0.0f);
                if (fromUser && mListener != null)
                    cutout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The shared btnApplyAll view is reused as a reset button with its own icon and text.
        mTvReset = (TextView) $(R.id.btnApplyAll);

        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mTvReset.setCompoundDrawables(drawable, null, null, null);
        mTvReset.setText(getResources().getString(R.string.reset));

        if (!isPad)
            mTvReset.setVisibility(View.VISIBLE);
        // Removes the key from the object and sets all three values to 0.5 without calling
        // cutout(), so the object keeps no key until the next change applies one.
        mTvReset.setOnClickListener(view -> {
            removeCutout();
            mStrengthValue = 0.5f;
            mShadowValue = 0.5f;
            mGreenCurtainValue = 0.5f;
            setProgress();

        });
    }

    private boolean isStrength = false;
    private boolean isPad = false;

    private void onColorPicker() {
        setSelected();
        mIHideColorCallback.onHide(false);
        mSbPickColor.setVisibility(View.INVISIBLE);
        tvColor.setSelected(true);
    }

    private void setSelected() {
        tvColor.setSelected(false);
        tvStrength.setSelected(false);
        tvShadow.setSelected(false);
    }

    private void removeCutout() {
        if (mMediaObject == null)
            return;
        mMediaObject.setChromaKey(null);
    }

    /**
     * Moves the shared slider to whichever of strength or shadow isStrength selects. For example,
     * 0.5 on a max of 100 gives progress 50.
     */
    private void setProgress() {
        if (isStrength)
            mSbPickColor.setProgress((int) (mStrengthValue * mSbPickColor.getMax()));
        else
            mSbPickColor.setProgress((int) (mShadowValue * mSbPickColor.getMax()));

        mSbGreenCurtain.setProgress((int) (mGreenCurtainValue * mSbGreenCurtain.getMax()));
    }

    public interface IHideColorCallback {
        public void onHide(boolean enable);
    }

    public void setIHideColorCallback(IHideColorCallback ihide) {
        mIHideColorCallback = ihide;
    }

    /**
     * Both branches use mode 3 and the current shadow value. Color mode keys mColor with strength
     * as the threshold, while green mode keys Color.GREEN with the green-curtain value as the
     * threshold.
     */
    private void cutout() {
        VisualFilterConfig.ChromaKey chromaKey;
        if (mMode == MODE_COLOR) {
            chromaKey = new VisualFilterConfig.ChromaKey(mColor);
            chromaKey.setMode(3);
            chromaKey.setThreshold(mStrengthValue);
            chromaKey.setShadow(mShadowValue);
        } else {
            chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
            chromaKey.setMode(3);
            chromaKey.setThreshold(mGreenCurtainValue);
            chromaKey.setShadow(mShadowValue);
        }
        changeFilter(chromaKey);
    }


    /**
     * Without an object this is a no-op, so changes made before setObject() are lost.
     */
    private void changeFilter(VisualFilterConfig.ChromaKey chroma) {
        if (mMediaObject == null)
            return;
        mMediaObject.setChromaKey(chroma);
    }

    /**
     * Called by the host with the chosen color; the key is rebuilt immediately in whatever mode is
     * current.
     */
    public void setColor(@ColorInt int color) {
        mColor = color;
        cutout();
    }

    public void setObject(MediaObject object) {
        mMediaObject = object;
    }

    /**
     * Runs init() each time the fragment is shown again, so its state follows the object's current
     * key.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            init();
    }

    /**
     * Confirms through onSure(false) and always returns -1.
     */
    @Override
    public int onBackPressed() {
        mListener.onSure(false);
        return -1;
    }
}

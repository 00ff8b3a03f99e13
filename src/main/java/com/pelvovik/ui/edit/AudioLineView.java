/*
 * Draws one straight line per music and audio clip over the editing timeline, in the wave-point
 * color, and never draws text. The EditDataHandler supplied through setParamHandler is read on
 * every draw, and nothing is drawn until it is set and reports music present. Each clip's start
 * and end times go through Utils.ms2s and getStart to become x positions offset by mWidthHalf. The
 * view redraws whenever a preview position callback arrives while it is visible.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 只画线不画文字
 */
public class AudioLineView extends View implements PreviewPositionListener {
    private Context mContext;

    private Paint mFramePaint;
    private EditDataHandler mParamHandler;

    /**
     * Pixel x where timeline time zero sits. On tablets it is half of the larger screen side minus
     * EditValueUtils.EDIT_MENU_WIDTH, so portrait and landscape give the same value. On phones it
     * is half the screen width, for example 540 on a 1080-pixel-wide screen.
     */
    private int mWidthHalf;

    public AudioLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
                mWidthHalf = (CoreUtils.getMetrics().heightPixels - EditValueUtils.EDIT_MENU_WIDTH) / 2;
            } else {
                mWidthHalf = (CoreUtils.getMetrics().widthPixels - EditValueUtils.EDIT_MENU_WIDTH) / 2;
            }
        } else {
            mWidthHalf = CoreUtils.getMetrics().widthPixels / 2;
        }

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        // 填充
        mFramePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFramePaint.setStrokeWidth(CoreUtils.dip2px(context, 1));
        mFramePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }


    public void setParamHandler(EditDataHandler paramHandler) {
        this.mParamHandler = paramHandler;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mParamHandler != null) {
            if (mParamHandler.isPresenceMusic()) {
                mFramePaint.setColor(ContextCompat.getColor(mContext, R.color.wave_point));
                // 显示音乐线条
                final ArrayList<SoundInfo> musics = mParamHandler.getMusicInfoList();
                if (musics.size() > 0) {
                    for (SoundInfo scene : musics) {
                        drawLine(canvas, scene);
                    }
                }
                final ArrayList<SoundInfo> audioInfos = mParamHandler.getAudios();
                if (audioInfos.size() > 0) {
                    for (SoundInfo scene : audioInfos) {
                        drawLine(canvas, scene);
                    }
                }
            }
        }

    }

    /**
     * 画线
     *
     * @param canvas
     * @param info
     */
    private void drawLine(Canvas canvas, SoundInfo info) {
        // The line runs from the start x at the top edge to the end x at the bottom edge, so each
        // clip becomes a single segment across the view's height.
        float startX = getStart(Utils.ms2s(info.getStart()));
        float endX = getStart(Utils.ms2s(info.getEnd()));
        canvas.drawLine(startX, 0, endX, getHeight(), mFramePaint);
    }

    private float getStart(float startTime) {
        // Time maps to pixels linearly: each EditValueUtils.ITEM_TIME of time spans
        // EditValueUtils.THUMB_WIDTH pixels. A time of two ITEM_TIME units therefore lands 2 ×
        // THUMB_WIDTH pixels right of mWidthHalf.
        return startTime / EditValueUtils.ITEM_TIME * EditValueUtils.THUMB_WIDTH + mWidthHalf;
    }

    @Override
    public void onGetPosition(int time) {
        // The reported time is not used; the callback only triggers a redraw, and it is skipped
        // while the view is hidden.
        if (getVisibility() == View.VISIBLE) {
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}

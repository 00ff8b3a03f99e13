/*
 * Builds an overlay view, places it inside a container FrameLayout and renders it into a reused
 * ARGB bitmap sized for a target video frame. Subclasses supply the view and handle refresh and
 * cleanup. addView wraps the view in a RotateRelativeLayout added to the container, and
 * setOsdOritation lays that wrapper out again for 0, 90, 180 or 270 degrees. Placement is either a
 * gravity (the default) or a user rectangle of 0..1 fractions that initRect copies into
 * left/top/right/bottom. refreshOSD then uses those fractions, the stored container size and
 * osdL/osdT to scale the bitmap and write the overlay's normalized rectangle into outnRectF.
 */
package com.alvaza.recorder.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvaza.base.lib.ui.RotateRelativeLayout;

@Deprecated
public abstract class OSDBuilder {
    private final String TAG = "OSDBuilder";
    /**
     * Bound to the main looper, so tasks given to post and postDelayed run on the UI thread.
     */
    private Handler m_hlrOSD;
    /**
     * Kept across refreshOSD calls while its size stays the same. It is recycled and set to null
     * on resize and in removeCallbacks.
     */
    private Bitmap m_bmpOSD;
    private int gravityOSD = Gravity.LEFT | Gravity.BOTTOM;
    /**
     * left/top/right/bottom are the overlay box as fractions of the container. In gravity mode
     * onGetLocation overwrites them with the view's measured bounds.
     */
    private float left = 0.1f;
    private float top = 0.9f;
    private float right = 1f;
    private float bottom = 1f;
    /**
     * Set true by setOSDRect and false by setOSDGravity. It chooses between the rectangle layout
     * and the gravity layout everywhere below.
     */
    private boolean userRect = false;
    private RectF rectVer = new RectF(0.25f, 0.4f, 0.75f, 0.6f);
    private RectF rectHor = new RectF(0.4f, 0.25f, 0.6f, 0.75f);
    /**
     * Container offset and size in pixels, captured in addView and setOsdOritation. At 90 and 270
     * degrees the stored width and height are the container's height and width.
     */
    private int marginLeft = 1;
    private int mtop = 1;
    private int visibleVW = 1;
    private int visibleVH = 1;
    private int vW = 1;
    private int vH = 1;
    private int mOritation = 0;
    /**
     * Starts true and nothing here assigns it, so each test of it takes its true branch.
     */
    private boolean hasjBeanMr2 = true;
    /**
     * Shows the wrapper layout again. setOsdOritation hides it and posts this 150 ms later.
     */
    private Runnable rotateRunnable = new Runnable() {

        @Override
        public void run() {
            if (rotateRelate != null)
                rotateRelate.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Top-left of the user rectangle as fractions. refreshOSD multiplies them by the target frame
     * size to place the bitmap.
     */
    private float osdL = 0.0f, osdT = 0.0f;
    /**
     * Visibility that onResetOSDVisible restores after each orientation change.
     */
    private int mOsdVisible = View.VISIBLE;
    /**
     * Cap in pixels for the larger side of the rendered bitmap.
     */
    private final int MAX_OSD_SIZE = 480;
    private RotateRelativeLayout rotateRelate;
    private Context mContext;

    protected abstract void cleanUp();

    protected abstract void onRefreshOSDView(View osdView);

    protected abstract View getOSDView(Context context);

    public OSDBuilder(Context context) {
        mContext = context;
        m_hlrOSD = new Handler(Looper.getMainLooper());
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * 设置OSD位置，优先使用 {@linkplain #setOSDRect(RectF, RectF) setOSDRect }。
     *
     * @param gravityOSD
     * @deprecated
     */
    @Deprecated
    public void setOSDGravity(int gravityOSD) {
        this.gravityOSD = gravityOSD;
        userRect = false;
    }

    /**
     * 设置水印范围。
     *
     * @param rectVer <b>Portrait</b> 竖屏下水印范围。
     * @param rectHor <b>Landscape</b> 横屏下水印范围。
     * @see #setOSDGravity(int)
     */

    public void setOSDRect(RectF rectVer, RectF rectHor) {
        this.rectVer = rectVer;
        this.rectHor = rectHor;
        // Loads the portrait rectangle into the fractions right away. Later orientation changes
        // reload the matching one.
        initRect(true);
        userRect = true;
    }

    /**
     * true picks rectVer and false picks rectHor. Each side is clamped to [0,1], so (-0.2, 0.3,
     * 1.4, 0.8) becomes 0, 0.3, 1, 0.8. A null rectangle falls back to 0.5, 0.5, 1, 1.
     */
    private void initRect(boolean isHoriorme) {
        RectF rectF = (isHoriorme ? rectVer : rectHor);
        if (rectF != null) {
            left = Math.max(0, Math.min(1, rectF.left));
            top = Math.max(0, Math.min(1, rectF.top));
            right = Math.max(0, Math.min(1, rectF.right));
            bottom = Math.max(0, Math.min(1, rectF.bottom));
        } else {
            left = 0.5f;
            top = 0.5f;
            right = 1f;
            bottom = 1f;
        }
    }

    void post(Runnable task) {
        // Removing first keeps at most one copy of the task queued. It also cancels a pending
        // re-show of the layout.
        removeCallBack(task);
        m_hlrOSD.post(task);
    }

    private void removeCallBack(Runnable task) {
        m_hlrOSD.removeCallbacks(task);
        if (rotateRelate != null)
            rotateRelate.removeCallbacks(rotateRunnable);
    }

    /**
     * Posts nothing and returns false when osdView is null. Otherwise it returns the Handler's
     * result.
     */
    boolean postDelayed(View osdView, Runnable task, long delay) {
        if (osdView != null) {
            m_hlrOSD.removeCallbacks(task);
            return m_hlrOSD.postDelayed(task, delay);
        }
        return false;
    }

    /**
     * Teardown: cancels the task and the re-show, detaches the wrapper, then recycles and clears
     * the bitmap so the next refreshOSD allocates a new one.
     */
    void removeCallbacks(View osdView, FrameLayout osdContainer,
                         Runnable task) {
        m_hlrOSD.removeCallbacks(task);
        if (rotateRelate != null)
            rotateRelate.removeCallbacks(rotateRunnable);
        removeOSDView(osdView, osdContainer);
        if (m_bmpOSD != null) {
            if (!m_bmpOSD.isRecycled())
                m_bmpOSD.recycle();
            m_bmpOSD = null;
        }
    }

    /**
     * Does nothing until addView has created the wrapper. It hides the wrapper, sets its
     * orientation, reloads the fractions (vertical rectangle for 0/180, the other for 90/270) and
     * rebuilds its layout params. It then shows the wrapper, restores the view's visibility and
     * posts a second re-show 150 ms later.
     */
    void setOsdOritation(int oritation, View osdView) {
        if (rotateRelate != null) {
            rotateRelate.removeCallbacks(rotateRunnable);
            rotateRelate.setVisibility(View.GONE);
            rotateRelate.setOrientation(oritation);
            mOritation = oritation;
            if (rotateRelate != null) {
                if (oritation == 0 || oritation == 180)
                    initRect(true);
                else
                    initRect(false);

                if (oritation == 0 || oritation == 180) {
                    // osdView's parent is the wrapper and the wrapper's parent is the container,
                    // as addView sets up. This is why the wrapper must already be attached.
                    FrameLayout fl = (FrameLayout) osdView.getParent()
                            .getParent();
                    marginLeft = Math.abs(fl.getLeft());
                    mtop = Math.abs(fl.getTop());
                    vW = fl.getWidth();
                    vH = fl.getHeight();
                    visibleVW = vW;
                    visibleVH = vH;
                    // At 180 degrees the rectangle is mirrored on both axes. With left 0.1, right
                    // 0.4 and width 1000, L = 1000*(1-0.4) = 600 and R = 1000*(1-0.1) = 900.
                    int visiblePF_L = (int) (visibleVW * (oritation == 180 ? (1 - right)
                            : left));
                    int visiblePF_T = (int) (visibleVH * (oritation == 180 ? (1 - bottom)
                            : top));
                    int visiblePF_R = (int) (visibleVW * (oritation == 180 ? (1 - left)
                            : right));
                    int visiblePF_B = (int) (visibleVH * (oritation == 180 ? (1 - top)
                            : bottom));
                    FrameLayout.LayoutParams p;
                    // Gravity mode wraps the content and uses gravity, then reads the resulting
                    // position back into the fractions.
                    if (!userRect) {
                        p = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.gravity = gravityOSD;
                        onGetLocation(osdView);
                    } else {

                        p = new FrameLayout.LayoutParams(
                                visiblePF_R - visiblePF_L, visiblePF_B
                                - visiblePF_T);

                    }

                    // In rectangle mode the left and top margins place the box at its pixel
                    // corner. The right and bottom margins are the container offsets in both
                    // modes.
                    p.leftMargin = !userRect ? marginLeft
                            : visiblePF_L;
                    p.rightMargin = marginLeft;
                    p.topMargin = !userRect ? mtop : visiblePF_T;
                    p.bottomMargin = mtop;
                    if (userRect) {
                        // Stores the box's corner as a fraction of the container. At 0 degrees
                        // this is about left/top; at 180 degrees it is the mirrored corner.
                        osdL = p.leftMargin / (vW + 0.0f);
                        osdT = p.topMargin / (vH + 0.0f);

                    }
                    rotateRelate.setLayoutParams(p);
                    if (rotateRelate.getVisibility() != View.VISIBLE)
                        rotateRelate.setVisibility(View.VISIBLE);
                } else {
                    FrameLayout fl = (FrameLayout) osdView.getParent()
                            .getParent();
                    // 旋转90/270度时宽高互换
                    visibleVH = vH = fl.getWidth();
                    visibleVW = vW = fl.getHeight();
                    marginLeft = Math.abs(fl.getLeft());
                    mtop = Math.abs(fl.getTop());
                    int visiblePF_L;
                    int visiblePF_T;
                    int visiblePF_R;
                    int visiblePF_B;

                    if (hasjBeanMr2) {

                        // At 90 degrees the top/bottom fractions run along visibleVH, which holds
                        // the container width, and left/right are reversed along visibleVW. With
                        // top 0.2, bottom 0.5 and width 1000, L = 200 and R = 500.
                        if (oritation == 90) {
                            visiblePF_L = (int) (visibleVH * top);
                            visiblePF_T = (int) (visibleVW * (1 - right));
                            visiblePF_R = (int) (visibleVH * bottom);
                            visiblePF_B = (int) (visibleVW * (1 - left));
                        } else {
                            // Any orientation other than 90 here (270) mirrors the other way: x
                            // comes from 1-bottom and 1-top, and y from left and right.
                            visiblePF_L = (int) (visibleVH * (1 - bottom));
                            visiblePF_T = (int) (visibleVW * left);
                            visiblePF_R = (int) (visibleVH * (1 - top));
                            visiblePF_B = (int) (visibleVW * right);
                        }
                    } else {
                        if (oritation == 90) {
                            visiblePF_L = (int) (visibleVH * top);
                            visiblePF_T = (int) (visibleVW * (1 - right));
                            visiblePF_R = (int) (visibleVH * bottom);
                            visiblePF_B = (int) (visibleVW * (1 - left));
                        } else {
                            visiblePF_L = (int) (visibleVH * (1 - bottom));
                            visiblePF_T = (int) (visibleVW * left);
                            visiblePF_R = (int) (visibleVH * (1 - top));
                            visiblePF_B = (int) (visibleVW * right);
                        }
                    }
                    FrameLayout.LayoutParams p;
                    if (!userRect) {
                        p = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.gravity = gravityOSD;
                    } else {
                        p = new FrameLayout.LayoutParams(
                                visiblePF_R - visiblePF_L, visiblePF_B
                                - visiblePF_T);

                    }
                    p.leftMargin = !userRect ? marginLeft
                            : visiblePF_L;
                    p.rightMargin = marginLeft;
                    p.topMargin = !userRect ? mtop : visiblePF_T;
                    p.bottomMargin = mtop;
                    // At 90 and 270 degrees osdL/osdT keep the unrotated fractions, not values
                    // derived from the margins.
                    if (userRect) {
                        osdL = left;
                        osdT = top;

                    }
                    rotateRelate.setLayoutParams(p);
                    if (rotateRelate.getVisibility() != View.VISIBLE)
                        rotateRelate.setVisibility(View.VISIBLE);
                }
                // Restores the stored visibility, since onOriChange may have hidden the view.
                onResetOSDVisible(osdView);
            }
            rotateRelate.postDelayed(rotateRunnable, 150);
        }
    }

    /**
     * Returns null, adding nothing, when the subclass gives no view. Otherwise it wraps the view
     * in a new layout, stores the container geometry, and lays out 0/180 directly. For 90/270 it
     * adds the wrapper invisible and hands off to setOsdOritation.
     */
    View addView(FrameLayout osdContainer, boolean horizontal, int oritation) {
        if (rotateRelate != null)
            rotateRelate.removeCallbacks(rotateRunnable);
        final View osdView = getOSDView(getContext());
        if (osdView == null)
            return null;
        initRect(horizontal);

        rotateRelate = new RotateRelativeLayout(osdContainer.getContext());
        mOritation = oritation;
        marginLeft = Math.abs(osdContainer.getLeft());
        mtop = Math.abs(osdContainer.getTop());
        vW = visibleVW = osdContainer.getWidth();
        vH = visibleVH = osdContainer.getHeight();
        // In rectangle mode the view fills the wrapper, which takes the rectangle's pixel size. In
        // gravity mode it wraps its content.
        if (userRect) {
            rotateRelate.addView(osdView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        } else {
            rotateRelate.addView(osdView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (oritation == 0 || oritation == 180) {
            // This portrait path uses the fractions unmirrored, even at 180 degrees.
            int visiblePF_L = (int) (visibleVW * left);
            int visiblePF_T = (int) (visibleVH * top);
            int visiblePF_R = (int) (visibleVW * right);
            int visiblePF_B = (int) (visibleVH * bottom);
            FrameLayout.LayoutParams params;
            if (!userRect) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = gravityOSD;
                onGetLocation(osdView);
            } else {
                params = new FrameLayout.LayoutParams(
                        visiblePF_R - visiblePF_L, visiblePF_B
                        - visiblePF_T);

            }
            if (horizontal) {
                params.leftMargin = !userRect ? marginLeft
                        : visiblePF_L;
                params.rightMargin = marginLeft;
                params.topMargin = !userRect ? mtop : visiblePF_T;
                params.bottomMargin = mtop;
            } else {
                params.leftMargin = !userRect ? marginLeft
                        : visiblePF_L;
                params.rightMargin = marginLeft;
                params.topMargin = !userRect ? mtop : visiblePF_T;
                params.bottomMargin = mtop;

            }
            // The last two assignments win, so osdL/osdT end up equal to left and top.
            if (userRect) {
                osdL = params.leftMargin / (vW + 0.0f);
                osdT = params.topMargin / (vH + 0.0f);
                osdL = left;
                osdT = top;

            }

            osdContainer.addView(rotateRelate, params);
        } else {
            rotateRelate.setVisibility(View.INVISIBLE);
            osdContainer.addView(rotateRelate);
            // Runs after addView, because it reaches the container through the view's parents.
            setOsdOritation(oritation, osdView);
        }

        return osdView;
    }

    /**
     * 将OSD视图设为不可见。
     */
    public void onOriChange(View vOSD) {
        // Only hides the view. setOsdOritation shows it again through onResetOSDVisible.
        if (vOSD != null)
            vOSD.setVisibility(View.INVISIBLE);
    }

    /**
     * After 500 ms, once laid out, it subtracts the stored offsets from the view's bounds and
     * divides by the visible size. For example, left 100 with offset 0 and width 1000 gives 0.1.
     * These values replace the fractions that refreshOSD and later layouts read.
     */
    private void onGetLocation(final View vOSD) {
        vOSD.postDelayed(new Runnable() {

            @Override
            public void run() {
                left = (float) ((vOSD.getLeft() - marginLeft + 0.0)
                        / visibleVW);
                top = (float) ((vOSD.getTop() - mtop + 0.0) / visibleVH);
                right = (float) ((vOSD.getRight() - marginLeft + 0.0)
                        / visibleVW);
                bottom = (float) ((vOSD.getBottom() - mtop + 0.0)
                        / visibleVH);
            }
        }, 500);
    }

    void onUpdate(View osdContainer, boolean horizontal) {
        // Only cancels the pending re-show; it does no layout.
        if (rotateRelate != null) {
            rotateRelate.removeCallbacks(rotateRunnable);
        }
    }

    private void onResetOSDVisible(View vOSD) {
        if (vOSD != null && vOSD.getVisibility() != mOsdVisible)
            vOSD.setVisibility(mOsdVisible);
    }

    /**
     * 设置OSD的可见性，可见性为View SetVisibility标准。
     *
     * @param osdVisible
     */
    public void setOSDVisible(int osdVisible) {
        this.mOsdVisible = osdVisible;
    }

    void removeOSDView(View osdView, FrameLayout osdContainer) {
        try {
            // The layout is removed whatever the visibility of the container and the layout.
            // Errors are printed and swallowed.
            if (osdView != null)
                if (rotateRelate != null) {
                    // Only the wrapper is detached; the view stays inside it.
                    osdContainer.removeView(rotateRelate);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void refreshOSD(final View osdView) {
        // Hands the view to the subclass so it can update its content.
        onRefreshOSDView(osdView);
    }

    /**
     * Draws osdView into m_bmpOSD and writes the overlay rectangle, as fractions of the target
     * frame, into outnRectF. It returns null and leaves outnRectF unchanged while the view has no
     * size yet. isVideoHor swaps target width and height throughout.
     */
    Bitmap refreshOSD(View osdView, int osdContainerW, int osdContainerH,
                      int pfWidth, int pHeight, boolean isVideoHor, int targetWidth,
                      int targetHeight, RectF outnRectF) {

        int sW = osdView.getWidth();
        int sH = osdView.getHeight();
        if (sW > 0 && sH > 0) {

            int destW = sW;
            int destH = sH;
            int target_density = 320;
            if (vW == 0 || vH == 0) {
                // Added before its container was laid out: the container's size is read now, its
                // sides swapped at 90 and 270 degrees as setOsdOritation swaps them.
                FrameLayout fl = (FrameLayout) osdView.getParent().getParent();
                boolean turned = !(mOritation == 0 || mOritation == 180);
                visibleVW = vW = turned ? fl.getHeight() : fl.getWidth();
                visibleVH = vH = turned ? fl.getWidth() : fl.getHeight();
            }
            if (hasjBeanMr2) {
                // Scales the view size by target frame over container. With sW 200, vW 1000 and
                // target width 1920, destW = 384.
                if (userRect) {
                    if (isVideoHor) {
                        destW = targetHeight * sW / vW;
                        destH = targetWidth * sH / vH;
                    } else {
                        destW = targetWidth * sW / vW;
                        destH = targetHeight * sH / vH;

                    }
                } else {
                    // Gravity mode scales by a density picked from the container size instead of
                    // by the frame ratio.
                    target_density = getTargetDensity(osdContainerW,
                            osdContainerH);
                    destW = scaleFromDensity(sW, target_density);
                    destH = scaleFromDensity(sH, target_density);
                }


            } else {
                // This branch uses pfWidth/pHeight in place of the target size.
                if (isVideoHor) {
                    destW = pHeight * sW / vW;
                    destH = pfWidth * sH / vH;
                } else {
                    destW = pfWidth * sW / vW;
                    destH = pHeight * sH / vH;
                }
            }

            // 位图尺寸不超过MAX_OSD_SIZE
            int bmpW = destW;
            int bmpH = destH;
            // Keeps the aspect ratio: 960x240 gives f = 4, so the bitmap becomes 480x120.
            if (destW > MAX_OSD_SIZE || destH > MAX_OSD_SIZE) {
                float f = (destW + 0.0f) / (destH);
                if (destW > destH) {
                    bmpW = MAX_OSD_SIZE;
                    bmpH = (int) (MAX_OSD_SIZE / f);
                } else {
                    bmpH = MAX_OSD_SIZE;
                    bmpW = (int) (MAX_OSD_SIZE * f);

                }
            }
            // A bitmap of the same size is reused. Otherwise the old one is recycled before a
            // replacement is made.
            if (m_bmpOSD == null) {
                m_bmpOSD = Bitmap.createBitmap(bmpW, bmpH,
                        Bitmap.Config.ARGB_8888);
            } else {
                if ((bmpW != m_bmpOSD.getWidth() || bmpH != m_bmpOSD
                        .getHeight())) {
                    m_bmpOSD.recycle();
                    m_bmpOSD = Bitmap.createBitmap(bmpW, bmpH,
                            Bitmap.Config.ARGB_8888);
                }
            }
            Canvas canvas = new Canvas(m_bmpOSD);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // tw/th are the frame width and height in the video's orientation, as floats for the
            // divisions below.
            float tw = isVideoHor ? targetHeight : targetWidth + 0.0f;
            float th = isVideoHor ? targetWidth : targetHeight + 0.0f;
            if (hasjBeanMr2) {
                if (userRect) {
                    int left, top;
                    if (isVideoHor) {
                        left = (int) (targetHeight * osdL);
                        top = (int) (targetWidth * osdT);
                    } else {
                        left = (int) (targetWidth * osdL);
                        top = (int) (targetHeight * osdT);
                    }
                    // Maps view pixels onto bitmap pixels, which differ once the size cap applies.
                    float xS = m_bmpOSD.getWidth() / (sW + 0.0f);
                    float yS = m_bmpOSD.getHeight() / (sH + 0.0f);

                    float ratioS = osdContainerW
                            / (osdContainerH + 0.0f);
                    int movetop = 0;
                    // For a square target, th becomes targetWidth times the container aspect and
                    // the box is shifted down by half the excess. Container 1280x720 with target
                    // 720x720 gives th 1280 and movetop 280.
                    if (targetWidth == targetHeight) {
                        th = targetWidth * ratioS;
                        movetop = (int) ((th - targetWidth) / 2f);
                    }
                    if (isVideoHor)
                        outnRectF.set(left / (tw + 0.0f), (top + movetop)
                                / (th + 0.0f), left / (tw + 0.0f)
                                + destW / (tw + 0.0f), (top + movetop)
                                / (th + 0.0f) + destH / (th + 0.0f));
                    else
                        outnRectF.set(left / (tw + 0.0f), (top + movetop)
                                / (th + 0.0f), left / (tw + 0.0f)
                                + destW / (tw + 0.0f), (top + movetop)
                                / (th + 0.0f) + destH / (th + 0.0f));
                    canvas.scale(xS, yS);
                } else {
                    // Starts as the container size; calcGravityPostion then moves it or sets it to
                    // the bitmap's placement.
                    Rect sourceViewRect = new Rect(0, 0, osdContainerW, osdContainerH);
                    calcGravityPostion(sourceViewRect, bmpW, bmpH, osdView);
                    // Combines the density ratio with the shrink factor from the size cap
                    // (bmpW/destW), so the drawn view fits the bitmap.
                    float scale = (float) target_density
                            / m_bmpOSD.getDensity() * ((float) bmpW / destW);
                    canvas.scale(scale, scale);
                    outnRectF.set(sourceViewRect.left / (tw + 0.0f),
                            sourceViewRect.top / (th + 0.0f),
                            sourceViewRect.left / (tw + 0.0f) + destW
                                    / (tw + 0.0f), sourceViewRect.top
                            / (th + 0.0f) + destH / (th + 0.0f));
                }
            } else {
                int left, top;
                if (isVideoHor) {
                    left = (int) (pHeight * osdL);
                    top = (int) (pfWidth * osdT);
                } else {
                    left = (int) (pfWidth * osdL);
                    top = (int) (pHeight * osdT);
                }
                outnRectF.set(left / (tw + 0.0f), top / (th + 0.0f), left
                                / (tw + 0.0f) + destW / (tw + 0.0f), top
                                / (th + 0.0f) + destH / (th + 0.0f)
                );
                float xS = (float) (m_bmpOSD.getWidth() / (sW + 0.0));
                float yS = (float) (m_bmpOSD.getHeight() / (sH + 0.0));
                canvas.scale(xS, yS);
            }


            // Clears the reused bitmap to transparent so earlier content does not show through.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            osdView.draw(canvas);
            canvas.save();
        } else {
            return null;
        }
        return m_bmpOSD;
    }

    /**
     * In gravity mode the checks run in order and a later match wins. LEFT and RIGHT both contain
     * the CENTER_HORIZONTAL bit, and TOP and BOTTOM both contain CENTER_VERTICAL, so their own
     * checks come after. Vertical positions use regionWidth and horizontal positions use
     * regionHeight. For BOTTOM with regionWidth 1280 and h 100, top = 1176 - 2 = 1174.
     */
    private void calcGravityPostion(Rect sourceViewRect, int w, int h,
                                    View osdView) {
        final int regionHeight = sourceViewRect.height();
        final int regionWidth = sourceViewRect.width();
        int left = 0, top = 0;
        if (!userRect) {
            if ((gravityOSD & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                top = (regionWidth - h) / 2;
                top += (2 - top % 2);

            }

            if ((gravityOSD & Gravity.TOP) == Gravity.TOP) {
                top = 0;

            }

            if ((gravityOSD & Gravity.BOTTOM) == Gravity.BOTTOM) {
                top = regionWidth - h - 4;
                top -= (2 - top % 2);

            }
            if ((gravityOSD & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                left = (regionHeight - w) / 2;
                left += (2 - left % 2);

            }

            if ((gravityOSD & Gravity.LEFT) == Gravity.LEFT) {
                left = 0;

            }

            if ((gravityOSD & Gravity.RIGHT) == Gravity.RIGHT) {
                left = regionHeight - w - 4;
                left -= (2 - left % 2);

            }

            sourceViewRect.offsetTo(left, top);
        } else {
            // In rectangle mode the local names are swapped: top holds the x offset from the left
            // fraction and left holds the y offset from the top fraction.
            top = (int) (regionHeight * this.left);
            left = (int) (regionWidth * this.top);
            sourceViewRect.set(top, left, top + w, left + h);
        }

    }

    /**
     * 1920x1080 maps to 480, 1280x720 to 320 and 640x480 to 240, in either orientation. Any other
     * size uses the display's densityDpi.
     */
    private int getTargetDensity(int width, int height) {
        int density = 320;
        if (width == 1920 && height == 1080 || width == 1080
                && height == 1920) {
            density = 480;
        } else if (width == 1280 && height == 720 || width == 720 && height == 1280) {
            density = 320;
        } else if (width == 640 && height == 480 || width == 480
                && height == 640) {
            density = 240;
        } else
            density = mContext.getResources().getDisplayMetrics().densityDpi;
        return density;
    }

    /**
     * Rescales from the display density to targetdenity, rounding to nearest, then adds 4 -
     * size%4, which adds 4 even to a multiple of 4. Size 100, target 480, display 320:
     * (48000+160)/320 = 150, then 152. The size is unchanged when either density is 0 or the two
     * are equal.
     */
    private int scaleFromDensity(int size, int targetdenity) {
        int target_density = mContext.getResources().getDisplayMetrics().densityDpi;
        int targetsize = size;
        if (target_density != 0 && targetdenity != 0
                && target_density != targetdenity) {
            targetsize = (size * targetdenity + (target_density >> 1))
                    / target_density;
            targetsize += 4 - targetsize % 4;
        }

        return targetsize;
    }

}

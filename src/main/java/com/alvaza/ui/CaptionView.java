/*
 * Renders one caption as a custom View: a frame image is decoded from a file, drawn through a
 * scale/rotate/translate matrix, and laid out inside its parent around a center point. Text is
 * drawn over it with StaticLayout in stacked passes (shadow, outline, fill), or in the layered
 * gradient or bitmap-shader style when mFlower is set. When lashen is set, setSameParamWithText
 * instead rebuilds the frame bitmap to fit the text, bakes the text into it, and reruns the
 * geometry, so every style setter must recompose before redrawing. For the special caption type, a
 * main-looper Handler and a Runnable step a progress counter, map it onto the time segments, and
 * swap frames. onDrawImp serves both on-screen preview and export, and each call recycles the
 * bitmaps made by the call before.
 */
package com.alvaza.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.utils.internal.CaptionViewUtils;
import com.alvaza.utils.internal.Common;

import java.util.ArrayList;
import java.util.List;

public class CaptionView extends View {
    /**
     * Picks what onDrawImp produces: any state other than STATE_PREVIEW exports through save2File;
     * STATE_SAVE_TEXT draws the frame only when lashen is set, and drawText does nothing in
     * STATE_SAVE_BG.
     */
    public enum CaptionState {
        STATE_PREVIEW, STATE_SAVE_BG, STATE_SAVE_TEXT, STATE_SAVE
    }

    /**
     * Upper bound that setDisf clamps the scale to.
     */
    private final float MAX_SCALE = 10.8f;

    /**
     * Lower bound that setDisf clamps the scale to.
     */
    private final float MIN_SCALE = 0.35f;

    /**
     * Floor for every created bitmap's width and height, so a zero-sized rect still gives a valid
     * 2x2 bitmap.
     */
    private final int MIN_WH = 2;

    /**
     * Paint for drawing the frame bitmap and the text bitmaps onto the target canvas.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Caption center in parent coordinates; setImageViewWH overwrites its x and y with the center
     * of the clamped layout rect.
     */
    private Point mImageCenterPoint = new Point(0, 0);

    /**
     * Current scale, kept within MIN_SCALE..MAX_SCALE by setDisf; used as the matrix scale unless
     * lashen is set, where it is baked into the composed bitmap instead.
     */
    private float mDisf=1.0f;

    /**
     * Corners of the rotated frame, in order top-left, top-right, bottom-right, bottom-left before
     * rotation, shifted by dx/dy so the rotated box starts at the view origin.
     */
    private Point mPoint1, mPoint2, mPoint3, mPoint4;

    private CaptionObject.CaptionType mCaptionType;

    /**
     * Size and top-left of the view inside the parent, written by setImageViewWH.
     */
    private int mImageViewWidth, mImageViewHeight, mImageViewLeft, mImageViewTop;

    /**
     * Frame transform built in setImageViewParams: scale, rotation about the scaled box center,
     * then the dx/dy shift.
     */
    private Matrix mMatrix;

    private int duration = 1000;

    /**
     * Elapsed animation time in ms, advanced by mItemDelayMillis on each tick and reset to 0 by
     * setFrameArray and previewSpecailByUserEdit.
     */
    private int progress = 0;

    /**
     * Tick length in ms; setFrameArray sets it to the time gap between the first two frames, or
     * 100 when that lookup throws.
     */
    private  int mItemDelayMillis =0;
    /**
     * Message code the handler treats as "show this frame path and schedule the next tick".
     */
    private final int MSG_CHANG_FRAME = 125;
    private boolean bFirstIn;

    /**
     * Default text; the constructor replaces it through setInputText.
     */
    private CharSequence mText = "添加字幕";

    /**
     * Text area as fractions (0..1) of the frame's width and height; onDrawImp and
     * getTextRectPadding multiply it by pixel sizes.
     */
    private RectF mTextRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);

    private float strokeWidth;

    private TextPaint mTextPaint = new TextPaint();

    private boolean drawControl = false;

    /**
     * mBgColor and mBgStrokeColor color the offset background layers of the flower style;
     * mShadowColor colors the plain shadow pass, and zero there switches the pass to
     * mShadowWidth-based stroke sizing.
     */
    private int mShadowColor = 0x80000000, mBgStrokeColor, mBgColor;

    /**
     * mShadowWidth is also the x and y offset of the shadow pass; mStyleDisf divides the available
     * line width in setSameParamWithText.
     */
    private float mShadowWidth = 2f, mStyleDisf = 1f;

    private int textcolor;

    /**
     * Applied with setAlpha after setColor, so it replaces the text color's own alpha.
     */
    private int textColorAlpha = 255;

    /**
     * Alpha for the outline pass, applied the same way as textColorAlpha.
     */
    private int textStrokeAlpha = 255;

    /**
     * When true, setSameParamWithText bakes the text into the frame bitmap and drawText returns
     * without drawing.
     */
    public boolean lashen;

    /**
     * When true, setSameParamWithText takes the extra height from the whole text's bounds and
     * skips the right and bottom clamps while dragging.
     */
    public boolean onlyone;

    /**
     * Reused by getListPoint, so each call overwrites the list handed out by the previous call.
     */
    private ArrayList<PointF> list = new ArrayList<PointF>();

    /**
     * Outline color; zero means no outline pass.
     */
    private int strokeColor = 0;

    /**
     * Skew applied to the text paint when italic is on.
     */
    private float mSkewX = -0.3f;

    /**
     * Colors of the outermost and center flower layers; zero skips that layer.
     */
    private int mOutermostColor, mCenterColor;

    /**
     * Chooses how setSameParamWithText works out the line width and how setImageViewWH clamps the
     * horizontal position.
     */
    private boolean bAutoWrap;

    /**
     * mPosition holds gradient stops for mTextColor; mBgDistance holds per-layer x ([0]) and y
     * ([1]) offsets, scaled by textSize / 2.
     */
    private float[] mPosition, mBgDistance;

    private boolean mIsBold = false,

    mIsItalic = false,

    mIsShadow = false;

    /**
     * Shift computed in calculateImagePosition that moves the rotated corners to start at the
     * origin; reused by the matrix and the preview text transform.
     */
    private int dx, dy;
    /**
     * Size key from the last drawTextImp call; the text size is refitted only when the key
     * changes, and setInputText zeroes it to force a refit.
     */
    private Point mTemp = new Point();

    /**
     * Width and height of the axis-aligned box around the rotated frame.
     */
    private int mRotatedImageWidth;

    private int mRotatedImageHeight;

    private Point rotateCenterPoint;

    /**
     * mBlurMask blurs the outermost flower layer, mBackground turns on the offset background
     * layers, and mFlower selects the layered style instead of shadow, outline and fill.
     */
    private boolean mBlurMask, mBackground, mFlower;

    /**
     * Rotation in degrees, used modulo 360 in the matrices.
     */
    private float mRotateAngle;

    /**
     * False during the constructor's first setInputText, so that call skips the drag clamping in
     * setSameParamWithText.
     */
    private  boolean isUserWriting;

    /**
     * Margin added on each side of the rotated box when laying out; the constructor sets both to
     * 0.
     */
    private int mOutLayoutImageWidth, mOutLayoutImageHeight;

    private CaptionState mCaptionState = CaptionState.STATE_PREVIEW;

    private  int type;

    /**
     * Parent dimensions used to clamp the layout position and to size the available line width.
     */
    private Point mParentSize;

    private String TAG = "CaptionView";


    /**
     * Local copies filled by setFrameArray; du becomes the end time of the last segment, or 0 when
     * there are none.
     */
    private List<FrameInfo> frameArray = new ArrayList<>();
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();
    private  int du = 1000;

    // Maps the elapsed playback progress onto the frame timeline (intro / looping part / outro) and posts the matching frame
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of itself first, so at most one tick stays pending.
            mhandler.removeCallbacks(this);
            progress+=mItemDelayMillis;

            if(timeArrays !=null){
                int dProgress = progress;
                int length = timeArrays.size();

                // Two segments: the first plays once, then the second loops. Example with first
                // duration 500, second 300, du 800 and progress 1100: the loop reduces 1100 by
                // whole 300s to index 200, and 200 + 500 = 700 is below 800, so frame time 700 is
                // used.
                if(length ==2){
                    TimeArray ta1 = timeArrays.get(0);
                    int dValue = ta1.getDuration();
                    if(dProgress > dValue){
                        int value = timeArrays.get(1).getDuration();
                        int i = 0;
                        int index;
                        while (true){
                            // Stops at the first i where the remainder falls into (0, value]; a
                            // remainder equal to value is kept rather than turned into 0.
                            if((dProgress-value*i)<=value){
                                index = dProgress-value*i;
                                break;
                            }else{
                                i++;
                            }
                        }

                        if((index+dValue)>=du){
                            dProgress = (index+dValue)%du;
                        }else{
                            dProgress = (index+dValue);
                        }
                    }
                }else if(length ==3){
                    TimeArray ta1 = timeArrays.get(0);
                    int dValue = ta1.getDuration();

                    TimeArray ta3 = timeArrays.get(2);

                    if(dProgress > dValue){
                        if(dProgress <= (du-ta3.getDuration())){
                            int value = timeArrays.get(1).getDuration();
                            int i = 0;
                            int index;
                            // The loop part counts only the time after the intro, so 550 with a
                            // 400 intro gives 150, reduced into (0, 200] and then shifted back to
                            // 550.
                            int dValue2 = dProgress - dValue;
                            while (true){
                                if((dValue2-value*i)<=value){
                                    index = dValue2-value*i;
                                    break;
                                }else{
                                    i++;
                                }
                            }

                            dProgress = (index+dValue);
                        }else{
                            dProgress =  ta3.getBegin()+(dProgress-(du-ta3.getDuration()));
                        }
                    }

                }else if(du > 0 && dProgress>du){
                    int i = 1;
                    int index ;
                    while (true){
                        int value = (du);
                        if((dProgress-value*i)<=du){
                            index = dProgress-value*i;
                            break;
                        }else {
                            i++;
                        }
                    }
                    dProgress = index;
                }

                // Only a found frame is posted; the handler draws it and schedules the next tick,
                // so a null result ends the chain until it is restarted.
                FrameInfo fi = Common.search(dProgress, frameArray, timeArrays,true,0);
                if(fi!=null){
                    mhandler.removeMessages(MSG_CHANG_FRAME);
                    mhandler.obtainMessage(MSG_CHANG_FRAME,fi.path).sendToTarget();
                }

            }
        }
    };
    /**
     * Set once the handler has scheduled a tick, so onResume knows to restart the ticker.
     */
    private boolean isRunning = false;
    /**
     * Stops the ticker and records whether a frame that fails to decode gets a visible outline;
     * that takes effect at the next drawFrame.
     */
    public void setControl(boolean control) {
        isRunning = false;
        mhandler.removeCallbacks(runnable);
        drawControl = control;
        invalidate();
    }

    /**
     * Runs on the main looper, so frame swaps and invalidation happen on the UI thread; each frame
     * message draws the frame and then schedules the next runnable tick.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CHANG_FRAME){
                String path = (String) msg.obj;
                setImageStyle(path,true);

                mhandler.removeCallbacks(runnable);
                isRunning = true;
                mhandler.postDelayed(runnable,mItemDelayMillis);
            }
        }
    };

    /**
     * Returns the four rotated corners in parent coordinates, offset by the view's left and top,
     * in the order corner 1, 4, 3, 2. The returned list is the shared field, cleared and refilled
     * on every call.
     */
    public List<PointF> getListPoint() {
        list.clear();
        PointF p1 = new PointF(mPoint1);
        int dx = mImageViewLeft;
        int dy = mImageViewTop;
        p1.offset(dx, dy);
        PointF p4 = new PointF(mPoint4);
        p4.offset(dx, dy);
        PointF p3 = new PointF(mPoint3);
        p3.offset(dx, dy);
        PointF p2 = new PointF(mPoint2);
        p2.offset(dx, dy);
        list.add(p1);
        list.add(p4);
        list.add(p3);
        list.add(p2);
        return list;
    }

    /**
     * Toggles the layered style; invalidateImp recomposes the frame first when lashen is set.
     */
    public void setFlower(boolean flower) {
        this.mFlower = flower;
        invalidate();
        invalidateImp(true);
    }

    /**
     * Stores the full layered style. A non-null bitmap replaces the gradient with a mirror-tiled
     * shader, globalFillCount sets how many offset background layers are drawn, and distance gives
     * their step; distance must be non-null whenever isShowBackground is true.
     */
    public void setFlower(int[] colorArray, float[] positionArray, Bitmap bitmap,
                          int centerColor, int outermostColor, boolean blurMask,
                          boolean isShowBackground, int bgColor, int bgStrokeColor, int globalFillCount,
                          float[] distance) {
        mFlower = true;
        mBitmap = bitmap;

        this.mTextColor = colorArray;
        this.mPosition = positionArray;
        this.mCenterColor = centerColor;
        this.mOutermostColor = outermostColor;
        this.mBlurMask = blurMask;
        this.mBackground = isShowBackground;
        this.mBgColor = bgColor;
        this.mBgStrokeColor = bgStrokeColor;
        this.mBgNum = globalFillCount;
        this.mBgDistance = distance;
        invalidate();
        invalidateImp(true);
    }

    /**
     * Gradient colors for the final flower fill.
     */
    private int[] mTextColor;

    /**
     * Number of offset background layers drawn in drawTextImp; zero or less draws none.
     */
    private int mBgNum;

    /**
     * Shader source for the flower fill; when non-null it takes precedence over mTextColor.
     */
    private Bitmap mBitmap;

    /**
     * Only acts in flower mode; a two-stop gradient of one color gives a solid fill.
     */
    public void setFlowerColor(int clr){
        if(mFlower){
            mTextColor = new int[]{clr,clr};
            mPosition = new float[]{0,1};
            invalidate();
            invalidateImp(true);
        }
    }

    /**
     * Needs to be set before save(), since onDrawImp branches on it.
     */
    public void setSaveState(CaptionState state) {
        this.mCaptionState = state;
    }

    /**
     * Does not redraw; the change shows at the next recomposition or layout.
     */
    public void setAutoWrap(boolean isAutoWrap) {
        this.bAutoWrap = isAutoWrap;
    }

    /**
     * Stores the caller's Point object itself, so later layout passes that write
     * mImageCenterPoint.x and y also change the caller's instance.
     */
    public void setCenter(Point center) {
        if (!center.equals(this.mImageCenterPoint.x, this.mImageCenterPoint.y)) {
            this.mImageCenterPoint = center;
        }
    }

    /**
     * Moves the current center in place and reruns the geometry and layout.
     */
    public void offSetCenter(int x, int y) {
        this.mImageCenterPoint.offset(x, y);
        invaView(true);
    }

    public void setCenterUpdate(Point center) {
        this.mImageCenterPoint = center;
        invaView(true);
    }

    /**
     * Does not recompute geometry; setRotateInvalidate is the caller that does.
     */
    private void setRotate(float rotate) {
        if (this.mRotateAngle != rotate)
            this.mRotateAngle = rotate;
    }

    public void setTextAlginTypeInvalidate(Layout.Alignment textAlignType) {
        this.textAlignType = textAlignType;
        invalidateImp(true);
    }

    public void setShadow(boolean isShadow) {
        this.mIsShadow = isShadow;
        invalidateImp(true);
    }

    public boolean getShadow() {
        return mIsShadow;
    }

    public void setItalic(boolean isItalic) {
        this.mIsItalic = isItalic;
        if (lashen)
            setSameParamWithText();
        invalidate();
    }

    public boolean getItalic() {
        return mIsItalic;
    }

    public void setBold(boolean isBold) {
        this.mIsBold = isBold;
        if (lashen)
            setSameParamWithText();
        invalidate();
    }

    public boolean getBold() {
        return mIsBold;
    }

    /**
     * Rebuilds the corner points, matrix and layout for the new angle before redrawing.
     */
    public void setRotateInvalidate(float rotate) {
        setRotate(rotate);
        fixSetImageViewParams();
        invalidate();
    }

    /**
     * Uses scale 1 when lashen is set because setSameParamWithText already built mOriginalBitmap
     * at mDisf size; otherwise mDisf goes into the matrix.
     */
    private void fixSetImageViewParams() {
        setImageViewParams(mOriginalBitmap, mImageCenterPoint, mRotateAngle, isLaShen() ? 1f : mDisf);
    }
    /**
     * Variant with start = false, returning this for chaining.
     */
    public CaptionView setFrameArray(int type, RectF textRect, List<FrameInfo> frameArray, ArrayList<TimeArray> timeArrays, boolean lashen, boolean onlyone, PointF centerxy, RectF ninePitchF, Rect defaultSize, float styleDisf, boolean autoWrap, int fixFrame) {
        setFrameArray(false,type,textRect,frameArray,timeArrays, lashen, onlyone, centerxy, ninePitchF, defaultSize, styleDisf, autoWrap, fixFrame);
        return this;
    }

    /**
     * Loads a new frame set and segment list and starts showing it. start = true, used by the
     * constructor, skips showing the fixed frame immediately and leaves the ticker alone. fixFrame
     * must be a valid index into a non-empty frameArray whenever the special branch or a frame
     * display runs.
     */
    public void setFrameArray(boolean start,int type, RectF textRect, List<FrameInfo> frameArray, ArrayList<TimeArray> timeArrays, boolean lashen, boolean onlyone, PointF centerxy, RectF ninePitchF, Rect defaultSize, float styleDisf, boolean autoWrap, int fixFrame) {
        setAutoWrap(autoWrap);
        backupLast9PngTextByDisf = 0;
        this.mStyleDisf =styleDisf;
        this.lashen = lashen;
        this.onlyone = onlyone;
        this.type = type;
        this.centerxy = centerxy;
        this.mTextRectF = textRect;
        // Copied, so later changes to the caller's RectF do not move the nine-patch insets.
        this.mNinePitchF = new RectF(ninePitchF);
        this.mDefautWidth = defaultSize.width();
        this.mDefautHeight = defaultSize.height();
        int size;
        String imgPath = null;
        // The lists are copied into this view's own lists; the FrameInfo and TimeArray objects
        // themselves are shared with the caller.
        if(this.frameArray == null){
            this.frameArray = new ArrayList<>();
        }else{
            this.frameArray.clear();
        }
        if(frameArray !=null){
            size = frameArray.size();
            for(int i=0;i<size;i++){
                this.frameArray.add(frameArray.get(i));
            }
        }

        if(this.timeArrays == null){
            this.timeArrays = new ArrayList<>();
        }else{
            this.timeArrays.clear();
        }
        if(timeArrays !=null){
            size = timeArrays.size();
            for(int i=0;i<size;i++){
                this.timeArrays.add(timeArrays.get(i));
            }
        }
        if(timeArrays !=null && timeArrays.size() > 0){
            int index = timeArrays.size()-1;
            TimeArray ta = timeArrays.get(index);
            du = ta.getEnd();
        }else {
            du = 0;
        }
        // Shows the chosen frame at once and stops any ticker still running from the previous
        // frame set.
        if(!start){
            if(this.frameArray!=null && this.frameArray.size()>0){
                imgPath = this.frameArray.get(fixFrame).path;
                setImageStyle(imgPath,true);
            }
            this.isRunning = false;
            mhandler.removeCallbacks(runnable);
        }
        progress = 0;
        // Special captions animate: the tick length comes from the first two frame times, and the
        // message below shows the first frame and starts the ticking through the handler.
        if(mCaptionType == CaptionObject.CaptionType.special){
            invaView(true);
            try{
                mItemDelayMillis = this.frameArray.get(1).time - this.frameArray.get(0).time;
            }catch (Exception e){
                e.printStackTrace();
                mItemDelayMillis = 100;
            }
            mhandler.obtainMessage(MSG_CHANG_FRAME,this.frameArray.get(fixFrame).path).sendToTarget();
        }else{
            // When lashen is set, only the bitmap is decoded here, because the geometry is rebuilt
            // when the text is composed; otherwise setImageStyle also reruns the geometry and
            // redraws.
            if( this.frameArray.size()>0){
                if(lashen){
                    imgPath = this.frameArray.get(fixFrame).path;
                    drawFrame(imgPath);
                }else {
                    imgPath = this.frameArray.get(fixFrame).path;
                    setImageStyle(imgPath,true);
                }
            }
        }
    }

    /**
     * Restarts the animation from time 0 with the first frame; frameArray must not be empty.
     */
    public void previewSpecailByUserEdit(){
        progress = 0;
        mhandler.removeMessages(MSG_CHANG_FRAME);
        mhandler.obtainMessage(MSG_CHANG_FRAME,frameArray.get(0).path).sendToTarget();
    }

    /**
     * Removes only the pending tick and keeps isRunning, so onResume can restart it.
     */
    public void onPasue(){
        mhandler.removeCallbacks(runnable);
    }
    /**
     * Restarts ticking immediately, not after a delay, if a ticker had been scheduled.
     */
    public void onResume(){
        if(isRunning){
            mhandler.removeCallbacks(runnable);
            mhandler.post(runnable);
        }
    }

    /**
     * Path of the last decoded frame; drawFrame skips decoding when asked for the same non-empty
     * path again.
     */
    private String lastFramePic = null;
    /**
     * Loads a frame into mOriginalBitmap and a separate mOriginalBackupBitmap, which
     * setSameParamWithText keeps as the unchanged source while mOriginalBitmap is replaced. The
     * old pair is recycled first, with the backup recycled only when the original was still live.
     * A missing or undecodable file gives a 400x60 rounded placeholder whose outline shows only
     * when drawControl is set.
     */
    private void drawFrame(String path) {
        if(TextUtils.equals(lastFramePic,path) && !TextUtils.isEmpty(lastFramePic)) return;
        lastFramePic = path;
        if (mOriginalBitmap != null) {
            if (!mOriginalBitmap.isRecycled()) {
                mOriginalBitmap.recycle();
                mOriginalBitmap = null;
                if (mOriginalBackupBitmap != null) {
                    if (!mOriginalBackupBitmap.isRecycled()) {
                        mOriginalBackupBitmap.recycle();
                        mOriginalBackupBitmap = null;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(path)) {
            mOriginalBitmap = BitmapFactory.decodeFile(path);
        }else LogUtil.w(TAG,"drawFrame pic is null");
        if (mOriginalBitmap == null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.TRANSPARENT);
            gd.setCornerRadius(5.0f);
            if (drawControl) {
                gd.setStroke(5, Color.parseColor("#85B0E9"));
            } else {
                gd.setStroke(5, Color.TRANSPARENT);
            }
            mOriginalBitmap = CaptionViewUtils.drawableToBitmap(gd, 400, 60);
        }
        mOriginalBackupBitmap = Bitmap.createBitmap(mOriginalBitmap);
        int frameWidth = mOriginalBackupBitmap.getWidth();
        int frameHeight = mOriginalBackupBitmap.getHeight();
        // Converts the fractional nine-patch into pixel insets, where right and bottom count in
        // from the far edges: a 200x80 frame with fractions (0.25, 0.25, 0.75, 0.75) gives (50,
        // 20, 50, 20).
        mNinePitch = new Rect(
                (int) Math.ceil(mNinePitchF.left * frameWidth),
                (int) Math.ceil(mNinePitchF.top * frameHeight),
                (int) Math.ceil(frameWidth * (1 - mNinePitchF.right)),
                (int) Math.ceil(frameHeight * (1 - mNinePitchF.bottom)));
    }


    /**
     * Turns on anti-aliasing and bitmap filtering for each canvas it is set on.
     */
    private  PaintFlagsDrawFilter mDrawFilter;
    /**
     * The order matters: setFrameArray first stores the nine-patch fractions and default size that
     * drawFrame needs, the typeface is set before the first text is measured, and the center is
     * set before the geometry pass. mDrawFilter is created last, so canvases made by these earlier
     * calls get a null draw filter.
     */
    public CaptionView(Context context, float rotate, String text, int textColor, String typeface, float disf, Point parentSize,
                       Point center, int textSize, int strokeColor, String framePath, int type, RectF textRect, boolean lashen, boolean onlyone, List<FrameInfo> frameArray, ArrayList<TimeArray> timeArrays, CaptionObject.CaptionType captionType, PointF centerxy, RectF ninePitchF, Layout.Alignment textAlignType, Rect defaultSize, int textColorAlpha, int textStrokeAlpha, float textStrokeWidth, boolean isBold, boolean isItalic, boolean isShadow, int shadowColor, float shadowWidth, int bgColor, boolean autoWrap, int fixFrame) {
        super(context);
        this.bAutoWrap = autoWrap;
        this.mBGColor = bgColor;
        this.mShadowColor = shadowColor;
        this.mShadowWidth = shadowWidth;
        this.lashen = lashen;
        this.onlyone = onlyone;
        this.textAlignType = textAlignType;
        this.mCaptionType = captionType;
        this.strokeColor = strokeColor;
        this.mParentSize = parentSize;
        this.mDisf = disf;
        this.textcolor = textColor;
        this.textColorAlpha =  textColorAlpha;
        this.textStrokeAlpha = textStrokeAlpha;
        this.strokeWidth  = textStrokeWidth;
        this.mIsBold = isBold;
        this.mIsItalic = isItalic;
        this.mIsShadow = isShadow;
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mPaint.setAntiAlias(true);
        mOutLayoutImageWidth = 0;
        mOutLayoutImageHeight = 0;
        backupLast9PngTextByDisf = 0;
        setFrameArray(true,type, textRect, frameArray, timeArrays, lashen, onlyone, centerxy, ninePitchF, defaultSize, disf, bAutoWrap, fixFrame);
        drawFrame(framePath);
        setTTFLocal(typeface, false);
        setCenter(center);
        fixSetImageViewParams();
        setRotateInvalidate(rotate);
        isUserWriting = false;
        setInputText(text);
        isUserWriting = true;
        mFlowerPaint.setAntiAlias(true);
        mFlowerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawFilter =new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Preview path: passing a canvas and no rect makes onDrawImp draw on screen and return null.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        onDrawImp(canvas, null);
    }

    private boolean isLaShen() {
        return lashen;
    }

    private float backupLast9PngTextByDisf = 0;

    private float backupTextSize = 0;

    /**
     * Bitmaps made during one onDrawImp pass; they stay alive until clearSomeBitmap recycles them
     * at the start of the next pass or in recycle().
     */
    private List<Bitmap> mListSrc = new ArrayList<>(), mListText = new ArrayList<>();

    /**
     * Scratch matrix reused by save2File.
     */
    private Matrix matrixDraw = new Matrix();

    /**
     * Current frame image; when lashen is set, it is the composed frame-plus-text bitmap.
     */
    private Bitmap mOriginalBitmap;

    /**
     * Decoded frame kept untouched as the source for recomposition and padding measurements.
     */
    private Bitmap mOriginalBackupBitmap;

    /**
     * Shared by preview (canvas set, rect null) and export (canvas null, rect non-null, which
     * save2File fills). It recycles the last pass's bitmaps, draws the frame into an intermediate
     * bitmap sized to the composed bitmap (lashen) or the default size, relays out the view, then
     * draws it through mMatrix or exports it. The result is null in preview, when there is no live
     * frame, or when mTextRectF is null.
     */
    private Bitmap onDrawImp(Canvas canvas, Rect rect) {
        clearSomeBitmap();
        RectF textRect = mTextRectF;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        if (canvas != null)
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Bitmap outBitmap = null;
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            final int imageW, imageH;
            if (isLaShen()) {
                imageW = mOriginalBitmap.getWidth();
                imageH = mOriginalBitmap.getHeight();
            } else {
                imageW = mDefautWidth;
                imageH = mDefautHeight;
            }
            int w = Math.max(MIN_WH, imageW);
            int h = Math.max(MIN_WH, imageH);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas blackCanvas = new Canvas();
            blackCanvas.setDrawFilter(mDrawFilter);
            blackCanvas.setBitmap(bitmap);
            // Every state except STATE_SAVE_TEXT fills mBGColor behind the frame; STATE_SAVE_TEXT
            // leaves the background transparent and draws the frame only when the text is baked
            // into it.
            if (mCaptionState == CaptionState.STATE_SAVE) {
                blackCanvas.drawColor(mBGColor);
                blackCanvas.drawBitmap(mOriginalBitmap, null,
                        new Rect(0, 0, w, h), null);
            } else if (mCaptionState == CaptionState.STATE_SAVE_TEXT) {
                if (isLaShen()) {
                    blackCanvas.drawBitmap(mOriginalBitmap, null,
                            new Rect(0, 0, w, h), null);
                }
            } else {
                blackCanvas.drawColor(mBGColor);
                blackCanvas.drawBitmap(mOriginalBitmap, null,
                        new Rect(0, 0, w, h), null);
            }
            if (textRect != null) {
                // Text area in intermediate-bitmap pixels: a 200x80 bitmap with fractions (0.25,
                // 0.25, 0.75, 0.75) gives left 50, top 20, right 150, bottom 60.
                int textLeft = (int) (w * textRect.left), textTop = (int) (h * textRect.top), textRight = (int) (w * textRect.right), textBottom = (int) (h * textRect.bottom);
                Point p1 = new Point(textLeft, textTop);
                Point p2 = new Point(textRight, textTop);
                Point p3 = new Point(textRight, textBottom);
                Point p4 = new Point(textLeft, textBottom);
                Point off = CaptionViewUtils.intersects(p4, p2, p1, p3);
                blackCanvas.translate(off.x, off.y);
                // Relays out from the current rotated size and center, so the position also gets
                // clamped again on each draw.
                setImageViewWH(mRotatedImageWidth, mRotatedImageHeight,
                        mImageCenterPoint.x - mRotatedImageWidth / 2,
                        mImageCenterPoint.y - mRotatedImageHeight / 2);
                if (mCaptionState != CaptionState.STATE_PREVIEW) {
                    outBitmap = save2File(rect, bitmap, textLeft, textRight, textTop, textBottom);
                } else if (canvas != null) {
                    canvas.drawBitmap(bitmap, mMatrix, mPaint);
                    // Skipped for empty text; drawText also returns at once when lashen is set,
                    // since the text is already in the bitmap.
                    if (!TextUtils.isEmpty(mText)) {
                        drawText(canvas, textLeft, textRight, textTop, textBottom);
                    }
                }
            }
            mListSrc.add(bitmap);
        } else
            Log.e(TAG, "onDrawImp:  no has mOriginalBitmap .... ");
        return outBitmap;
    }

    /**
     * Builds the export bitmap. Corners 1 and 3 are rotated back by -angle about the view center
     * to get an unrotated output size (at least 2x2). The intermediate is then drawn with only the
     * scale, because setRotate replaces the copied mMatrix with a plain rotation of 0. rect
     * receives the output's place centered in the view: a 300x200 view with a 200x100 output gives
     * (50, 50, 250, 150).
     */
    private Bitmap save2File(Rect rect,
                             Bitmap bitmap, int textLeft, int textRight, int textTop, int textBottom) {
        matrixDraw.reset();
        matrixDraw.setRotate(-mRotateAngle % 360, getWidth() / 2, getHeight() / 2);
        float[] mappedPoint1 = new float[2];
        float[] point1 = new float[]{mPoint1.x, mPoint1.y};
        matrixDraw.mapPoints(mappedPoint1, point1);
        float[] mappedPoint3 = new float[2];
        float[] point3 = new float[]{mPoint3.x, mPoint3.y};
        matrixDraw.mapPoints(mappedPoint3, point3);
        Rect clip_rect_dst = new Rect((int) mappedPoint1[0],
                (int) mappedPoint1[1],
                (int) mappedPoint3[0],
                (int) mappedPoint3[1]);

        int dstWidth = Math.max(MIN_WH, clip_rect_dst.width());
        int dstHeight = Math.max(MIN_WH, clip_rect_dst.height());
        Bitmap outputBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas outPutCanvas = new Canvas(outputBitmap);
        outPutCanvas.setDrawFilter(mDrawFilter);
        matrixDraw.reset();
        matrixDraw.set(mMatrix);
        matrixDraw.setRotate(0, getWidth() / 2.0f, getHeight() / 2.0f);
        float currentMatrixScale = isLaShen() ? 1.0f : mDisf;
        matrixDraw.postScale(currentMatrixScale, currentMatrixScale);
        outPutCanvas.drawBitmap(bitmap, matrixDraw, mPaint);
        if (!TextUtils.isEmpty(mText)) {
            drawText(outPutCanvas, textLeft, textRight, textTop, textBottom);
        }
        int deltX = (this.getWidth() - dstWidth) / 2;
        int deltY = (this.getHeight() - dstHeight) / 2;
        rect.set(deltX, deltY, deltX + dstWidth, deltY + dstHeight);
        return outputBitmap;
    }

    /**
     * setSameParamWithText passes the scaled bitmap width and height as textLeft and textRight,
     * and the top and bottom paddings as textTop and textBottom. So fillRect runs from the scaled
     * left padding to width minus the scaled right padding, and from the top padding to height
     * minus the bottom padding. Nothing is drawn in STATE_SAVE_BG.
     */
    private void draw9PNGText(int textLeft, int textRight, int textTop, int textBottom,
                              Bitmap backgroundBitmap) {
        if (mCaptionState != null && mCaptionState != CaptionState.STATE_SAVE_BG) {
            Rect padding = getTextRectPadding(mDisf);
            int edgeWidth = 0;
            int edgeHeight = 0;
            Rect fillRect = new Rect();
            fillRect.left = padding.left + edgeWidth;
            fillRect.top = textTop + edgeHeight;
            fillRect.right = textLeft - padding.right;
            fillRect.bottom = textRight - textBottom;
            Canvas canvas9PNG = new Canvas(backgroundBitmap);
            canvas9PNG.setDrawFilter(mDrawFilter);
            drawTextImp(canvas9PNG, new Point(canvas9PNG.getWidth(), canvas9PNG.getHeight()), fillRect);
            canvas9PNG.save();
        }
    }

    /**
     * Draws the text into its own bitmap, the scaled text rect plus 5 px on each side, and then
     * places it. With text rect 50..150 by 20..60 at scale 1, x = 45, y = 15, giving a 110x50
     * bitmap. Export states only translate it by (x, y); preview also adds the dx/dy shift and
     * margins and rotates it by the caption angle about the view center.
     */
    private void drawText(Canvas canvas, int textLeft, int textRight, int textTop, int textBottom) {
        if(lashen)return;
        if (mCaptionState != null && mCaptionState != CaptionState.STATE_SAVE_BG) {
            float scale = mDisf;
            int x = (int) (textLeft * scale) - 5;
            int y = (int) (textTop * scale) - 5;
            Point p1 = new Point(0, 0);
            Point p2 = new Point((int) (textRight * scale) + 5 - x + 0, 0);
            Point p3 = new Point(p2.x, (int) (textBottom * scale) + 5 - y + 0);
            Point p4 = new Point(0, p3.y);
            int w = Math.max(MIN_WH, p2.x - p1.x);
            int h = Math.max(MIN_WH, p3.y - p2.y);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(bitmap);
            textCanvas.setDrawFilter(mDrawFilter);
            textCanvas.setDrawFilter(mDrawFilter);
            // The size key passed is (0, bitmap height), so the text size is refitted whenever
            // that height changes.
            drawTextImp(textCanvas, p4, new Rect(0, 0, p2.x - p1.x, p3.y - p2.y));
            textCanvas.save();
            Matrix textMatrix = new Matrix();
            textMatrix.setScale(1.0f, 1.0f);
            if (CaptionState.STATE_SAVE_TEXT == mCaptionState
                    || CaptionState.STATE_SAVE == mCaptionState) {
                textMatrix.postTranslate(x, y);
                textMatrix.postRotate(0, getWidth() / 2.0f, getHeight() / 2.0f);
            } else if (CaptionState.STATE_PREVIEW == mCaptionState) {
                textMatrix.postTranslate(dx + mOutLayoutImageWidth + x, dy + mOutLayoutImageHeight + y);
                textMatrix.postRotate(mRotateAngle % 360, getWidth() / 2.0f, getHeight() / 2.0f);
            }
            canvas.drawBitmap(bitmap, textMatrix, mPaint);
            mListText.add(bitmap);
        }
    }

    /**
     * Draws the text passes into r, centering each layout vertically with dy = (h - layout height)
     * / 2, so a 30 px layout in a 50 px box is moved down 10. Both paints are refitted to w and h
     * only when the key c changes. Special captions get a single outline pass when strokeWidth >
     * 0; other types get shadow, then outline. Then come either the flower layers or the plain
     * fill.
     */
    private void drawTextImp(Canvas canvas, Point c, Rect r) {
        int w = r.width();
        int h = r.height();
        if(!mTemp.equals(c.x, c.y)){
            mTemp.set(c.x,c.y);
            CaptionViewUtils.getTSize(w,h,mText,mTextPaint, textAlignType);
            CaptionViewUtils.getTSize(w,h,mText,mFlowerPaint, textAlignType);
        }

        backupTextSize = mTextPaint.getTextSize();
        backupLast9PngTextByDisf = mDisf;
        boolean bNeedRestore = false;
        // Translates only when r is not the whole canvas; drawText's full-size rect needs none,
        // draw9PNGText's padded rect does.
        if(!canvas.getClipBounds().equals(r)){
            bNeedRestore = true;
            canvas.save();
            canvas.translate(r.left, r.top);
        }

        boolean hasDrawShadow = false;
        boolean hasSTroke = false;
        if(mCaptionType == CaptionObject.CaptionType.special){
            if( strokeWidth >0){
                mTextPaint.setColor(strokeColor);
                mTextPaint.setStrokeWidth(strokeWidth);
                mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mTextPaint.setFakeBoldText(true);

                int save = canvas.save();
                StaticLayout layout = new StaticLayout(mText, mTextPaint, w, textAlignType, 1, 0, false);
                float dy = (h - layout.getHeight()) / 2.0f;
                canvas.translate(0, dy);
                layout.draw(canvas);
                canvas.restoreToCount(save);
                hasSTroke = true;
            }
        }else{
            hasDrawShadow = drawTextShadow(canvas,w,h);
            hasSTroke  = drawStrokeColor(canvas,hasDrawShadow,w,h);
        }

        // The flower layers share mFlowerPaint, so the shader, mask filter and stroke are reset
        // between layers, and later layers paint over earlier ones: outermost halo, offset
        // background copies, center outline, then the gradient or bitmap fill.
        if(mFlower){
            mFlowerPaint.setShader(null);
            float textSize = mFlowerPaint.getTextSize();
            mFlowerPaint.setFakeBoldText(true);
            // A fill counts as present if there is a shader bitmap or any non-zero gradient color;
            // that decides whether the center layer is a thick fill-and-stroke or only a thin
            // outline.
            boolean hasColor = false;
            if(mBitmap != null ){
                hasColor =true;
            }else if(mTextColor!=null){
                for(int color : mTextColor){
                    if(color!=0){
                        hasColor = true;
                        break;
                    }
                }
            }

            float height_out_point = 0;
            if (mOutermostColor != 0) {
                if(mBlurMask){
                    BlurMaskFilter blur = new BlurMaskFilter(textSize/20, BlurMaskFilter.Blur.NORMAL);
                    mFlowerPaint.setMaskFilter(blur);
                    mFlowerPaint.setStrokeWidth(textSize/4f);
                }else{
                    mFlowerPaint.setStrokeWidth(textSize/5f);
                }
                mFlowerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mFlowerPaint.setColor(mOutermostColor);
                canvas.save();
                StaticLayout layout = new StaticLayout(mText, mFlowerPaint, w, textAlignType, 1, 0, false);
                float dy = (h - layout.getHeight()) / 2.0f;
                canvas.translate(0, dy);
                layout.draw(canvas);
                canvas.restore();
                height_out_point = layout.getHeight();
            }
            // Draws layers from mBgNum down to 1, so the farthest copy goes down first. With
            // textSize 40 and distance {0.5, 0.25}, each step is (10, 5), so three layers sit at
            // (30, 15), (20, 10) and (10, 5) beyond the centering offset.
            if (mBackground) {
                mFlowerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mFlowerPaint.setMaskFilter(null);
                mFlowerPaint.setShader(null);
                mFlowerPaint.setStrokeWidth(2);
                float dtx = mBgDistance[0] * textSize / 2f, dty = mBgDistance[1] * textSize / 2f;
                for (int i = mBgNum; i > 0; i--) {
                    canvas.save();
                    StaticLayout layout = new StaticLayout(mText, mFlowerPaint, w, textAlignType, 1, 0, false);
                    float dx = dtx * i;
                    float dy = (h - layout.getHeight()) / 2.0f + i * dty;
                    canvas.translate(dx, dy);
                    if (mBgStrokeColor != 0) {
                        if (mCenterColor != 0) {
                            mFlowerPaint.setStrokeWidth(textSize / 12f);
                        } else {
                            mFlowerPaint.setStrokeWidth(4);
                        }
                        mFlowerPaint.setColor(mBgStrokeColor);
                        StaticLayout layerBackground1 = new StaticLayout(mText, mFlowerPaint, w, textAlignType, 1, 0, false);
                        layerBackground1.draw(canvas);
                    }
                    mFlowerPaint.setStrokeWidth(2);
                    mFlowerPaint.setColor(mBgColor);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }
            float height_center_point = 0;
            if (mCenterColor != 0) {
                mFlowerPaint.setMaskFilter(null);
                if(hasColor){
                    mFlowerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mFlowerPaint.setStrokeWidth(textSize/8f);
                }else{
                    mFlowerPaint.setStyle(Paint.Style.STROKE);
                    mFlowerPaint.setStrokeWidth(textSize/30f);
                }
                mFlowerPaint.setColor(mCenterColor);
                canvas.save();
                StaticLayout layout = new StaticLayout(mText, mFlowerPaint, w, textAlignType, 1, 0, false);
                float dy = (h - layout.getHeight()) / 2.0f;
                canvas.translate(0, dy);
                layout.draw(canvas);
                canvas.restore();
                height_center_point = layout.getHeight();
            }
            // The gradient spans the height of the center layer, else the outermost layer, else a
            // fresh layout measured here, so its colors stretch over the text block.
            int textH = (int) height_center_point != 0 ? (int) height_center_point : (int)
                    height_out_point;
            if(textH==0) {
                StaticLayout lt = new StaticLayout(mText, mFlowerPaint, w, textAlignType, 1, 0, false);
                textH = lt.getHeight();
            }

            mFlowerPaint.setMaskFilter(null);
            mFlowerPaint.setStrokeWidth(2);
            if(mBitmap!=null){
                BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                mFlowerPaint.setShader(shader);
            }else{
                if(mPosition == null){
                    mPosition = new float[]{0,1};
                }
                LinearGradient linearGradient = new LinearGradient(0, 0, 0,textH, mTextColor, mPosition,
                        Shader.TileMode.CLAMP);
                mFlowerPaint.setShader(linearGradient);
            }
            mFlowerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            StaticLayout layout = new StaticLayout(mText, mFlowerPaint, w, textAlignType, 1, 0, false);
            // Not wrapped in save/restore; the restore for bNeedRestore, when it applies, restores
            // the earlier saved state.
            canvas.translate(0, (h - layout.getHeight()) / 2.0f);
            layout.draw(canvas);
        }else{
            drawText3(canvas,w,h,hasDrawShadow,hasSTroke);
        }
        if(bNeedRestore)
            canvas.restore();
    }

    /**
     * Draws the shadow copy offset by mShadowWidth in x and y, only in the non-flower style, and
     * returns whether it drew. With a non-zero shadow color, the stroke width follows strokeWidth
     * (+1 when bold). With a zero color, it follows mShadowWidth (+1 when bold), and non-bold uses
     * plain fill.
     */
    private boolean drawTextShadow(Canvas canvas,int w,int h){
        if(mIsShadow && !mFlower){
            mTextPaint.setColor(mShadowColor);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setTextSkewX(mIsItalic ? mSkewX : 0);
            mTextPaint.setAlpha(textColorAlpha);
            mTextPaint.setStrokeWidth((mIsBold ? 1f : 0));
            if (mShadowColor != 0) {
                mTextPaint.setStrokeWidth((mIsBold ? strokeWidth + 1f : strokeWidth));
            } else {
                if (mIsBold) {
                    mTextPaint.setStrokeWidth(mShadowWidth + 1f);
                } else {
                    mTextPaint.setStyle(Paint.Style.FILL);
                    mTextPaint.setStrokeWidth(mShadowWidth);
                }
            }
            int save = canvas.save();
            StaticLayout layout = new StaticLayout(mText, mTextPaint, w, textAlignType, 1, 0, false);
            float dy = (h - layout.getHeight()) / 2.0f;
            canvas.translate(mShadowWidth, mShadowWidth + dy);
            layout.draw(canvas);
            canvas.restoreToCount(save);
            return true;
        }
        return false;
    }
    /**
     * Draws the outline pass only when strokeColor is non-zero and the flower style is off; the
     * returned flag records whether it drew.
     */
    private boolean drawStrokeColor(Canvas canvas,boolean hasShadow,int w,int h){
        if(mFlower)return false;
        if (0 != strokeColor) {
            mTextPaint.setColor(strokeColor);
            mTextPaint.setAlpha(textStrokeAlpha);
            mTextPaint.setTextSkewX(mIsItalic ? mSkewX : 0);
            mTextPaint.setStrokeWidth((mIsBold ? strokeWidth + 1f : strokeWidth));
            mTextPaint.setFakeBoldText(true);
            mTextPaint.setStyle(Paint.Style.STROKE);
            int save = canvas.save();
            StaticLayout layout = new StaticLayout(mText, mTextPaint, w, textAlignType, 1, 0, false);
            float dy = (h - layout.getHeight()) / 2.0f;
            canvas.translate(0, dy);
            layout.draw(canvas);
            canvas.restoreToCount(save);
            return true;
        }
        return false;
    }

    /**
     * Final fill pass. It resets the skew, alpha and fake-bold that the shared paint kept from the
     * shadow and outline passes; bold is simulated with a 1 px fill-and-stroke.
     */
    private void drawText3(Canvas canvas,final int w,final int h,final boolean
            hasShadow,final boolean hasStroke) {
        if (mIsBold) {
            mTextPaint.setStrokeWidth(1.0f);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            mTextPaint.setStrokeWidth(0f);
            mTextPaint.setStyle(Paint.Style.FILL);
        }
        mTextPaint.setColor(textcolor);
        mTextPaint.setAlpha(textColorAlpha);
        mTextPaint.setTextSkewX(mIsItalic ? mSkewX : 0);
        mTextPaint.setFakeBoldText(false);
        int save = canvas.save();
        StaticLayout layout = new StaticLayout(mText, mTextPaint, w, textAlignType, 1, 0, false);
        float dy = (h - layout.getHeight()) / 2.0f;
        canvas.translate(0, dy);
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Recycles and forgets every bitmap made by the last draw pass; anything still holding one of
     * them must not draw it afterwards.
     */
    private void clearSomeBitmap(){
        if(mListSrc.size()>0) {
            for (int i = 0, n = mListSrc.size(); i < n; i++) {
                Bitmap bm = mListSrc.get(i);
                if (bm != null && !bm.isRecycled()) bm.recycle();
            }
            mListSrc.clear();
        }

        if(mListText.size()>0){
            for (int i = 0, n = mListText.size(); i < n; i++) {
                Bitmap bm = mListText.get(i);
                if (bm != null && !bm.isRecycled()) bm.recycle();
            }
            mListText.clear();
        }

    }

    /**
     * Exports using the current CaptionState; rect must be non-null and receives the output's
     * placement. Returns null when there is no live frame.
     */
    public Bitmap save(Rect rect) {
        return onDrawImp(null, rect);
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Falls back to 28 if the paint is missing or the call throws.
     */
    public float getTextSize() {
        if (mTextPaint != null) {
            try {
                return mTextPaint.getTextSize();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 28f;
    }

    /**
     * Frame size used when lashen is off; setFrameArray replaces it with defaultSize.
     */
    private  int mDefautWidth = 100;
    private  int mDefautHeight = 50;
    private PointF centerxy = null;
    /**
     * Pixel nine-patch insets, recomputed from mNinePitchF by each drawFrame.
     */
    private Rect mNinePitch = new Rect(1,1,2,2);
    private RectF mNinePitchF = new RectF(0.1f,0.1f,0.99f,0.99f);
    private Layout.Alignment textAlignType = Layout.Alignment.ALIGN_CENTER;
    /**
     * Line count seen by the last setSameParamWithText; when it changes, backupTextSize is reset.
     */
    private  int lastLine = 1;
    /**
     * Grows the box by the layout margins and sets the view's position inside the parent. If the
     * right edge ends left of the margin, or the left edge passes parent width minus margin, it is
     * moved back; auto-wrap pins to the edge, otherwise it uses half that value. With margin 0,
     * parent width 1080 and left 1100, auto-wrap gives left 1080 and the other mode 540. The
     * resulting center is written back before layout() is called.
     */
    private void setImageViewWH(int w, int h, int l, int t) {
        int fixW = (w + mOutLayoutImageWidth * 2);
        int fixH = (h + mOutLayoutImageHeight * 2);

        int fixL = l - mOutLayoutImageWidth;
        int fixT = t - mOutLayoutImageHeight;
        mImageViewWidth = fixW;
        mImageViewHeight = fixH;
        mImageViewLeft = fixL;
        mImageViewTop = fixT;

        int fixR = fixL + fixW;
        int fixB = fixT + fixH;
        if (mParentSize != null) {
            if (fixR < mOutLayoutImageWidth) {
                if(bAutoWrap) {
                    mImageViewLeft = mOutLayoutImageWidth - fixW;
                }else{
                    mImageViewLeft =(mOutLayoutImageWidth-fixW)/2;
                }
            }
            if (fixB < mOutLayoutImageHeight) {
                mImageViewTop = mOutLayoutImageHeight - fixH;
            }
            if (mImageViewLeft > mParentSize.x - mOutLayoutImageWidth) {
                if(bAutoWrap) {
                    mImageViewLeft = mParentSize.x - mOutLayoutImageWidth;
                }else{
                    mImageViewLeft =(mParentSize.x-mOutLayoutImageWidth)/2;
                }
            }
            if (mImageViewTop > mParentSize.y - mOutLayoutImageHeight) {
                mImageViewTop = mParentSize.y - mOutLayoutImageHeight;
            }
        }

        int fixedR = mImageViewLeft + mImageViewWidth;
        int fixedB = mImageViewTop + mImageViewHeight;

        Rect viewRect = new Rect(mImageViewLeft, mImageViewTop, fixedR, fixedB);
        mImageCenterPoint.x = viewRect.centerX();
        mImageCenterPoint.y = viewRect.centerY();
        layout(mImageViewLeft, mImageViewTop, fixedR, fixedB);
    }

    /**
     * Shares the given bitmap and Point objects rather than copying them. The box is the bitmap
     * size (lashen) or default size, times delfDisf; if that throws, for example with no bitmap,
     * 100x50 is kept. Rotating about the scaled box center and then shifting by dx/dy keeps the
     * whole rotated frame inside the view.
     */
    private void setImageViewParams(Bitmap background,
                                    Point center, float angle, float delfDisf) {
        this.mOriginalBitmap = background;
        this.mImageCenterPoint = center;
        this.mRotateAngle = angle;

        int backgroundW = 100, backgroundH = 50;
        try {
            if (isLaShen()) {
                backgroundW = (int) (mOriginalBitmap.getWidth() * delfDisf);
                backgroundH = (int) (mOriginalBitmap.getHeight() * delfDisf);
            } else {
                backgroundW = (int) (mDefautWidth * delfDisf);
                backgroundH = (int) (mDefautHeight * delfDisf);
            }
        } catch (Exception ex) {
        }
        calculateImagePosition(
                0, 0, backgroundW, backgroundH, angle);
        mMatrix = new Matrix();
        mMatrix.setScale(delfDisf, delfDisf);
        mMatrix.postRotate((angle % 360), backgroundW / 2, backgroundH / 2);
        mMatrix.postTranslate(dx + mOutLayoutImageWidth, dy + mOutLayoutImageHeight);
        setImageViewWH(mRotatedImageWidth, mRotatedImageHeight, mImageCenterPoint.x
                        - mRotatedImageWidth / 2,
                mImageCenterPoint.y - mRotatedImageHeight / 2);
    }

    /**
     * Rotates the four corners about the box center and measures their axis-aligned bounding box;
     * corner x values of -5, 95, 105 and 5 give a width of 110. dx/dy move changePoint, the result
     * of CaptionViewUtils.intersects on diagonals 4-2 and 1-3, to the middle of that box, and the
     * corners are shifted by it plus the margins.
     */
    private void calculateImagePosition(int left, int top,
                                        int right, int bottom, float rotateAngle) {
        Point l_t = new Point(left, top), r_t = new Point(right, top);
        Point r_b = new Point(right, bottom), l_b = new Point(left, bottom);
        Point centerPoint = new Point((left + right) / 2, (top + bottom) / 2);
        this.rotateCenterPoint = centerPoint;
        this.mPoint1 = CaptionViewUtils.rotatePoint(centerPoint, l_t, rotateAngle);
        this.mPoint2 = CaptionViewUtils.rotatePoint(centerPoint, r_t, rotateAngle);
        this.mPoint3 = CaptionViewUtils.rotatePoint(centerPoint, r_b, rotateAngle);
        this.mPoint4 = CaptionViewUtils.rotatePoint(centerPoint, l_b, rotateAngle);
        int differ_x_up = mPoint1.x;
        int differ_x_down = mPoint1.x;
        if (mPoint2.x > differ_x_up) {
            differ_x_up = mPoint2.x;
        }
        if (mPoint3.x > differ_x_up) {
            differ_x_up = mPoint3.x;
        }
        if (mPoint4.x > differ_x_up) {
            differ_x_up = mPoint4.x;
        }
        if (mPoint2.x < differ_x_down) {
            differ_x_down = mPoint2.x;
        }
        if (mPoint3.x < differ_x_down) {
            differ_x_down = mPoint3.x;
        }
        if (mPoint4.x < differ_x_down) {
            differ_x_down = mPoint4.x;
        }
        int differ_x = differ_x_up - differ_x_down;
        int differ_y_up = mPoint1.y;
        int differ_y_down = mPoint1.y;
        if (mPoint2.y > differ_y_up) {
            differ_y_up = mPoint2.y;
        }
        if (mPoint3.y > differ_y_up) {
            differ_y_up = mPoint3.y;
        }
        if (mPoint4.y > differ_y_up) {
            differ_y_up = mPoint4.y;
        }
        if (mPoint2.y < differ_y_down) {
            differ_y_down = mPoint2.y;
        }
        if (mPoint3.y < differ_y_down) {
            differ_y_down = mPoint3.y;
        }
        if (mPoint4.y < differ_y_down) {
            differ_y_down = mPoint4.y;
        }
        int differ_y = differ_y_up - differ_y_down;
        Point changePoint = CaptionViewUtils.intersects(mPoint4, mPoint2,
                mPoint1, mPoint3);
        dx = differ_x / 2 - changePoint.x;
        dy = differ_y / 2 - changePoint.y;
        this.mPoint1.x += dx + mOutLayoutImageWidth;
        this.mPoint2.x += dx + mOutLayoutImageWidth;
        this.mPoint3.x += dx + mOutLayoutImageWidth;
        this.mPoint4.x += dx + mOutLayoutImageWidth;
        this.mPoint1.y += dy + mOutLayoutImageHeight;
        this.mPoint2.y += dy + mOutLayoutImageHeight;
        this.mPoint3.y += dy + mOutLayoutImageHeight;
        this.mPoint4.y += dy + mOutLayoutImageHeight;
        this.mRotatedImageWidth = differ_x;
        this.mRotatedImageHeight = differ_y;
    }

    /**
     * Loads the frame and reruns the geometry; the view is invalidated only when invalidateView is
     * true.
     */
    public void setImageStyle(String path,boolean invalidateView){
        drawFrame(path);
        invaView(invalidateView);
    }

    private void invaView(boolean invalidateView){
        fixSetImageViewParams();
        if (invalidateView)
            invalidate();
    }

    /**
     * Clamps the scale, so 20 becomes 10.8 and 0.1 becomes 0.35, and acts only on a real change.
     * With lashen it recomposes the bitmap at the new size; otherwise only the matrix and layout
     * are rebuilt.
     */
    public void setDisf(float disF) {
        if (disF <= MIN_SCALE) {
            disF = MIN_SCALE;
        } else if (disF >= MAX_SCALE) {
            disF = MAX_SCALE;
        }
        if (this.mDisf != disF) {
            backupLast9PngTextByDisf = 0;
            this.mDisf = disF;
            if (isLaShen()) {
                setSameParamWithText();
                invalidate();
            }else {
                invaView(true);
            }
        }
    }

    /**
     * Relative change: rate 0.5 at scale 2 asks for 3, still clamped by setDisf; a rate of 0 is
     * ignored.
     */
    public void offsetScale(float scaleRate) {
        if (0 != scaleRate) {
            setDisf(mDisf + scaleRate * mDisf);
        }
    }

    private void setSameParamWithText() {
        setSameParamWithText(false);
    }

    /**
     * Pixel insets of the text area inside the backup frame scaled by scaleBase: a 200x80 frame
     * with fractions (0.25, 0.25, 0.75, 0.75) at scale 1 gives (50, 20, 50, 20).
     * mOriginalBackupBitmap must exist.
     */
    private Rect getTextRectPadding(float scaleBase) {
        int textFrameRawWidth = mOriginalBackupBitmap.getWidth();
        int textFrameRawHeight = mOriginalBackupBitmap.getHeight();
        if (scaleBase != 1.0f) {
            textFrameRawWidth = (int) (textFrameRawWidth * scaleBase);
            textFrameRawHeight = (int) (textFrameRawHeight * scaleBase);
        }
        return new Rect(
                (int) (textFrameRawWidth * mTextRectF.left),
                (int) (textFrameRawHeight * mTextRectF.top),
                (int) (textFrameRawWidth * (1 - mTextRectF.right)),
                (int) (textFrameRawHeight * (1 - mTextRectF.bottom)));
    }

    /**
     * Sets up a measuring paint to match how the text will be drawn, so line splitting and bounds
     * match the drawn width. Flower mode widens the stroke by layer type. Otherwise it fills, and
     * switches to the outline stroke when an outline color is set that differs from the text
     * color.
     */
    private void init9PNGText(TextPaint paint) {
        if(mFlower){
            paint.setTypeface(mFlowerPaint.getTypeface());
            paint.setColor(textcolor);
            if (mOutermostColor != 0) {
                paint.setStrokeWidth(mFlowerPaint.getTextSize() / 4f);
            } else if (mCenterColor != 0) {
                paint.setStrokeWidth(mFlowerPaint.getTextSize() / 13f);
            }else{
                paint.setStrokeWidth(2);
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setFakeBoldText(true);
        }else{
            paint.setTypeface(mTextPaint.getTypeface());
            paint.setColor(textcolor);
            paint.setAlpha(textColorAlpha);
            paint.setTextSkewX(mIsItalic ? mSkewX : 0);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setFakeBoldText(false);
            if( 0 != strokeColor &&strokeColor !=textcolor){
                paint.setColor(strokeColor);
                paint.setAlpha(textStrokeAlpha);
                paint.setTextSkewX(mIsItalic ? mSkewX : 0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setFakeBoldText(true);
            }
        }
    }



    /**
     * Horizontal space subtracted from the available line width in setSameParamWithText.
     */
    private int M_MARGIN = 28 * 2;
    /**
     * Fill behind the frame in onDrawImp, separate from mBgColor, which colors the flower
     * background layers.
     */
    private int mBGColor = 0;
    /**
     * Recomposes the frame to fit the text. The backup frame is grown by the width and height the
     * text needs beyond its text area, scaled by mDisf, and the text is drawn in; the result
     * becomes mOriginalBitmap, laid out at scale 1. When drag is set, the center is then clamped
     * to keep the box inside the parent with a 14 dp left margin.
     */
    private void setSameParamWithText(final boolean drag) {
        int textFrameRawWidth = mOriginalBackupBitmap.getWidth();
        int textFrameRawHeight = mOriginalBackupBitmap.getHeight();
        final Rect textPadding = getTextRectPadding(1);
        int top = textPadding.top;
        int bottom = textPadding.bottom;
        // A text area taller than 40 px is treated as 40 by splitting the extra between top and
        // bottom: 61 px gives +10 top and +11 bottom.
        int curHeight = (int) Math.ceil(textFrameRawHeight * mTextRectF.height());
        if(curHeight > 40){
            top = textPadding.top + (curHeight-40)/2 ;
            bottom =   textPadding.bottom+ (curHeight-40)- (curHeight-40)/2;
        }
        // Line width for splitting. With auto-wrap it is the parent width minus the paddings and
        // M_MARGIN, so parent 1000 with paddings 50 and 50 gives 844. Otherwise it grows with
        // mDisf and with text length past 40 characters; it is then divided by mStyleDisf and
        // floored at 10.
        int deltrX = (bAutoWrap?(mParentSize.x - textPadding.left
                - textPadding.right - M_MARGIN):
                (int)((double)(mParentSize.x *5 * mDisf*Math.max(1,mText.length()/40.0f))
                -textPadding.left
                -textPadding.right - M_MARGIN));

        float realTextW = deltrX / mStyleDisf;
        int drawTextW = Math.max(10, (int) realTextW);
        int tb = textFrameRawWidth - textPadding.left - textPadding.right;
        int textHeight =  textFrameRawHeight - top - bottom;
        // A text area under 33 px measures lines with target size 33; otherwise its own height is
        // the target.
        int colSize = textHeight>=33?0:33;

        TextPaint orgTextPaint = new TextPaint();
        init9PNGText(orgTextPaint);
        Rect textRect = new Rect();


        int colTextSizeBySeq = (colSize == 0?textHeight:colSize);

        // Three spaces are appended before measuring and splitting.
        String echoText = getText().toString()+ "   ";
        if(!CaptionViewUtils.isSingleLineVer(echoText) || !lashen){
            int lineCurrent = CaptionViewUtils.getLines(echoText);
            if(lastLine!=lineCurrent){
                backupTextSize = 0;
                lastLine = lineCurrent;
            }
        }

        CaptionViewUtils.getDrawTextSize(orgTextPaint,colTextSizeBySeq,textRect);

        // Finds the widest wrapped line by its measured bounds; its width beyond tb becomes the
        // extra width.
        List<String> splitList = CaptionViewUtils.splitText(echoText, orgTextPaint, drawTextW);
        Rect printBonus = new Rect();
        String widestLine = echoText;
        int splitCount = splitList.size();
        int maxTextWidth = 0;
        for (int i = 0; i < splitCount; i++) {
            String text = splitList.get(i);
            orgTextPaint.getTextBounds(text, 0, text.length(), printBonus);
            if(printBonus.width() > maxTextWidth){
                maxTextWidth = printBonus.width();
                widestLine =  text;
            }
        }
        int widthBonus = 0;
        int heightBonus = 0;
        if(onlyone){
            Rect rect = new Rect();
            orgTextPaint.getTextBounds(echoText, 0, echoText.length(), rect);
            widthBonus = maxTextWidth > tb?maxTextWidth - tb:0;
            heightBonus =  rect.height()>textHeight?rect.height()-textHeight:0;
        }else{
            widthBonus = maxTextWidth > tb?maxTextWidth - tb:0;
            // Extra height is line count times the line height placed in textRect by
            // getDrawTextSize, minus the frame's text height. Without auto-wrap, extra width grows
            // by mDisf * 30 * clamp(widest length / 8, 1, 2): a 10-character line at scale 1 adds
            // 37.
            int lineTextAll = Math.max(1,splitCount);
            int txtH = textRect.height() * lineTextAll;
            heightBonus = txtH > textHeight?txtH - textHeight:0;
            if(!bAutoWrap){
                widthBonus = (int) (widthBonus + mDisf * 30 * Math.min(2, Math.max(widestLine.length()/8.0f, 1)));
            }
        }

        Bitmap bitmap = CaptionViewUtils.draw9PNGBg(textFrameRawWidth, textFrameRawHeight, mCaptionState, mOriginalBackupBitmap,
                mNinePitch, widthBonus,heightBonus);
        // Scaled by mDisf here, which is why fixSetImageViewParams and the call below use scale 1
        // when lashen is set.
        int width = Math.max(MIN_WH, (int) (bitmap.getWidth() * mDisf));
        int height = Math.max(MIN_WH, (int) (bitmap.getHeight() * mDisf));

        if(width >0 && height>0){
            Bitmap srcBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(srcBitmap);
            canvas.setDrawFilter(mDrawFilter);
            canvas.drawBitmap(bitmap,null,new Rect(0,0,width,height),null);
            draw9PNGText(width, height, top, bottom, srcBitmap);
            mOriginalBitmap = srcBitmap;
            calculateImagePosition(0, 0,
                    width, height, mRotateAngle);
            int cW = mRotatedImageWidth / 2;
            if(bFirstIn){
                int cX = (int) (mParentSize.x * centerxy.x + cW);
                int cY = (int) (mParentSize.y * centerxy.y);
                mImageCenterPoint.x = cX;
                mImageCenterPoint.y = cY;
                bFirstIn = false;
            }
            if(drag){
                int margin = CoreUtils.dpToPixel(14);
                int cH = mRotatedImageHeight / 2;
                if(margin + cW > mImageCenterPoint.x){
                    mImageCenterPoint.x = bAutoWrap? margin + cW:mParentSize.x/2;
                }
                if(cH > mImageCenterPoint.y){
                    mImageCenterPoint.y = cH + 5;
                }
                if(!onlyone){
                    if(mImageCenterPoint.x + cW > mParentSize.x){
                        mImageCenterPoint.x = bAutoWrap?mParentSize.x - cW - 5:mParentSize.x/2;
                    }
                    if(mImageCenterPoint.y + cH > mParentSize.y){
                        mImageCenterPoint.y = mParentSize.y - cH -5;
                    }
                }
            }
            setImageViewParams(mOriginalBitmap,
                    mImageCenterPoint, mRotateAngle, 1.0f);
            // The unscaled background is recycled only after it has been copied into srcBitmap.
            bitmap.recycle();
        }
    }

    /**
     * Paint shared by all flower layers; its shader and mask filter carry over between passes
     * unless reset.
     */
    private TextPaint mFlowerPaint = new TextPaint();

    /**
     * Zeroing mTemp forces a text-size refit at the next draw. With lashen, the frame is
     * recomposed, clamping the position only after construction.
     */
    public void setInputText(CharSequence text) {
        this.mText = text;
        mTemp.set(0,0);
        if (lashen) {
            setSameParamWithText(isUserWriting);
        }
        invalidate();
        invalidateImp(true);
    }

    /**
     * Each style setter below goes through invalidateImp, which also recomposes the frame when the
     * text is baked in.
     */
    public  void setInputTextColor(int color){
        this.textcolor = color;
        invalidateImp(true);
    }

    public void setInputTextColorAlpha(int maxAlpha) {
        this.textColorAlpha = maxAlpha;
        invalidateImp(true);
    }

    public void setInputTextStrokeAlpha(int maxAlpha) {
        this.textStrokeAlpha = maxAlpha;
        invalidateImp(true);
    }

    public void setInputTextStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateImp(true);
    }

    public void setStrokeColor(int strokeColor) {
        setStrokeColor(strokeColor, true);
    }

    /**
     * Zero turns the outline pass off.
     */
    private void setStrokeColor(int strokeColor, boolean invalidateView) {
        this.strokeColor = strokeColor;
        invalidateImp(invalidateView);
    }

    /**
     * With lashen, the text lives inside mOriginalBitmap, so a style change needs recomposition
     * before invalidate() can show it.
     */
    private void invalidateImp(boolean invalidateView) {
        if (lashen)
            setSameParamWithText();
        if (invalidateView) invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.mShadowColor = shadowColor;
        invalidateImp(true);
    }

    public void setBGColor(int color) {
        this.mBGColor = color;
        invalidateImp(true);
    }

    public void setShadowWidth(float shadowWidth) {
        this.mShadowWidth = shadowWidth;
        invalidateImp(true);
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * Typeface lookup falls back to default normal for the text paint and default bold for the
     * flower paint when the result is null or the call throws; ttfLocal is then cleared, so
     * getTTFlocal reports null for a fallback.
     */
    private void setTTFLocal(String path, boolean invalidateView) {
        try {
            ttfLocal = path;
            Typeface typeface = CoreHelper.getTTFace(path);
            if (null == typeface) {
                ttfLocal = null;
                mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                mFlowerPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
            } else {
                mTextPaint.setTypeface(typeface);
                mFlowerPaint.setTypeface(typeface);
            }
            if (invalidateView) {
                if(lashen){
                    setSameParamWithText();
                }
                invalidate();
            }
        } catch (Exception ex) {
            ttfLocal = null;
            setDefualtTtf(invalidateView);
            ex.printStackTrace();
        }
    }

    private String ttfLocal;

    /**
     * Public variant that also recomposes (lashen) and redraws.
     */
    public void setTTFLocal(String path) {
        setTTFLocal(path, true);
    }

    /**
     * Same fallback typefaces as setTTFLocal uses, chosen directly.
     */
    public void setDefualtTtf(boolean invalidateView) {
        ttfLocal = null;
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mFlowerPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        if (invalidateView) {
            if(lashen){
                setSameParamWithText();
            }
            invalidate();
        }
    }

    public String getTTFlocal() {
        return ttfLocal;
    }

    public int getTextColor() {
        return textcolor;
    }

    /**
     * Returns the live Point, so changing it moves the caption at the next geometry pass.
     */
    public Point getCenter() {
        return mImageCenterPoint;
    }

    public float getDisf() {
        return mDisf;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    public int getBGColor() {
        return mBGColor;
    }

    /**
     * Stops ticking, recycles the last draw pass's bitmaps and resets both paints to defaults, so
     * typeface, sizes and styles must be set again before text can be drawn as before.
     */
    public void recycle() {
        isRunning = false;
        mhandler.removeCallbacks(runnable);
        recycleCommonBmps();
        if(mTextPaint!=null)mTextPaint.reset();
        if(mFlowerPaint!=null)mFlowerPaint.reset();
    }

    /**
     * Frees only the per-pass bitmaps tracked in mListSrc and mListText.
     */
    private void recycleCommonBmps() {
        clearSomeBitmap();
    }

}

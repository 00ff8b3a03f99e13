/*
 * Keeps three cached lists of animation entries (entry, exit, group) that are fetched by category
 * through a SortModel. It also turns an entry's keyframe rectangles into timed AnimationObjects
 * for a MediaObject. initNewAnim must run first: it creates the SortModel and requests the sort
 * list, and when that list arrives the type stored in mType is loaded. getAnim either serves a
 * cached list through CallBackData or asks SortModel for that category, and onData refills the
 * matching list. registered stores an updated copy of an entry in its list, and bindAnim maps
 * keyframes through fixAnimationFrame, which uses one shared Matrix.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class AnimationModel {
    /**
     * Type codes that equal the numeric category ids handled in onData, the pos passed to
     * CallBackData, and the values compared with AnimInfo.getAnimType in setAnim.
     */
    public static final int ANIM_TYPE_IN = 1;
    public static final int ANIM_TYPE_OUT = 2;
    public static final int ANIM_TYPE_GROUP = 3;
    /**
     * Keyframe corner coordinates are given in a 1280 by 1280 scene, and fixAnimationFrame divides
     * by these to get 0..1 fractions; for example, a corner x of 640 becomes 0.5.
     */
    private final static float SceneHeight = 1280;
    private final static float SceneWidth = 1280;
    private final List<AnimInfo> mInfoList = new ArrayList<>();
    /**
     * Reused by every fixAnimationFrame call and reset at its start, so it carries no state from
     * one call to the next.
     */
    private final Matrix matrix = new Matrix();
    private Context mContext;
    /**
     * Type to load once the sort list arrives: loadAnim sets it while mSortList is empty, and
     * onSort reads it. It starts at 0, which getAnim ignores, so the first sort response loads
     * nothing by itself.
     */
    private int mType = 0;
    /**
     * Sort entries from the server; loadAnim picks the id of the entry whose name matches the
     * requested label.
     */
    private final ArrayList<ISortApi> mSortList = new ArrayList<>();
    private final ArrayList<AnimInfo> mInAnimInfoList = new ArrayList<>();
    private final ArrayList<AnimInfo> mOutAnimInfoList = new ArrayList<>();
    private final ArrayList<AnimInfo> mGroupAnimInfoList = new ArrayList<>();
    private CallBackData mCallBackData;
    private SortModel mSortModel;

    public AnimationModel(Context context) {
        mContext = context;
    }


    /**
     * 根据name获取固定animInfo
     */

    public AnimInfo getTargetAnimation(String name) {
        // Searches the entry, exit and group lists in that order and returns the first entry whose
        // name equals name, or null when none does. A null name matches nothing because it is
        // passed to equals.
        List<AnimInfo> all = new ArrayList<>(mInAnimInfoList);
        all.addAll(mOutAnimInfoList);
        all.addAll(mGroupAnimInfoList);
        int size = all.size();
        for (int i = 0; i < size; i++) {
            AnimInfo animInfo = all.get(i);
            if (animInfo.getName().equals(name)) {
                return animInfo;
            }
        }

        return null;
    }


    /**
     * 矫正动画区域
     */
    private float fixAnimationFrame(int index, int total, PointF plt, PointF prt, PointF plb, PointF prb,
                                    float ratio, int w, int h, AnimationObject animationObject, float scale,
                                    int scaleDirection, float translateX, float translateY,
                                    RectF showRectF) {

        // Centre of the keyframe rectangle as a 0..1 fraction, taken as the average of the
        // top-left and bottom-right corners over the scene size; for example, plt (320,320) and
        // prb (960,960) give (0.5,0.5).
        float logicalX = plt.x / SceneWidth / 2 + prb.x / SceneWidth / 2;
        float logicalY = plt.y / SceneHeight / 2 + prb.y / SceneHeight / 2;
        PointF logicalCenter = new PointF(logicalX, logicalY);

        float rotation = 0;
        // A level top edge means no rotation. Otherwise getDegree receives the top-left corner,
        // the top-right corner, and the point (prt.x, plt.y) that closes a right angle under the
        // top edge.
        if (plt.y != prt.y) {
            rotation = MediaAnimHandler.getDegree((int) plt.x, (int) plt.y, (int) prt.x, (int) prt.y, (int) prt.x, (int) plt.y);
            if (plt.y > prt.y) {// 左边顶点更加靠下=》说明逆时针旋转
                rotation = -rotation;
            }
        }

        // The box takes the media's shown width in pixels and derives its height from ratio, both
        // truncated to whole pixels. For example, w 1080 and a shown width of 0.5 give 540, and
        // ratio 0.5625 then gives a height of 960.
        float logicalW = (int) (showRectF.width() * w);
        float logicalH = (int) (logicalW / ratio);

        float logicalCenterX = logicalCenter.x * w;
        float logicalCenterY = logicalCenter.y * h;

        // The box is centred on the keyframe centre in pixels, so only the keyframe's position and
        // angle carry over, not its size.
        float logicalLeft = (logicalCenterX - logicalW / 2);
        float logicalTop = (logicalCenterY - logicalH / 2);
        float logicalRight = (logicalLeft + logicalW);
        float logicalBottom = (logicalTop + logicalH);


        RectF logicalRectF = new RectF(logicalLeft, logicalTop, logicalRight, logicalBottom);
        //顶点数组
        float[] pointPLT = new float[]{logicalRectF.left, logicalRectF.top};
        float[] pointPRT = new float[]{logicalRectF.right, logicalRectF.top};
        float[] pointPLB = new float[]{logicalRectF.left, logicalRectF.bottom};
        float[] pointPRB = new float[]{logicalRectF.right, logicalRectF.bottom};

        // setRotate replaces the matrix and post* appends, so the order is: rotate about the box
        // centre, then scale about the same centre, then shift.
        matrix.reset();
        // 旋转
        matrix.setRotate(rotation - scaleDirection, logicalRectF.centerX(), logicalRectF.centerY());
        // 变换
        if (scale != 1) {
            matrix.postScale(scale, scale, logicalRectF.centerX(), logicalRectF.centerY());
        }
        if (translateX != 0 || translateY != 0) {
            matrix.postTranslate(translateX, translateY);
        }

        float[] mappedPlt = new float[2];
        float[] mappedPrt = new float[2];
        float[] mappedPlb = new float[2];
        float[] mappedPrb = new float[2];

        matrix.mapPoints(mappedPlt, pointPLT);
        matrix.mapPoints(mappedPrt, pointPRT);
        matrix.mapPoints(mappedPlb, pointPLB);
        matrix.mapPoints(mappedPrb, pointPRB);

        // Mapped corners are divided by w and h to return to 0..1 fractions of the output, which
        // is the form setShowPointFs receives.
        PointF logicalPlt = new PointF(mappedPlt[0] / w, mappedPlt[1] / h);
        PointF logicalPrt = new PointF(mappedPrt[0] / w, mappedPrt[1] / h);
        PointF logicalPlb = new PointF(mappedPlb[0] / w, mappedPlb[1] / h);
        PointF logicalPrb = new PointF(mappedPrb[0] / w, mappedPrb[1] / h);

        animationObject.setShowPointFs(logicalPlt, logicalPrt, logicalPlb, logicalPrb);

        // The returned angle excludes scaleDirection; bindAnim stores it in each frame.
        return rotation;
    }


    /**
     * Builds one AnimationObject per keyframe of animInfo, stretched in time to duration, then
     * hands the list to mediaObject and the matching frames to animParam. With no keyframes it
     * returns and leaves both untouched.
     */
    public void bindAnim(AnimInfo animInfo, MediaObject mediaObject, MediaAnimParam animParam, float duration, int w, int h) {
        List<AnimInfo.IRect> origin = animInfo.getList();
        int count = origin.size();
        if (count == 0) {
            return;
        }
        List<AnimationObject> list = new ArrayList<>();
        List<MediaAnimParam.IFrame> frames = new ArrayList<>();
        // Keyframe times are stretched so the last one lands on duration. For example, a last time
        // of 2 and a duration of 4 give rate 2, so a keyframe at 1.5 plays at 3.
        float rate = duration / origin.get(count - 1).getTime();
        RectF showRectF = MediaAnimHandler.getShowRectF(mediaObject, w, h);

        // Aspect ratio of the shown area in pixels; fixAnimationFrame uses it to derive the box
        // height from its width.
        float ratio =
                ((showRectF.width() * w) / (showRectF.height() * h));

        /**
         * 底层Scene不为正方形，需要做矫正
         */
        float scale = 1;
        if (mediaObject.checkIsLandRotate()) {
            // For example, w 1920 and h 1080 give a scale of 0.5625.
            scale = (float) h / w;
        }


        for (int i = 0; i < count; i++) {
            AnimInfo.IRect rect = origin.get(i);
            float t = rect.getTime() * rate;
            // Keyframes that fall at or beyond the media's own duration are dropped, so list and
            // frames can end up shorter than count.
            if (t >= mediaObject.getDuration()) {
                continue;
            }

            AnimationObject animationObject = new AnimationObject();
            animationObject.setAtTime(t);
            animationObject.setAlpha(mediaObject.getAlpha());
            // Only scale is passed; the direction offset and translation are zero, so the matrix
            // applies rotation and scale alone.
            float degree =
                    fixAnimationFrame(i, count, rect.getPlt(), rect.getPrt(), rect.getPlb(), rect.getPrb(), ratio, w,
                            h,
                            animationObject, scale, 0, 0, 0,
                            showRectF);
            list.add(animationObject);
            // frames receives animationObject.copy() rather than the instance placed in list.
            frames.add(new MediaAnimParam.IFrame(degree, animationObject.copy()));

        }

        // Both targets are replaced wholesale, even when every keyframe was dropped and the lists
        // are empty.
        mediaObject.setAnimationList(list);
        animParam.setList(frames);
    }

    public void initNewAnim(String sortId, String name, CallBackData callBackData) {
        mCallBackData = callBackData;
        // Every callback goes through mCallBackData, so a later initNewAnim redirects results to
        // the new callback.
        mSortModel = new SortModel(mContext, sortId, name, "animate", new SortModel.
                SortAndDataCallBack<AnimInfo>() {
            @Override
            public void onFailed(String error) {
                mCallBackData.onFailed(error);
            }

            @Override
            public void onSort(ArrayList<ISortApi> beans) {
                // The sort list is replaced, then the type remembered by loadAnim is loaded now
                // that sort ids are known.
                mSortList.clear();
                if (beans != null && beans.size() > 0) {
                    mSortList.addAll(beans);
                }
                getAnim(mType);
            }

            @Override
            public void onData(List<AnimInfo> beans, String categoryId) {
                // The category id must be numeric or parseInt throws NumberFormatException. Ids 1,
                // 2 and 3 map to the entry, exit and group lists; any other id is ignored.
                int cateId = Integer.parseInt(categoryId);
                if (cateId == 1) {
                    mInAnimInfoList.clear();
                    mInAnimInfoList.addAll(beans);
                    // The cached list itself is handed out, so a later refill changes what the
                    // receiver holds.
                    mCallBackData.onData(mInAnimInfoList, cateId);
                } else if (cateId == 2) {
                    mOutAnimInfoList.clear();
                    mOutAnimInfoList.addAll(beans);
                    mCallBackData.onData(mOutAnimInfoList, cateId);

                } else if (cateId == 3) {
                    mGroupAnimInfoList.clear();
                    mGroupAnimInfoList.addAll(beans);
                    mCallBackData.onData(mGroupAnimInfoList, cateId);
                }
            }

        });
        // Starts the sort request; its result arrives in onSort.
        mSortModel.getApiSort();

    }

    public void getAnim(int pos) {
        // Values other than the three type codes do nothing.
        if (pos == ANIM_TYPE_IN) {
            getInAnimInfos();
        } else if (pos == ANIM_TYPE_OUT) {
            getOutAnimInfos();
        } else if (pos == ANIM_TYPE_GROUP) {
            getGroupAnimInfos();
        }
    }


    public boolean registered(AnimInfo animInfo) {
        // Only a successful registration updates the cached entry.
        boolean success = TemplateUtils.registeredAnim(animInfo);
        if (success) {
            setAnim(animInfo);
        }
        return success;
    }


    private void setAnim(AnimInfo animInfo) {
        if (animInfo == null) {
            return;
        }
        int animType = animInfo.getAnimType();
        // The flag is set on the argument even when no cached entry has the same code and nothing
        // is stored.
        animInfo.setDownloaded(true);
        if (animType == ANIM_TYPE_IN) {
            for (int i = 0; i < mInAnimInfoList.size(); i++) {
                // Only the first entry with a matching code is replaced.
                if (mInAnimInfoList.get(i).getCode() == animInfo.getCode()) {
                    mInAnimInfoList.set(i, animInfo.copy());
                    return;
                }
            }
        } else if (animType == ANIM_TYPE_OUT) {
            for (int i = 0; i < mOutAnimInfoList.size(); i++) {
                if (mOutAnimInfoList.get(i).getCode() == animInfo.getCode()) {
                    mOutAnimInfoList.set(i, animInfo.copy());
                    return;
                }
            }
        } else if (animType == ANIM_TYPE_GROUP) {
            for (int i = 0; i < mGroupAnimInfoList.size(); i++) {
                if (mGroupAnimInfoList.get(i).getCode() == animInfo.
                        getCode()) {
                    mGroupAnimInfoList.set(i, animInfo.copy());
                    return;
                }
            }
        }

    }

    private void loadAnim(int pos, String name) {
        // Without sort ids, the type is remembered and the sorts are fetched again; onSort then
        // calls getAnim with it, which leads back here. Needs initNewAnim first so that mSortModel
        // exists.
        if (mSortList.size() <= 0) {
            mType = pos;
            mSortModel.getApiSort();
            return;
        }
        for (int i = 0; i < mSortList.size(); i++) {
            ISortApi sortBean = mSortList.get(i);
            // The sort whose name equals the label is requested by its id. If none matches,
            // nothing is requested and no callback fires.
            if (name.equals(sortBean.getName())) {
                mSortModel.getNewAnim(sortBean.getId(), pos);
                break;
            }
        }
    }

    public void reset() {
        if (mSortModel != null) {
            // Only the SortModel is recycled; the cached lists and mSortList are kept.
            mSortModel.recycle();
        }
    }

    private void getInAnimInfos() {
        // A non-empty cache is returned at once without a request; an empty one triggers a load.
        if (mInAnimInfoList.size() > 0) {
            mCallBackData.onData(mInAnimInfoList, ANIM_TYPE_IN);
        } else {
            loadAnim(ANIM_TYPE_IN, "入场");
        }

    }

    private void getOutAnimInfos() {
        if (mOutAnimInfoList.size() > 0) {
            mCallBackData.onData(mOutAnimInfoList, ANIM_TYPE_OUT);
        } else {
            loadAnim(ANIM_TYPE_OUT, "出场");

        }

    }

    private void getGroupAnimInfos() {
        if (mGroupAnimInfoList.size() > 0) {
            mCallBackData.onData(mGroupAnimInfoList, ANIM_TYPE_GROUP);
        } else {
            loadAnim(ANIM_TYPE_GROUP, "组合");
        }
    }

    public interface CallBackData {
        /**
         * pos is one of the ANIM_TYPE values.
         */
        void onData(ArrayList<AnimInfo> list, int pos);

        void onFailed(String error);

    }


}

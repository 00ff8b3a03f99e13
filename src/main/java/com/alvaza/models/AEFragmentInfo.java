/*
 * Describes, as interfaces and one value class, an AE template fragment: its frame size, duration,
 * frame rate, export trim range, render mode and the layers it holds. Each LayerInfo reports a
 * type, a start and end time, an aspect ratio and a media object. It can also take a
 * LayerCallBack, which is handed the canvas object, the layer, the visible size and a Paint at
 * draw time. FlexibleTimeParam records a start and end time plus flags saying which of its two
 * setters stored them.
 */
package com.alvaza.models;

import android.graphics.Paint;

import java.util.List;

public interface AEFragmentInfo {
    /**
     * Receives a canvas object, the layer being drawn, the visible width and height and a Paint;
     * what the boolean result means is left to the implementation.
     */
    public interface LayerCallBack {
        boolean onDraw(CanvasObject canvasObject, LayerInfo layerInfo, int visibleWidth, int visibleHeight,
                       Paint paint);
    }

    public interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    /**
     * Both public setters write start and end together and return this, so calls can be chained.
     * The visibility flags are false after setTrimTime and true after setFixedClipTime, so readers
     * can tell which mode was used last.
     */
    public static class FlexibleTimeParam {
        private static final String TAG = FlexibleTimeParam.class.getSimpleName();
        private float mFixedStart;
        private float mFixedEnd;
        private boolean mFixedStartVisibility;
        private boolean mFixedEndVisibility;

        /**
         * 设置裁剪时长
         *
         * @param mStart 剪裁开始点
         * @param mEnd   剪裁结束点
         * @return
         */
        public FlexibleTimeParam setTrimTime(float mStart, float mEnd) {
            setFixedStart(mStart, false);
            setFixedEnd(mEnd, false);
            return this;
        }

        /**
         * 设置固定时长
         *
         * @param mStart 开始点
         * @param mEnd   结束点
         * @return
         */
        public FlexibleTimeParam setFixedClipTime(float mStart, float mEnd) {
            setFixedStart(mStart, true);
            setFixedEnd(mEnd, true);
            return this;
        }

        /**
         * Private, so the start value and its flag can only change as a pair through the two
         * public setters.
         */
        private void setFixedStart(float mFixedStart, boolean mFixedStartVisibility) {
            this.mFixedStart = mFixedStart;
            this.mFixedStartVisibility = mFixedStartVisibility;
        }

        private void setFixedEnd(float mFixedEnd, boolean mFixedEndVisibility) {
            this.mFixedEnd = mFixedEnd;
            this.mFixedEndVisibility = mFixedEndVisibility;
        }

        public float getFixedStart() {
            return mFixedStart;
        }

        public boolean isFixedStartVisibility() {
            return mFixedStartVisibility;
        }

        public float getFixedEnd() {
            return mFixedEnd;
        }

        public boolean isFixedEndVisibility() {
            return mFixedEndVisibility;
        }
    }

    enum LayerType {
        UNKNOWN,
        NONE_EDIT,  //不可编辑
        EDIT // 可编辑
    }

    /**
     * Extends TimeLine, so every layer exposes a start and end time alongside its type, media
     * object and path.
     */
    interface LayerInfo extends TimeLine{
        LayerType getLayerType();

        @Override
        float getStartTime();

        float getAspectRatio();

        /**
         * 当 {@link #getLayerType()}为 {@link LayerType#EDIT} 时
         *
         * @return
         */
        List<TimeLine> getTimeLine();

        String getName();

        String getRefId();

        MediaObject getMediaObject();

        void setMediaObject(MediaObject mediaObject);

        /**
         * Returns a LayerInfo so the call can be chained.
         */
        LayerInfo setLayerType(LayerType mLayerType);

        LayerInfo copy();

        /*** 内部接口,勿动
         * @return
         */
        String getPath();

        /*** 内部接口,勿动
         * @param path
         */
        void setPath(String path);

        void setCallBack(LayerCallBack mLayerCallBack);
    }

    /**
     * Accepted values for setRenderType; no other render constants are declared here.
     */
    public static final int RENDER_TYPE_AUTO = 0;
    public static final int RENDER_TYPE_SOFT = 1;

    AEFragmentInfo copy();

    /**
     * 设置渲染类型
     *
     * @param mRenderType {@link #RENDER_TYPE_AUTO}、{@link #RENDER_TYPE_SOFT}
     */
    void setRenderType(int mRenderType);

    boolean isUseAllScene();

    /**
     * 是否使用全场景
     *
     * @param isAll true全场景
     * @return
     */
    AEFragmentInfo setUseAllScene(boolean isAll);

    /**
     * 设置导出点
     *
     * @param mStart >=0
     */
    void setTrimStart(float mStart);

    /**
     * 设置导出点
     *
     * @param mEnd >=0
     */
    void setTrimEnd(float mEnd);

    float getTrimStart();

    float getTrimEnd();

    int getWidth();

    int getHeight();

    float getDuration();

    /**
     * 获取帧率
     *
     * @return fps
     */
    float getFPS();

    /**
     * 返回Ae中包含的图层信息
     *
     * @return
     */
    List<LayerInfo> getLayers();

    /**
     * 设置替换的AE中的图片所在的路径
     *
     * @param path
     */
    void setImagesFolder(String path);

    String getVersion();
}

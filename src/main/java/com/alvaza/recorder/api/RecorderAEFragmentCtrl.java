/*
 * Declares control of an AE fragment resource: reading its info and parameters and setting its
 * time line. Parameters holds a start and an end time, with the end defaulting to positive
 * infinity.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;

/**
 * 用于对AE片段进行设置、控制
 *
 */
public interface RecorderAEFragmentCtrl extends RecorderResourceCtrlBase {

    AEFragmentInfo getAEFragmentInfo();

    Parameters getParameters();

    void setTimeLine(float start, float end);

    class Parameters extends AEFragmentInfo.FlexibleTimeParam {
        private float mStartTime;
        private float mEndTime = Float.POSITIVE_INFINITY;

        public Parameters() {
        }

        /**
         * The one-argument form sets the end to NaN, not to the positive-infinity default of the
         * no-argument form.
         */
        public Parameters(float start) {
            setTimeLine(start, Float.NaN);
        }

        public Parameters(float start, float end) {
            setTimeLine(start, end);
        }

        public float getStartTime() {
            return mStartTime;
        }

        public float getEndTime() {
            return mEndTime;
        }

        public Parameters setTimeLine(float start, float end) {
            this.mStartTime = start;
            this.mEndTime = end;
            return this;
        }
    }

}

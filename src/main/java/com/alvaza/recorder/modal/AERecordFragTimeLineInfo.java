/*
 * Holds one effect fragment's timeline for the recorder, adding the visibility, parameters and end
 * time that the recorder's fragment control reads. setParameters copies the start and end times
 * from the parameters into the timeline and marks the fragment visible. The isApply and
 * startPtsInSeconds fields are package state that CustomDrawFrame uses to anchor each fragment to
 * the clock when it is first drawn.
 */
package com.alvaza.recorder.modal;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;

public class AERecordFragTimeLineInfo extends AEFragTimeLineInfo implements RecorderAEFragmentCtrl {
    private final String TAG = "RecorderCore(AE)";
    private boolean mVisibility;
    private Parameters mParameters;
    private float mEndTime;
    boolean isApply;
    double startPtsInSeconds;

    public AERecordFragTimeLineInfo(AEFragmentInfoImpl aeFragmentInfo) {
        // Starts with zero times and no flags; real times arrive later through setParameters or
        // setTimeLine.
        super(aeFragmentInfo, 0, 0, 0, false);
    }

    @Override
    public void setVisibility(boolean visibility) {
        mVisibility = visibility;
    }

    @Override
    public boolean isVisibility() {
        return mVisibility;
    }

    @Override
    public Parameters getParameters() {
        return mParameters;
    }

    @Override
    public AEFragmentInfo getAEFragmentInfo() {
        return aeFragmentInfo;
    }

    @Override
    public void setTimeLine(float startTime, float endTime) {
        // Reuses mParameters as the flexible time parameter, so calling this before setParameters
        // passes null.
        setTimeLine(startTime, endTime, mParameters);
    }

    @Override
    protected void setTimeLine(float startTime, float endTime, AEFragmentInfo.FlexibleTimeParam flexibleTimeParam) {
        super.setTimeLine(startTime, endTime, flexibleTimeParam);
        mEndTime = endTime;
    }

    @Override
    public float getEndTime() {
        return mEndTime;
    }

    public boolean isInfinity() {
        // An end of 0 or positive infinity marks an open-ended fragment, which drawing keeps
        // showing after its end.
        return mEndTime == 0 || Float.POSITIVE_INFINITY == mEndTime;
    }

    void setParameters(Parameters parameters) {
        mParameters = parameters;
        setTimeLine(mParameters.getStartTime(), mParameters.getEndTime(), mParameters);
        mVisibility = true;
    }
}

/*
 * Abstract OSDBuilder base, marked deprecated, that holds the display phase (header, recording,
 * end) and a recorder time as public fields for subclasses.
 */
package com.pelvovik.manager;

import android.content.Context;

import com.alvaza.recorder.api.OSDBuilder;

@Deprecated
public abstract class VEOSDBuilder extends OSDBuilder {
    /**
     * Every new builder starts in the header phase.
     */
    public OSDState mState = OSDState.header;
    public int recorderTime = 0;

    public VEOSDBuilder(Context context, Boolean enableGl) {
        super(context);
    }

    public void setOSDState(OSDState mState) {
        this.mState = mState;
    }

    public enum OSDState {
        header, recording, end
    }
}

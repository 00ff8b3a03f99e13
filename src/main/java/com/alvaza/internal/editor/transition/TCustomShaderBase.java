/*
 * Base for transitions drawn with a blend filter. Filter settings are serialized with ParcelEx
 * into native slot 65537, while the current type is recorded in filterTypes and pushed into slot 4
 * by addFilterTypeFinished. The constructor sets the transition time before the filter because
 * writeFilter stamps that time into the parameters; it then enables blending and appends flag 128.
 * onApply lays out both overlap objects with MOVE animation and no fades, then pushes the filter
 * type again.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

public abstract class TCustomShaderBase extends T {
    protected static final int FILTER_TYPE_T_OVERLAP = 1;
    protected static final int FILTER_TYPE_T_GRAY = 2;
    protected static final int FILTER_TYPE_T_DIRECTION = 3;
    protected static final int FILTER_TYPE_T_BLINK = 4;
    /**
     * Holds types recorded when append is true, newest first; only element 0 is ever read.
     */
    private List<Integer> filterTypes = new ArrayList<>();

    protected TCustomShaderBase() {
    }

    protected TCustomShaderBase(MGroup in, MGroup out, int filterType) {
        this(in, out, filterType, null, 0);
    }

    protected TCustomShaderBase(MGroup in, MGroup out, int filterType, int duration) {
        this(in, out, filterType, null, duration);
    }

    protected TCustomShaderBase(MGroup in, MGroup out, int filterType, VisualM.FilterParameters parameters, int duration) {
        super(in, out);
        setTransitionTime(duration);
        createOverlapObjects(in, out);
        setTransitionInputObjectsStatus(in, out);
        setFilterType(filterType, parameters);
        setBlendEnabled(true);
        appendFlag(128L);
    }

    private int writeFilter(int filterType, VisualM.FilterParameters parameters,
                            ParcelEx parcelEx, boolean append) {
        // With append true, only the parameters are written. Otherwise the type goes first, stored
        // as 0 if negative, while the unmodified value is returned.
        if (!append) {
            parcelEx.writeInt(filterType < 0 ? 0 : filterType);
        }
        if (parameters == null)
            parameters = new VisualM.FilterParameters();
        // Every parameters object, including the default one, carries the current transition time.
        parameters.setDuration(transitionTime);
        parameters.writeToParcel(parcelEx);
        return filterType;
    }

    private int updateFilter(int filterType, VisualM.FilterParameters parameters, boolean append) {
        ParcelEx parcelEx = ParcelEx.obtain();
        try {
            byte[] oldData;
            // With append true, the native bytes are cleared and a fresh parcel is used, so the
            // new filter replaces the old ones. Otherwise the existing bytes are loaded into the
            // parcel before the new filter is written.
            if (append) {
                native_setData(65537, (byte[]) null);
            } else {
                oldData = native_getByteArray(65537);
                if (oldData != null && oldData.length > 0)
                    parcelEx.unmarshall(oldData, 0, oldData.length);
            }

            return writeFilter(filterType, parameters, parcelEx, append);
        } finally {
            // Runs even if writing fails, so slot 65537 always receives the parcel's bytes and the
            // parcel is always recycled.
            byte[] newData = parcelEx.marshall();
            native_setData(65537, newData);
            parcelEx.recycle();
        }
    }

    /**
     * add blend filter.
     */
    protected void addFilterType(int filterType) {
        addFilterType(filterType, null, false);
    }

    protected void addFilterType(int filterType, VisualM.FilterParameters parameters, boolean append) {
        filterType = updateFilter(filterType, parameters, append);
        // Only replacing calls record the type, and it goes to the front where
        // addFilterTypeFinished reads it.
        if (append) {
            filterTypes.add(0, filterType);
        }
    }

    protected void addFilterTypeFinished() {
        // Writes the newest recorded type, or 0 when none has been recorded.
        native_setData(4, filterTypes.size() > 0 ? filterTypes.get(
                0) : 0L);

    }

    /**
     * @hide
     */
    @Override
    public synchronized void applyOutputRectangle(
            int containerWidth, int containerHeight, EnhanceVideoEditor mEditorEngine) {
        super.applyOutputRectangle(containerWidth, containerHeight, mEditorEngine);
        // show over the whole output area
        setShowRectangle(new Rect(0, 0, getWidth(), getHeight()), null);
    }

    protected int getFilterType() {
        // Reads the low 32 bits of slot 4, which addFilterTypeFinished fills.
        return (int) (native_getLong(4) & 0xFFFFFFFFL);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor mEditorEngine) {
        getOverlapIn().setAnimationType(VisualM.AnimationType.MOVE);
        // Falls back from the end rectangle to the start rectangle, then to the full output frame.
        Rect outRect = getOverlapIn(true).getShowRectangleEnd();
        if (outRect.isEmpty()) {
            outRect = getOverlapIn(true).getShowRectangleStart();
        }
        if (outRect.isEmpty())
            outRect.set(0, 0, getWidth(), getHeight());
        getOverlapIn().setFadeInOut(0, 0);
        getOverlapIn().setShowRectangle(outRect, null);

        getOverlapOut().setAnimationType(VisualM.AnimationType.MOVE);
        Rect in = getOverlapOut(true).getShowRectangleStart();
        if (in.isEmpty())
            in.set(0, 0, getWidth(), getHeight());
        getOverlapOut().setShowRectangle(in, null);
        getOverlapOut().setFadeInOut(0, 0);

        // Pushes the front filter type to slot 4 again when the transition is applied.
        addFilterTypeFinished();
        return true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    protected void setBlendEnabled(boolean enable) {
        if (enable) {
            appendFlag(512L);
        } else {
            removeFlag(512L);
        }
    }

    /**
     * Replaces the filters set before.
     */
    protected void setFilterType(int filterType) {
        setFilterType(filterType, null);
    }

    protected void setFilterType(int filterType, VisualM.FilterParameters parameters) {
        // Replaces the stored filter bytes and records the type, then publishes it to slot 4 at
        // once.
        addFilterType(filterType, parameters, true);
        addFilterTypeFinished();
    }

    @Override
    public void setOverlap(boolean overlap) {
        super.setOverlap(overlap);
    }
}

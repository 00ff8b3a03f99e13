/*
 * Exposes the shader transition from TCustomShaderBase to outside callers by overriding its filter
 * methods as public while reusing their behaviour. Constructors that omit parameters or duration
 * pass null and 0.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;

public class TCustomShader extends TCustomShaderBase {
    private TCustomShader() {
    }

    public TCustomShader(MGroup in, MGroup out, int filterType) {
        this(in, out, filterType, null, 0);
    }

    public TCustomShader(MGroup in, MGroup out, int filterType, int duration) {
        this(in, out, filterType, null, duration);
    }

    public TCustomShader(MGroup in, MGroup out, int filterType, VisualM.FilterParameters parameters, int duration) {
        super(in, out, filterType, parameters, duration);
    }

    @Override
    public void setFilterType(int filterType, VisualM.FilterParameters parameters) {
        super.setFilterType(filterType, parameters);
    }

    @Override
    public void setFilterType(int filterType) {
        // Null parameters make the base create a default FilterParameters stamped with the
        // transition time.
        setFilterType(filterType, null);
    }

    @Override
    public void addFilterType(int type) {
        // With append false, the new filter is written together with the previously stored filter
        // bytes and is not added to the tracked type list.
        addFilterType(type, null, false);
    }

    @Override
    public int getFilterType() {
        return super.getFilterType();
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // The copy is rebuilt from the current filter type and transition time only.
        return new TCustomShader(in, out, getFilterType(), transitionTime);
    }


    public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
        @Override
        public TCustomShader createFromParcel(Parcel in) {
            TCustomShader transitionObjectForParticles = new TCustomShader();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TCustomShader[] newArray(int size) {
            return new TCustomShader[size];
        }
    };
}

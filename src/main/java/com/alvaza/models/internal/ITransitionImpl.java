/*
 * ITransition built from either a filter id or a transition type, leaving the other field at zero
 * or null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

public class ITransitionImpl implements ITransition {

    private int nFilterId;
    private TransitionType mTransitionType;

    public ITransitionImpl(int filterId) {
        nFilterId = filterId;
    }

    public ITransitionImpl(TransitionType type) {
        mTransitionType = type;
    }

    @Override
    public int getId() {
        return nFilterId;
    }

    @Override
    public TransitionType getTransitionType() {
        return mTransitionType;
    }


    /**
     * Lets a transition built from a type receive a filter id later.
     */
    public void setFilterId(int nFilterId) {
        this.nFilterId = nFilterId;
    }
}

/*
 * Generic base for RecorderPreviewUtil's effect managers. It stores one player object per source
 * object in a SparseArray keyed by the source's hashCode and fans update, stop, reset, pause and
 * speed calls out to each stored entry. Subclasses build entries in createPlayerObjectEx. Because
 * the result is cast to both the CTRL type returned to callers and the TEX getter stored here, it
 * must implement both. All list operations synchronize on this instance.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.recorder.modal.ResourceOpsOnRecord;

import java.io.IOException;

abstract class RecorderPlayerUtil<T, TEX extends PlayerObjectEx.Getter, CTRL> implements ResourceOpsOnRecord
{
    private static final String TAG = "RecorderPlayerUtil";

    final RecorderPreviewUtil recorderPreviewUtil;

    /**
     * Keys are hashCode values, so two distinct source objects with equal hash codes map to one
     * slot.
     */
    private SparseArray<TEX> mExObjects;

    RecorderPlayerUtil(RecorderPreviewUtil recorderPreviewUtil)
    {
        this.recorderPreviewUtil = recorderPreviewUtil;
        mExObjects = new SparseArray<>();
    }

    /**
     * Null values are skipped, so an empty slot does not interrupt the per-frame update of the
     * rest.
     */
    synchronized void update(long pts)
    {
        for (int i = 0; i < mExObjects.size(); i++) {
            TEX value = mExObjects.valueAt(i);
            if (value != null)
                value.get().update(pts);
        }
    }

    protected abstract CTRL createPlayerObjectEx(T obj) throws IOException;

    /**
     * A null source returns null, and an already-known source returns its existing controller.
     * When createPlayerObjectEx throws IOException, null is returned and nothing is stored.
     */
    protected synchronized CTRL addPlayerObject(T obj)
    {
        if (obj == null)
            return null;

        TEX ex = mExObjects.get(obj.hashCode());
        if (ex != null)
            return (CTRL) ex;

        try {
            CTRL ctrl = createPlayerObjectEx(obj);
            mExObjects.put(obj.hashCode(), (TEX) ctrl);
            return ctrl;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The entry is taken out of the array before release, so update never reaches a released
     * object through this map.
     */
    protected synchronized boolean removePlayerObject(T obj)
    {
        if (obj == null)
            return false;

        TEX ex = mExObjects.get(obj.hashCode());
        if (ex != null) {
            mExObjects.remove(obj.hashCode());
            ex.get().release();
            return true;
        }
        return false;
    }

    /**
     * Releases every entry and reports whether there was anything to clear.
     */
    protected synchronized boolean clearPlayerObjects()
    {
        boolean ret = mExObjects.size() > 0;
        for (int i = 0; i < mExObjects.size(); i++) {
            mExObjects.valueAt(i).get().release();
        }
        mExObjects.clear();
        return ret;
    }

    public synchronized void stopEffect()
    {
        for (int i = 0; i < mExObjects.size(); i++) {
            mExObjects.valueAt(i).get().stop();
        }
    }

    @Override
    public synchronized void resetAll()
    {
        for (int i = 0; i < mExObjects.size(); i++) {
            mExObjects.valueAt(i).get().resetAndPlay();
        }
    }

    @Override
    public synchronized void setPausing(boolean pausing, boolean apply)
    {
        for (int i = 0; i < mExObjects.size(); i++) {
            mExObjects.valueAt(i).get().setPausing(pausing, apply);
        }
    }

    @Override
    public synchronized void setSpeed(double speed)
    {
        for (int i = 0; i < mExObjects.size(); i++) {
            mExObjects.valueAt(i).get().setSpeed(speed);
        }
    }

    /**
     * Reads the size without locking; RecorderPreviewUtil uses it to decide whether the camera may
     * take a picture.
     */
    public boolean hasData()
    {
        return mExObjects.size() > 0;
    }
}

/*
 * Abstract base for a transition between two clips. It keeps copies of both clips (the attached
 * objects) and the originals passed in (the overrides), trims the copies' clip ranges to the
 * transition length, and then lets a subclass lay them out in prepare. Subclass constructors set
 * duration, call initObjects, attachObjects or setSource to make the copies, then call linkObjects
 * to register this transition on the originals. applyToEditor is the entry point: it redoes the
 * trimming and prepare only while prepared is false, and on every call it hands the copies' native
 * handles to native array 2. The prepared flag, duration and the copies are parceled; the
 * overrides are not.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 说明：转场
 */
public abstract class Transition extends MediaObject {

    /**
     * Copies made by initObjects or set by setSource; these are the objects that are trimmed, laid
     * out and released by this transition.
     */
    private ImageObject attachedFirstObject;
    private ImageObject attachedSecondObject;
    /**
     * Original clips from the constructor, preferred over the copies whenever a lookup checks
     * overrides; they are not parceled, so they stay null after unparceling.
     */
    private ImageObject overrideFirstObject;
    private ImageObject overrideSecondObject;
    /**
     * True once prepare has succeeded for the current size; while it is false, applyToEditor trims
     * and prepares again.
     */
    private boolean prepared;

    /**
     * Requested transition length; the subclass constructors shown raise it to at least 300.
     */
    protected int duration = 0;
    protected static int mediaKind = 0;

    protected Transition() {
    }

    protected Transition(ImageObject first, ImageObject second) {
        overrideFirstObject = first;
        overrideSecondObject = second;
    }

    /**
     * Without checkOverride this returns the first copy. With it, the order is the override, then
     * the editor's current object whose identity matches the copy (copies keep the source identity
     * from initObjects), then the copy itself; a null editor skips the lookup.
     */
    private ImageObject pickFirst(boolean checkOverride, EnhanceVideoEditor editor) {
        ImageObject first = null;
        if (checkOverride) {
            if (overrideFirstObject != null) {
                return overrideFirstObject;
            } else if (attachedFirstObject != null && editor != null) {
                first = (ImageObject) editor.getMediaObject(attachedFirstObject.getIdentity());
                if (null != first) {
                    return first;
                }
            }
        }
        return attachedFirstObject;
    }

    /**
     * Same lookup order as pickFirst, applied to the second clip.
     */
    private ImageObject pickSecond(boolean checkOverride, EnhanceVideoEditor editor) {
        ImageObject second = null;
        if (checkOverride) {
            if (overrideSecondObject != null) {
                return overrideSecondObject;
            } else if (attachedSecondObject != null && editor != null) {
                second = (ImageObject) editor.getMediaObject(attachedSecondObject.getIdentity());
                if (null != second) {
                    return second;
                }
            }
        }
        return attachedSecondObject;
    }

    protected abstract boolean prepare(EnhanceVideoEditor editor);

    public abstract Transition create(ImageObject first, ImageObject second);

    @Override
    public final void release() {
        // The copies, not the overrides, are released and cleared after this object itself.
        super.release();
        if (attachedFirstObject != null) {
            attachedFirstObject.release();
            attachedFirstObject = null;
        }
        if (attachedSecondObject != null) {
            attachedSecondObject.release();
            attachedSecondObject = null;
        }
    }

    @Override
    protected final int getType() {
        setIdentity(hashCode());
        return 2;
    }

    @Override
    public final void applyToEditor(int nWidth, int nHeight, EnhanceVideoEditor editor) {
        synchronized (this) {
            synchronized (this) {
                // A size change resets prepared so the clips are laid out again, except while the
                // stored width or height is still 0 on the first call.
                if (!(nWidth == getWidth() || getWidth() == 0) ||
                        !(nHeight == getHeight() || getHeight() == 0)) {
                    prepared = false;
                }
                setWidth(nWidth);
                setHeight(nHeight);

                if (!prepared) {
                    // 300 is the shortest length any trimmed clip keeps.
                    final int nTransitAMinTime = 300;

                    if (attachedFirstObject != null) {
                        ImageObject first = pickFirst(true, editor);
                        // The editor is dereferenced here, so it must not be null whenever a first
                        // copy exists.
                        Transition transitionIn = (Transition) editor.getMediaObject(first.getTransitionIn());
                        int nTransitInDuration = transitionIn != null ? transitionIn.getDuration() : 0;
                        int nFirstLastTime = first.computeDuration(true) - nTransitAMinTime - nTransitInDuration;

                        final int nOldClipEnd = attachedFirstObject.getClipEnd();
                        // The first copy keeps its end and starts max(300, min(left time,
                        // duration)) earlier. Example: computeDuration 5000, incoming 500 and
                        // duration 1000 give left 4200 and a span of 1000; computeDuration 700
                        // with no incoming transition gives left 400 and a span of 400.
                        final int nNewClipStart = nOldClipEnd - Math.max(nTransitAMinTime, Math.min(nFirstLastTime, duration));
                        attachedFirstObject.setClipRange(nNewClipStart, nOldClipEnd);
                    }

                    if (attachedSecondObject != null) {
                        ImageObject second = pickSecond(true, editor);
                        int nTransitOutDuration;
                        Transition transitionOut = (Transition) editor.getMediaObject(second.getTransitionOut());
                        if (transitionOut != null) {
                            nTransitOutDuration = transitionOut.getDuration();
                            // If the second clip cannot hold this transition, its outgoing
                            // transition and 300, the outgoing share is cut to half of its
                            // computed duration.
                            int nRequired = duration + nTransitOutDuration + 300;
                            if (nRequired > second.getDuration()) {
                                nTransitOutDuration = second.computeDuration(true) / 2;
                            }
                        } else {
                            nTransitOutDuration = 0;
                        }
                        // Usable time in the second clip after 300 and the outgoing share, never
                        // below 300; its copy keeps its start and ends min(usable, duration)
                        // later.
                        int nSecondLastTime = Math.max(nTransitAMinTime, second.computeDuration(true) - nTransitAMinTime - nTransitOutDuration);

                        final int nOldClipStart = attachedSecondObject.getClipStart();
                        final int nNewClipEnd = nOldClipStart + Math.min(nSecondLastTime, duration);
                        attachedSecondObject.setClipRange(nOldClipStart, nNewClipEnd);
                    }

                    // When the copies now differ in duration, the longer one is trimmed to the
                    // shorter: the first copy from its end backward, the second from its start
                    // forward.
                    if (attachedFirstObject != null && attachedSecondObject != null && attachedFirstObject.getDuration() != attachedSecondObject.getDuration()) {
                        int minDuration = Math.min(attachedFirstObject.getDuration(), attachedSecondObject.getDuration());
                        if (attachedFirstObject.getDuration() != minDuration) {
                            int nClipEnd = attachedFirstObject.getClipEnd();

                            int nClipStart;
                            if (attachedFirstObject instanceof VideoObject) {
                                // For video the clip span is duration times speed, e.g. a minimum
                                // of 1000 at speed 2.0 gives a span of 2000.
                                nClipStart = nClipEnd - (int) (((VideoObject) attachedFirstObject).getSpeed() * minDuration);
                            } else {
                                nClipStart = nClipEnd - minDuration;
                            }
                            attachedFirstObject.setClipRange(nClipStart, nClipEnd);
                        }
                        if (attachedSecondObject.getDuration() != minDuration) {
                            int nClipStart = attachedSecondObject.getClipStart();

                            int nClipEnd;
                            if (attachedSecondObject instanceof VideoObject) {

                                nClipEnd = nClipStart + (int) (((VideoObject) attachedSecondObject).getSpeed() * minDuration);
                            } else {
                                nClipEnd = nClipStart + minDuration;
                            }
                            attachedSecondObject.setClipRange(nClipStart, nClipEnd);
                        }
                    }
                    // prepared stores the subclass result, so a false return makes the next call
                    // redo the trimming and layout.
                    prepared = prepare(editor);
                }

                // Runs on every call, prepared or not: slots 0 and 1 of native array 2 get the
                // copies' handles, or 0 when a copy is absent.
                native_setArrayData(2, 0, attachedFirstObject == null ? 0L : attachedFirstObject.m_lNativeHandle);
                native_setArrayData(2, 1, attachedSecondObject == null ? 0L : attachedSecondObject.m_lNativeHandle);
            }
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The read order must mirror writeToParcel: prepared, duration, then a presence byte
        // before each copy.
        prepared = in.readByte() == 1;
        duration = in.readInt();
        if (in.readByte() == 1) {
            attachedFirstObject = in.readParcelable(ImageObject.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            attachedSecondObject = in.readParcelable(ImageObject.class.getClassLoader());
        }
    }

    /**
     * 设置主素材
     */
    protected final void setSource(ImageObject source) {
        // Used when the transition plays its own media: that media becomes the first copy and
        // there is no second copy.
        attachedFirstObject = source;
        attachedSecondObject = null;
    }

    protected final void linkObjects(ImageObject pre, ImageObject after) {
        // Registers this transition as pre's outgoing and after's incoming transition, which
        // applyToEditor later reads back from the looked-up clips.
        pre.setTransitionOut(this);
        after.setTransitionIn(this);
    }

    protected final void initObjects(ImageObject first, ImageObject second, boolean IsCrop) {

        // Video clips are copied as VideoObject unless IsCrop is set; in every other case a plain
        // ImageObject copy is made. Each copy takes its source's identity, so the editor lookups
        // in pickFirst and pickSecond find the live clip.
        if (first instanceof VideoObject && !IsCrop) {
            attachedFirstObject = new VideoObject((VideoObject) first);
        } else {
            attachedFirstObject = new ImageObject(first);
        }
        attachedFirstObject.setIdentity(first.getIdentity());
        if (second instanceof VideoObject && !IsCrop) {
            attachedSecondObject = new VideoObject((VideoObject) second);
        } else {
            attachedSecondObject = new ImageObject(second);
        }
        attachedSecondObject.setIdentity(second.getIdentity());
    }

    @Override
    public final int getDuration() {
        // After preparing, the first copy's trimmed duration is reported instead of the requested
        // one.
        if (attachedFirstObject != null && prepared) {
            return attachedFirstObject.getDuration();
        } else {
            return duration;
        }
    }

    protected final ImageObject getFirstObject() {
        return pickFirst(false, null);
    }

    protected final void attachObjects(ImageObject first, ImageObject second) {
        initObjects(first, second, false);
    }

    protected final ImageObject getSecondObject() {
        return pickSecond(false, null);
    }

    @Override
    public final MediaObject copy() {
        // Copying is unsupported, so clone throws this RuntimeException as well.
        throw new RuntimeException("Not support!");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected final ImageObject getFirstOrOverride() {
        return pickFirst(true, null);
    }

    protected final ImageObject getSecondOrOverride() {
        return pickSecond(true, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (attachedFirstObject != null) {
            attachedFirstObject.finalize();
            attachedFirstObject = null;
        }
        if (attachedSecondObject != null) {
            attachedSecondObject.finalize();
            attachedSecondObject = null;
        }
    }

    /**
     * Gives each copy its own hashCode as its identity, so it no longer matches the source clip in
     * editor lookups.
     */
    protected final void refreshHandles() {
        if (attachedFirstObject != null) {
            attachedFirstObject.setIdentity(attachedFirstObject.hashCode());
        }
        if (attachedSecondObject != null) {
            attachedSecondObject.setIdentity(attachedSecondObject.hashCode());
        }
    }

    @Override
    public final int getSourceLength() {
        if (attachedFirstObject != null && prepared) {
            return attachedFirstObject.getDuration();
        } else {
            return duration;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (prepared ? 1 : 0));
        dest.writeInt(duration);
        // Each copy is preceded by a 1 or 0 byte, so readFromParcel knows whether to read it.
        if (attachedFirstObject != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(attachedFirstObject, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (attachedSecondObject != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(attachedSecondObject, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}

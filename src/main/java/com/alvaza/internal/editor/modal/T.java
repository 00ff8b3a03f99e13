/*
 * An abstract transition between an incoming and an outgoing clip. It keeps copies of the two
 * clips' overlapping parts, trims them to fit the transition time, and hands their native handles
 * to array slot 2. applyOutputRectangle does the trimming and then the subclass's onApply, all
 * under a lock on the object. The duration is transitionTime until onApply has succeeded with an
 * incoming copy present; after that it is the copy's duration. Time range setters are refused, so
 * setTransitionTime, which enforces at least 15, is the way to set the length.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;

public abstract class T extends MediaObject2 implements MediaObjectRegionInterface {

	protected static final int MIN_DURATION = 15;
	/**
	 * The flag bit that isOverlap tests and setOverlap sets or clears.
	 */
	protected static final long EP_FLAG_TRANSITION_OVERLAP = 1;

	/**
	 * When set at construction, these groups take priority over the stored copies in the resolve
	 * methods.
	 */
	private MGroup transitionInSource;
	private MGroup transitionOutSource;
	/**
	 * Copies from createOverlapObjects, setOverlapObjects or a parcel; each apply rewrites their
	 * time ranges.
	 */
	private VisualM overlapIn;
	private VisualM overlapOut;
	/**
	 * The result of the last onApply; while it is false, the duration falls back to
	 * transitionTime.
	 */
	private boolean applied;
	protected int transitionTime = 0;

	protected T() {
		super();
	}

	protected T(MGroup in, MGroup out) {
		super();
		this.transitionInSource = in;
		this.transitionOutSource = out;
		// Starts out non-overlapping, so each side uses half of transitionTime.
		setOverlap(false);
	}

	protected T(T src) {
		super(src);
	}

	/**
	 * When updated is false, returns the stored copy. When it is true, it tries transitionInSource
	 * first, then the editor's live object with the copy's id, and finally the copy. The protected
	 * getters pass a null player, which skips the lookup.
	 */
	private VisualM resolveOverlapIn(boolean updated, EnhanceVideoEditor player) {
		if (updated) {
			if (transitionInSource != null) {
				return transitionInSource;
			}
			if (overlapIn != null && player != null) {
				VisualM changeIn = (VisualM) player
						.getMediaObjectById(overlapIn.getId());
				if (changeIn != null)
					return changeIn;
			}
		}
		return overlapIn;
	}

	private boolean applyTransition(EnhanceVideoEditor player) {
		applyOverlapObjectsTime(player);
		return onApply(player);
	}

	private VisualM resolveOverlapOut(boolean updated,
			EnhanceVideoEditor player) {
		if (updated) {
			if (transitionOutSource != null) {
				return transitionOutSource;
			}
			if (overlapOut != null && player != null) {
				VisualM changeOut = (VisualM) player
						.getMediaObjectById(overlapOut.getId());
				if (changeOut != null)
					return changeOut;
			}
		}
		return overlapOut;
	}

	@Override
	public void applyOutputRectangle(int w, int h, EnhanceVideoEditor player) {
		synchronized (this) {
			// A size change from a non-zero size clears applied, so getDuration reports
			// transitionTime while the transition is applied again; the first sizing from 0 does
			// not clear it.
			if (w != getWidth() && getWidth() != 0 || h != getHeight()
					&& getHeight() != 0) {
				applied = false;
			}
			setWidth(w);
			setHeight(h);

			applied = applyTransition(player);
			// Index 0 gets the incoming handle and index 1 the outgoing one, with 0 when a copy is
			// absent.
			native_setArrayData(2, 0,
					overlapIn == null ? 0 : overlapIn.m_lNativeHandle);
			native_setArrayData(2, 1,
					overlapOut == null ? 0 : overlapOut.m_lNativeHandle);
		}
	}

	protected void applyOverlapObjectsTime(EnhanceVideoEditor player) {
		// Without overlap each side gets half; for example, transitionTime 1000 gives 500.
		int over = transitionTime;
		if (!isOverlap()) {
			over = transitionTime / 2;
		}
		if (overlapIn != null) {
			VisualM tin = resolveOverlapIn(true, player);
			// player is dereferenced without a check, so it must not be null whenever an overlap
			// copy exists; a transition already at the clip's start reduces the room left.
			T temp = (T) player.getMediaObjectById(tin.getTransitionInId());
			int inDuration = temp == null ? 0 : temp.getDuration();
			int oldEndTime = overlapIn.getTimeEnd();
			// For example, a clip of 2000 with a 300 transition before it and over 500 gives
			// min(1695, 500) = 500, clamped to at least 5; the range then ends at the old end
			// time.
			int end = Math.min(tin.getDuration(true) - 5 - inDuration, over);
			end = Math.max(5, end);
			overlapIn.setTimeRange(oldEndTime - end, oldEndTime);
		}
		if (overlapOut != null) {
			int outLength = 0;
			int oldStartTime = overlapOut.getTimeStart();
			VisualM tout = resolveOverlapOut(true, player);
			T temp = (T) player.getMediaObjectById(tout.getTransitionOutId());
			if (temp != null) {
				outLength = temp.getDuration();
				// If this transition, 5 and the neighbour do not fit in the clip, the neighbour's
				// share becomes half the clip. For example, a clip of 1000, over 500 and a
				// neighbour of 600 give 1105 > 1000, so the share is 500 and end = min(495, 500) =
				// 495.
				if (over + 5 + outLength > tout.getDuration()) {
					outLength = tout.getDuration(true) / 2;
				}
			}

			int end = Math.max(5, tout.getDuration(true) - 5 - outLength);
			end = Math.min(end, over);
			overlapOut.setTimeRange(oldStartTime, oldStartTime + end);
		}

		if (overlapIn != null && overlapOut != null) {
			// Unequal lengths are both cut to the shorter one, keeping the incoming end and the
			// outgoing start in place; for a VideoObject, du is scaled by speed, so du 400 at
			// speed 2 sets a range of 800.
			if (overlapIn.getDuration() != overlapOut.getDuration()) {
				int du = Math.min(overlapIn.getDuration(),
						overlapOut.getDuration());
				if (overlapIn.getDuration() != du) {
					int endTime = overlapIn.getTimeEnd();
					int inDu = du;
					if (overlapIn instanceof VideoObject) {
						// for speed
						inDu = (int) (du * ((VideoObject) overlapIn).getSpeed());
					}
					overlapIn.setTimeRange(endTime - inDu, endTime);
				}
				if (overlapOut.getDuration() != du) {
					int startTime = overlapOut.getTimeStart();
					int outDu = du;
					if (overlapOut instanceof VideoObject) {
						// for speed
						outDu = (int) (du * ((VideoObject) overlapOut).getSpeed());
					}
					overlapOut.setTimeRange(startTime, startTime + outDu);
				}
			}
		}
	}

	@Override
	public MediaObject2 clone() {
		// Always throws; use clone(in, out) instead.
		throw new RuntimeException("Unsupport!");
	}

	public abstract T clone(MGroup in, MGroup out);

	protected void createOverlapObjects(VisualM tin, VisualM tout) {
		// A VideoObject is copied through its copy constructor and anything else through clone();
		// keeping the source ids lets the resolve methods find the live objects.
		overlapIn = (VisualM) (tin instanceof VideoObject ? new VideoObject(
				(VideoObject) tin) : tin.clone());
		overlapIn.setId(tin.getId());
		overlapOut = (VisualM) (tout instanceof VideoObject ? new VideoObject(
				(VideoObject) tout) : tout.clone());
		overlapOut.setId(tout.getId());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (overlapIn != null) {
			overlapIn.finalize();
			overlapIn = null;
		}
		if (overlapOut != null) {
			overlapOut.finalize();
			overlapOut = null;
		}
	}

	@Override
	public int getDuration() {
		// Uses the incoming copy's duration only after a successful apply.
		return overlapIn == null || !applied ? transitionTime : overlapIn
				.getDuration();
	}

	@Override
	public int getIntrinsicDuration() {
		return overlapIn == null || !applied ? transitionTime : overlapIn
				.getDuration();
	}

	@Override
	protected int getMediaObjectType() {
		return 0;
	}

	protected VisualM getOverlapIn() {
		return getOverlapIn(false);
	}

	protected VisualM getOverlapIn(boolean updated) {
		return resolveOverlapIn(updated, null);
	}

	protected VisualM getOverlapOut() {
		return getOverlapOut(false);
	}

	protected VisualM getOverlapOut(boolean updated) {
		return resolveOverlapOut(updated, null);
	}

	public MGroup getTransitionInSource() {
		return transitionInSource;
	}

	public MGroup getTransitionOutSource() {
		return transitionOutSource;
	}

	public boolean isOverlap() {
		return existsFlag(EP_FLAG_TRANSITION_OVERLAP);
	}

	protected abstract boolean onApply(EnhanceVideoEditor player);

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// The order must match writeToParcel: the applied byte, the time, then a presence byte
		// before each copy.
		applied = source.readByte() == 1;
		transitionTime = source.readInt();
		if (source.readByte() == 1)
			overlapIn = source.readParcelable(VisualM.class.getClassLoader());
		if (source.readByte() == 1)
			overlapOut = source.readParcelable(VisualM.class.getClassLoader());
	}

	@Override
	public void recycle() {
		super.recycle();
		if (overlapIn != null) {
			overlapIn.recycle();
			overlapIn = null;
		}
		if (overlapOut != null) {
			overlapOut.recycle();
			overlapOut = null;
		}
	}

	@Override
	protected void setIntrinsicDuration(int duration) {
		super.setIntrinsicDuration(duration);
	}

	public void setOverlap(boolean over) {
		if (over) {
			appendFlag(EP_FLAG_TRANSITION_OVERLAP);
		} else {
			removeFlag(EP_FLAG_TRANSITION_OVERLAP);
		}
	}

	protected void setOverlapObjects(VisualM overlapIn, VisualM overlapOut) {
		this.overlapIn = overlapIn;
		this.overlapOut = overlapOut;
	}

	@Override
	public boolean setTimeRange(int start, int end) {
		Log.e("AlvaZa(T)", "Not support call setTimeRange");
		return false;
	}

	@Override
	public boolean setTimelineRange(int start, int end) {
		Log.e("AlvaZa(T)", "Not support call setTimelineRange");
		return false;
	}

	protected void setTransitionInputObjectsStatus(VisualM overlapIn,
			VisualM overlapOut) {
		// The incoming clip takes this as its outgoing transition, and the outgoing clip takes it
		// as its incoming one.
		overlapIn.setTransitionOut(this);
		overlapOut.setTransitionIn(this);
	}

	/**
	 * Set transition time<br>
	 *
	 * @param transitionTime
	 *            Transition time in millisecond (at least 15ms)
	 */
	public void setTransitionTime(int transitionTime) {
		// Values below 15 are raised; for example, 10 becomes 15.
		this.transitionTime = Math.max(transitionTime, MIN_DURATION);
		setIntrinsicDuration(this.transitionTime);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (applied ? 1 : 0));
		dest.writeInt(transitionTime);
		if (overlapIn != null) {
			dest.writeByte((byte) 1);
			dest.writeParcelable(overlapIn, flags);
		} else {
			dest.writeByte((byte) 0);
		}
		if (overlapOut != null) {
			dest.writeByte((byte) 1);
			dest.writeParcelable(overlapOut, flags);
		} else {
			dest.writeByte((byte) 0);
		}
	}

}

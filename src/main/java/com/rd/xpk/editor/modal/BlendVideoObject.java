/*
 * Describes an ImageObject variant with type code 6 that takes one of two forms. One form wraps a
 * video path plus an empty second path entry, with a mode in array item 0. The other, built from
 * filter types, sets item 0 to 65537, puts the first filter into the opacity slot and appends the
 * rest to native array 5. In that filter form clip ranges are refused, and secondary paths are
 * never accepted here.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class BlendVideoObject extends ImageObject {
	public static final Parcelable.Creator<BlendVideoObject> CREATOR = new Parcelable.Creator() {

		@Override
		public final Object createFromParcel(Parcel parcel) {
			BlendVideoObject object = new BlendVideoObject((byte)0);
			object.readFromParcel(parcel);
			return object;
		}

		@Override
		public final Object[] newArray(int size) {
			return new BlendVideoObject[size];
		}
	};

	private BlendVideoObject() {
	}

	// Used by CREATOR to build an empty instance before reading the parcel.
	BlendVideoObject(byte unused) {
		this();
	}

	public BlendVideoObject(int filterType, int timelineStart) {
		this(new int[]{filterType}, timelineStart);
	}

	private BlendVideoObject(BlendVideoObject source) {
		super(source);
	}

	public BlendVideoObject(String path, int length, int width, int height) {
		this(path, length, width, height, 2);
	}

	public BlendVideoObject(String path, int length, int width, int height, int mode) {
		this.setSourceLength(length);
		this.setWidth(width);
		this.setHeight(height);
		// Array item 0 holds the mode; setClipRange refuses clips only when it equals 65536 or
		// 65537, so the default mode 2 keeps clip ranges.
		this.setArrayItem(0, (long)mode);
		this.setPath(path);
		// Adds a second path entry with no path and time 0 right after the main path.
		this.setPathAt(1, 0L, (String)null);
	}

	private BlendVideoObject(int[] filterTypes, int timelineStart) {
		// Item 0 is set before setOpacity runs. ImageObject.setOpacity zeroes the value only when
		// item 0 is 1, so the first filter type is kept.
		this.setArrayItem(0, 65537L);
		if (filterTypes == null || filterTypes.length == 0) {
			throw new IllegalArgumentException("Invalid filter type list");
		}

		super.setOpacity(filterTypes[0]);
		if (filterTypes.length > 1) {
			for (int index = 1; index < filterTypes.length; ++index) {
				// Index -1 appends; for example, filter types {4, 7, 9} store 4 as the opacity and
				// append 7 and then 9.
				this.native_setArrayData(5, -1, (long)filterTypes[index]);
			}
		}

		this.setTimeline(timelineStart, 0);
		this.setWidth(0);
		this.setHeight(0);
	}

	@Override
	protected final int getType() {
		this.setIdentity(this.hashCode());
		return 6;
	}

	@Override
	public final void setOpacity(int opacity) {
		super.setOpacity(opacity);
	}

	@Override
	protected final void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
	}

	@Override
	public final void setSecondaryPath(String path) {
		throw new IllegalArgumentException("Not supported!");
	}

	@Override
	public final boolean setTimeline(int start, int end) {
		// Rejects only when both ends are positive and the end comes before the start. For
		// example, (500, 200) throws, while (500, 0) and (0, 200) pass to the parent.
		if (end > 0 && start > 0 && end - start < 0) {
			throw new IllegalArgumentException("Timeline range invalid!");
		} else {
			return super.setTimeline(start, end);
		}
	}

	@Override
	public final boolean setClipRange(int start, int end) {
		if ((int)this.getArrayItem(0) != 65536 && (int)this.getArrayItem(0) != 65537) {
			return super.setClipRange(start, end);
		} else {
			throw new IllegalArgumentException("Not supported!");
		}
	}

	@Override
	public final MediaObject copy() {
		return new BlendVideoObject(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
	}
}

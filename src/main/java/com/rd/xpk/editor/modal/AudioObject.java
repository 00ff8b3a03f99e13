/*
 * Models an audio clip on top of MediaObject's native-backed slots. It is built from a path and a
 * source length, and its volume is kept in slot 18, which toString also prints as the factor.
 * Parceling, copying and cloning all defer to MediaObject, so the parent's slot layout is
 * everything that gets stored.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioObject extends MediaObject {
	public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator() {

		@Override
		public final Object createFromParcel(Parcel parcel) {
			// The byte argument only selects the package-private constructor; readFromParcel then
			// fills the empty object's slots.
			AudioObject object = new AudioObject((byte)0);
			object.readFromParcel(parcel);
			return object;
		}

		@Override
		public final Object[] newArray(int size) {
			return new AudioObject[size];
		}
	};

	private AudioObject() {
	}

	// Used by CREATOR to build an empty instance before reading the parcel.
	AudioObject(byte unused) {
		this();
	}

	public AudioObject(AudioObject source) {
		super(source);
	}

	public AudioObject(String path, int length) {
		this.setSourceLength(length);
		this.setPath(path);
	}

	@Override
	protected final int getType() {
		// The MediaObject constructor calls this, so the identity slot is set to this hashCode
		// while the object is being built.
		this.setIdentity(this.hashCode());
		return 3;
	}

	public final void setVolume(int volume) {
		this.native_setData(18, volume);
	}

	@Override
	protected final void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
	}

	@Override
	public final boolean setTimeline(int start, int end) {
		return super.setTimeline(start, end);
	}

	public final int getVolume() {
		return this.native_getInteger(18);
	}

	@Override
	public final MediaObject copy() {
		return new AudioObject(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	@Override
	public String toString() {
		return String.format("%s,factor(%d)", super.toString(), this.native_getInteger(18));
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
	}
}

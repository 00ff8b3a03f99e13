/*
 * Combines media objects into one MediaObject of type 4. The children are kept in insertion order
 * in a list and indexed by identity, so each identity is held once. When the last item of a batch
 * is added, each child without a timeline is placed at a running position, every child's native
 * handle is put into native array 5 again, and the group's source length becomes the final
 * position. Parceling adds the children in a Bundle after the parent data and rebuilds them
 * through addChild; setPath and setClipRange always throw.
 */
package com.rd.xpk.editor.modal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaObjectGroup extends MediaObject {
	public static final Parcelable.Creator<MediaObjectGroup> CREATOR = new Parcelable.Creator() {

		@Override
		public final Object createFromParcel(Parcel parcel) {
			MediaObjectGroup group = new MediaObjectGroup((byte)0);
			group.readFromParcel(parcel);
			return group;
		}

		@Override
		public final Object[] newArray(int size) {
			return new MediaObjectGroup[size];
		}
	};
	/**
	 * The list and the identity index must stay in step; addChild is the only place that adds to
	 * both.
	 */
	private ArrayList<MediaObject> children = new ArrayList();
	private SparseArray<MediaObject> childrenById = new SparseArray();

	private MediaObjectGroup() {
	}

	// Used by CREATOR to build an empty instance before reading the parcel.
	MediaObjectGroup(byte unused) {
		this();
	}

	private MediaObjectGroup(MediaObjectGroup source) {
		super(source);

		for (int index = 0; index < source.children.size(); ++index) {
			// The copy holds the same child objects rather than copies; isLast on the final child
			// runs the layout once.
			this.addChild(source.children.get(index), index == -1 + source.children.size());
		}

	}

	/**
	 * A null or empty list leaves the group without children and skips the layout; duplicate
	 * identities in the list are dropped.
	 */
	public MediaObjectGroup(List<MediaObject> list) {
		if (list != null) {
			for (int index = 0; index < list.size(); ++index)
			{
				MediaObject mediaObject = list.get(index);
				this.addChild(mediaObject, index == list.size() - 1);
			}
		}
	}

	// When isLast is set, lays out children without a timeline one after another and rebuilds the native child list.
	private boolean addChild(MediaObject child, boolean isLast) {
		boolean added;
		// For example, take A (no timeline, duration 3000), B (timeline 5000 to 8000) and C (no
		// timeline, duration 2000). A is placed at 0 to 3000; B moves the position to 8000; C is
		// placed at 8000 to 10000, and the source length becomes 10000.
		if (this.childrenById.get(child.getIdentity()) == null || isLast) {
			// A repeated child is not added again, but as the last one it still lays out the rest.
			added = this.childrenById.get(child.getIdentity()) == null;
			if (added) {
				this.children.add(child);
				this.childrenById.put(child.getIdentity(), child);
			}
			if (isLast) {
				// Cleared first so the loop below lists every child handle exactly once.
				this.native_removeArrayData(5);
				int position = 0;
				Iterator iterator = this.children.iterator();

				while (iterator.hasNext()) {
					MediaObject item = (MediaObject) iterator.next();
					// A child counts as already placed when its start or end is positive; it only
					// pushes the position past its end.
					if (item.getTimelineStart() > 0 || item.getTimelineEnd() > 0) {
						position = Math.max(position, item.getTimelineEnd());
					} else {
						item.setTimeline(position, position + item.getDuration());
						position += item.getDuration();
					}

					this.native_setArrayData(5, -1, item.m_lNativeHandle);
				}

				this.setSourceLength(position);
			}
		} else {
			added = false;
		}

		return added;
	}

	@Override
	protected final int getType() {
		this.setIdentity(this.hashCode());
		return 4;
	}

	public final MediaObject getChild(int index) {
		MediaObject child;
		if (index >= 0 && index < this.children.size()) {
			child = this.children.get(index);
		} else {
			int size = this.children.size();
			throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + size);
		}

		return child;
	}

	@Override
	public final void applyToEditor(int width, int height, EnhanceVideoEditor editor) {
		Iterator iterator = this.children.iterator();
		while (iterator.hasNext()) {
			MediaObject child = (MediaObject) iterator.next();
			if (child instanceof ImageObject) {
				child.applyToEditor(width, height, editor);
			}
		}
	}

	@Override
	protected final void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		// The class loader lets the Bundle find the children's CREATOR fields.
		Bundle bundle = new Bundle(this.getClass().getClassLoader());
		bundle.readFromParcel(parcel);
		// The key must match the one in writeToParcel exactly.
		ArrayList list = bundle.getParcelableArrayList("chlid");
		// The lists, the source length and native array 5 are reset so only the parceled children
		// remain, and the layout then sets the source length again.
		this.children.clear();
		this.childrenById.clear();
		this.setSourceLength(0);
		this.native_removeArrayData(5);
		if (list != null) {
			for (int index = 0; index < list.size(); ++index) {
				this.addChild((MediaObject) list.get(index), index == -1 + list.size());
			}
		}

		bundle.clear();
	}

	@Override
	public final boolean setTimeline(int start, int end) {
		return super.setTimeline(start, end);
	}

	public final int getChildCount() {
		return this.children.size();
	}

	@Override
	public final void setPath(String path) {
		// Throws IllegalAccessError, an Error rather than an exception, so a catch of Exception
		// does not stop it.
		throw new IllegalAccessError("Unsupport method");
	}

	@Override
	public final boolean setClipRange(int start, int end) {
		throw new IllegalAccessError("Unsupport method");
	}

	@Override
	public final MediaObject copy() {
		return new MediaObjectGroup(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	@Override
	public String toString() {
		return String.format("%s,childCount(%d)", super.toString(), this.children.size());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		Bundle bundle = new Bundle();
		// Each child is written through its own writeToParcel inside the Bundle.
		bundle.putParcelableArrayList("chlid", this.children);
		bundle.writeToParcel(parcel, flags);
		bundle.clear();
	}
}

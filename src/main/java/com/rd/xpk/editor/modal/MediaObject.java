/*
 * Base for editor media whose state sits behind a native handle. Values are read and written
 * through keyed native slots (0 to 22, with path bytes at 100 plus the index) and native arrays: 3
 * for path times, 4 for generic items, and 5 used by subclasses. Only sortWeight lives in Java.
 * Construction calls native_setup and then stores the subclass type code, whose getType also sets
 * the identity. Duration is derived from the clip range and source length, and parceling writes
 * sortWeight, slots 0 to 22, the path list and array 4 in a fixed order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.math.BigDecimal;

public abstract class MediaObject implements Parcelable {
	/**
	 * release and finalize call native_finalize only when this is nonzero; MediaObjectGroup passes
	 * it into its native array 5.
	 */
	protected long m_lNativeHandle;
	/**
	 * Integer.MIN_VALUE marks the weight as unset; see isSortWeightUnset and resetSortWeight.
	 */
	private int sortWeight = Integer.MIN_VALUE;

	static {
		native_init();
	}

	protected MediaObject() {
		// getType runs before any subclass field is initialised; the subclasses here only set the
		// identity and return a constant.
		this.native_setup((MediaObject)null);
		this.native_setData(0, this.getType());
	}

	public MediaObject(MediaObject source) {
		this.native_setup(source);
		// The copy gets its own identity, so a group can hold both an original and its copy.
		this.native_setData(1, this.hashCode());
		this.native_setData(0, this.getType());
	}

	protected static float roundToTwoDecimals(float value) {
		float result;
		if (!Float.isNaN(value)) {
			// Rounding mode 3 is BigDecimal.ROUND_FLOOR, so 16/9 becomes 1.77 rather than 1.78.
			result = (new BigDecimal((double)value)).setScale(2, 3).floatValue();
		} else {
			result = value;
		}

		return result;
	}

	// Packs the four edges into 16-bit fields; negative values are offset by 65535.
	protected static long packRect(Rect rect) {
		long left = rect.left;
		long packedLeft;
		if (left < 0L) {
			packedLeft = 65535L + left;
		} else {
			packedLeft = left;
		}

		long leftBits = packedLeft << 0;
		long packedTop;
		if (rect.top < 0L) {
			packedTop = rect.top + 65535L;
		} else {
			packedTop = rect.top;
		}

		long topBits = packedTop << 16;
		long packedRight;
		if (rect.right < 0L) {
			packedRight = rect.right + 65535L;
		} else {
			packedRight = rect.right;
		}

		long rightBits = packedRight << 32;
		long packedBottom;
		if (rect.bottom < 0L) {
			packedBottom = rect.bottom + 65535L;
		} else {
			packedBottom = rect.bottom;
		}

		// Edges from -32767 to 32767 round-trip through unpackRect; for example, a left of -10 is
		// stored as 65525. Bottom takes the top 16 bits.
		return packedBottom << 48 | leftBits | topBits | rightBits;
	}

	protected static long packRectF(RectF rect) {
		return packRect(new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom)));
	}

	/**
	 * Reverses packRect: fields above 32767 are shifted back to negatives, and 0 unpacks to an
	 * empty rect, which is what null rects are stored as.
	 */
	protected static Rect unpackRect(long packed) {
		Rect rect = new Rect();
		rect.left = (int)(packed >> 0 & 0xFFFFL);
		if (rect.left > 32767) {
			rect.left += -65535;
		}

		rect.top = (int)(packed >> 16 & 0xFFFFL);
		if (rect.top > 32767) {
			rect.top += -65535;
		}

		rect.right = (int)(packed >> 32 & 0xFFFFL);
		if (rect.right > 32767) {
			rect.right += -65535;
		}

		rect.bottom = (int)(packed >> 48 & 0xFFFFL);
		if (rect.bottom > 32767) {
			rect.bottom += -65535;
		}

		return rect;
	}

	/**
	 * Path bytes sit at slot index plus 100 and use the platform default charset, like setPathAt;
	 * the result is null when no bytes are stored.
	 */
	private String getPathAt(int index) {
		byte[] bytes = this.native_getByteArray(index + 100);
		Object path;
		if (bytes != null) {
			path = new String(bytes);
		} else {
			path = null;
		}

		return (String)path;
	}

	/**
	 * Fits the ratio inside the given size. For example, 1920x1080 with ratio 1.0 gives fitWidth
	 * 1080, fitHeight 1080 and the rect (420,0,1500,1080).
	 */
	public static void fitRect(int width, int height, float ratio, Rect rect) {
		float viewRatio = (float)width / (float)height;
		int fitWidth;
		if (ratio > viewRatio) {
			fitWidth = width;
		} else {
			fitWidth = Math.round((float)height * ratio);
		}

		int fitHeight;
		if (ratio < viewRatio) {
			fitHeight = height;
		} else {
			fitHeight = Math.round((float)width / ratio);
		}

		rect.left = (width - fitWidth) / 2;
		rect.right = rect.left + fitWidth;
		rect.top = (height - fitHeight) / 2;
		rect.bottom = rect.top + fitHeight;
	}

	public static void fitRectByRatio(int width, int height, int ratioWidth, int ratioHeight, Rect rect) {
		fitRect(width, height, (float)ratioWidth / (float)ratioHeight, rect);
	}

	private final native void native_finalize();

	private static final native void native_init();

	private final native void native_setup(MediaObject source);

	public final int getTimelineStart() {
		return this.native_getInteger(7);
	}

	public final int getTimelineEnd() {
		return this.native_getInteger(8);
	}

	public final String getPath() {
		return this.getPathAt(0);
	}

	public void release() {
		if (this.m_lNativeHandle != 0L) {
			this.native_finalize();
		}

	}

	protected abstract int getType();

	public void applyToEditor(int width, int height, EnhanceVideoEditor editor) {
	}

	protected final void setArrayItem(int index, long value) {
		this.native_setArrayData(4, index, value);
	}

	/**
	 * Reads in writeToParcel's order: sortWeight, 23 longs for slots 0 to 22, the path count with
	 * time and string pairs, then the array-4 count and its values.
	 */
	protected void readFromParcel(Parcel parcel) {
		this.sortWeight = parcel.readInt();

		int index;
		for (index = 0; index <= 22; ++index) {
			this.native_setData(index, parcel.readLong());
		}

		int pathCount = parcel.readInt();
		if (pathCount > 0) {
			for (int pathIndex = 0; pathIndex < pathCount; ++pathIndex) {
				this.setPathAt(pathIndex, parcel.readLong(), parcel.readString());
			}
		}

		int itemCount = parcel.readInt();
		if (itemCount > 0) {
			for (index = 0; index < itemCount; ++index) {
				// Index -1 appends each item after any already present.
				native_setArrayData(4, -1, parcel.readLong());
			}
		}

	}

	protected boolean setTimeline(int start, int end) {
		this.native_setData(7, start);
		this.native_setData(8, end);
		return true;
	}

	/**
	 * An index outside the current path count appends at the end, so setPathAt(5, 2, p) with one
	 * path fills slot 1. Times are stored multiplied by 1000, giving 2000 here. The result is true
	 * when native_setData returns a non-negative value.
	 */
	protected final boolean setPathAt(int index, long time, String path) {
		boolean appended;
		if (index >= 0 && index < this.native_getArrayDataSize(3)) {
			appended = false;
		} else {
			appended = true;
		}

		this.native_setArrayData(3, index, time * 1000L);
		int slot;
		if (appended) {
			slot = -1 + this.native_getArrayDataSize(3);
		} else {
			slot = index;
		}

		byte[] bytes;
		if (path == null) {
			bytes = null;
		} else {
			bytes = path.getBytes();
		}

		boolean success;
		if (this.native_setData(slot + 100, bytes) >= 0) {
			success = true;
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Clip end minus clip start, never negative, and the flag is ignored. For example, source
	 * length 10000 with clip (2000, 0) gives 8000.
	 */
	protected int computeDuration(boolean unused) {
		return Math.max(this.getClipEnd() - this.native_getInteger(5), 0);
	}

	public void setPath(String path) {
		this.setPathAt(0, 0L, path);
	}

	/**
	 * Accepts only a positive end, a start below the source length and a start before the end.
	 * With source length 5000, (1000, 3000) is stored, while (6000, 7000) and (3000, 3000) return
	 * false and leave the slots unchanged.
	 */
	public boolean setClipRange(int start, int end) {
		boolean valid;
		rangeCheck: {
			if (end > 0 && start < this.getSourceLength() && (start < end || start == end && start == 0)) {
				this.native_setData(5, start);
				this.native_setData(6, end);
				valid = true;
				break rangeCheck;
			}

			valid = false;
		}

		return valid;
	}

	public abstract MediaObject copy();

	protected void setSourceLength(int length) {
		this.native_setData(3, length);
	}

	public final void setAnchor(int x, int y) {
		if (x >= 0 && x < 65535) {
			// Keeps the upper 16 bits of the slot and replaces the lower 16 with the coordinate; x
			// and y are each skipped on their own when out of range.
			this.native_setData(9, this.native_getInteger(9) >> 16 << 16 | x);
		}

		if (y >= 0 && y < 65535) {
			this.native_setData(10, this.native_getInteger(10) >> 16 << 16 | y);
		}

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		if (this.m_lNativeHandle != 0L) {
			this.native_finalize();
		}

	}

	public final void setSortWeight(int sortWeight) {
		this.sortWeight = sortWeight;
	}

	protected final void setIdentity(int identity) {
		this.native_setData(1, identity);
	}

	// Slot 2 holds the width in the upper and the height in the lower 32 bits.
	protected final void setWidth(int width) {
		if (width >= 0) {
			this.native_getLong(2);
			// Negative widths are ignored; the lower half is refilled from getHeight(), which
			// subclasses may override.
			this.native_setData(2, 0L | (long)width << 32 | (long)this.getHeight());
		}
	}

	protected final void setHeight(int height) {
		if (height >= 0) {
			this.native_setData(2, this.native_getLong(2) >> 32 << 32 | (long)height);
		}
	}

	/**
	 * Same layout as slot 2 but in slot 22; negative widths are ignored.
	 */
	protected final void setSecondaryWidth(int width) {
		if (width >= 0) {
			this.native_getLong(22);
			this.native_setData(22, 0L | (long)width << 32 | (long)this.getHeight());
		}
	}

	protected final void setSecondaryHeight(int height) {
		if (height >= 0) {
			this.native_setData(22, this.native_getLong(22) >> 32 << 32 | (long)height);
		}
	}

	protected final long getArrayItem(int index) {
		return this.native_getArrayData(4, index);
	}

	protected final native long native_getArrayData(int key, int index);

	protected final native int native_getArrayDataSize(int key);

	protected final native byte[] native_getByteArray(int key);

	protected final native int native_getInteger(int key);

	protected final native long native_getLong(int key);

	protected final native int native_removeArrayData(int key);

	protected final native void native_setArrayData(int key, int index, long value);

	protected final native int native_setData(int key, byte[] value);

	protected final native void native_setData(int key, int value);

	protected final native void native_setData(int key, long value);

	/**
	 * The int cast keeps only the lower 32 bits, where setHeight stores the height.
	 */
	protected int getHeight() {
		return (int)(this.native_getLong(2) & -1L);
	}

	protected int getWidth() {
		return (int)(this.native_getLong(2) >> 32);
	}

	public final int getSortWeight() {
		return this.sortWeight;
	}

	public final void resetSortWeight() {
		this.sortWeight = Integer.MIN_VALUE;
	}

	@Override
	public String toString() {
		Object[] args = new Object[] { this.getPathAt(0), this.sortWeight, this.native_getInteger(5), this.getClipEnd(), this.native_getInteger(7), this.native_getInteger(8), this.getDuration(), this.getSourceLength(), super.toString() };
		return String.format("Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s", args);
	}

	public final boolean isSortWeightUnset() {
		boolean unset;
		if (this.sortWeight == Integer.MIN_VALUE) {
			unset = true;
		} else {
			unset = false;
		}

		return unset;
	}

	public final int getIdentity() {
		return this.native_getInteger(1);
	}

	public int getSourceLength() {
		return this.native_getInteger(3);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.sortWeight);

		int index;
		for (index = 0; index <= 22; ++index) {
			parcel.writeLong(this.native_getLong(index));
		}

		int pathCount = this.native_getArrayDataSize(3);
		parcel.writeInt(pathCount);
		if (pathCount > 0) {
			for (int pathIndex = 0; pathIndex < pathCount; ++pathIndex) {
				// Dividing by 1000 undoes setPathAt's scaling, so readFromParcel can pass the
				// value straight back in; negative stored times are written as 0.
				long storedTime = this.native_getArrayData(3, pathIndex);
				long time;
				if (storedTime >= 0L) {
					time = storedTime / 1000L;
				} else {
					time = 0L;
				}

				parcel.writeLong(time);
				parcel.writeString(this.getPathAt(pathIndex));
			}
		}

		int itemCount = this.native_getArrayDataSize(4);
		parcel.writeInt(itemCount);

		for (index = 0; index < itemCount; ++index) {
			parcel.writeLong(this.native_getArrayData(4, index));
		}

	}

	/**
	 * Goes through computeDuration, so an override there changes the duration used by prepare and
	 * by group layout.
	 */
	public int getDuration() {
		return this.computeDuration(false);
	}

	/**
	 * Makes the media's place on the timeline follow its clip: it keeps its start and lasts its
	 * current duration. Call before handing the media on.
	 */
	public void prepare() {
		int start = this.getTimelineStart();
		this.setTimeline(start, start + this.getDuration());
	}

	public final int getClipStart() {
		return this.native_getInteger(5);
	}

	/**
	 * A stored end of 0 means the clip runs to the end of the source.
	 */
	public final int getClipEnd() {
		int clipEnd = this.native_getInteger(6);
		int result;
		if (clipEnd == 0) {
			result = this.getSourceLength();
		} else {
			result = clipEnd;
		}

		return result;
	}
}

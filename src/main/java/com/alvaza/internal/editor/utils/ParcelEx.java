/*
 * Wraps one Android Parcel so callers can chain typed writes, then take the bytes with marshall(),
 * or load bytes with unmarshallAndReset() and read them back in the same order. writeValue is the
 * hub: it writes an int type tag before each value, and the map, list, array and sparse-array
 * writers call it for every element, so nested containers are written recursively. Containers
 * passed as null are written as a single -1 in place of their length. recycle() releases the
 * parcel, while recycleAndObtain() swaps in a fresh one so the same wrapper can be reused.
 */
package com.alvaza.internal.editor.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ParcelEx {
	/**
	 * The one Parcel that every read and write goes through; after recycle() alone it must not be
	 * touched again, whereas recycleAndObtain() replaces it.
	 */
	private Parcel parcel = Parcel.obtain();

	private ParcelEx() {
	}

	/**
	 * Each call builds a new wrapper with its own freshly obtained Parcel.
	 */
	public static ParcelEx obtain() {
		return new ParcelEx();
	}

	// 返回当前可对并组区域进行读取的数据量，单位为字节。
	public int dataAvail() {
		return parcel.dataAvail();
	}

	// 返回编制的字节
	public byte[] marshall() {
		return parcel.marshall();
	}

	public void recycle() {
		parcel.recycle();
	}

	/**
	 * Recycles first and then obtains, so the wrapper stays usable with an empty parcel instead of
	 * holding a released one.
	 */
	public void recycleAndObtain() {
		parcel.recycle();
		parcel = Parcel.obtain();
	}

	public void unmarshall(byte[] data, int offset, int length) {
		parcel.unmarshall(data, offset, length);
	}

	/**
	 * Rewinds to position 0 after loading so that the following reads start at the first value
	 * written rather than wherever unmarshall left the position.
	 */
	public void unmarshallAndReset(byte[] data, int offset, int length) {
		parcel.unmarshall(data, offset, length);
		parcel.setDataPosition(0);
	}

	/**
	 * Stored as a full int, 1 or 0, which readBoolean decodes by comparing with 1.
	 */
	public ParcelEx writeBoolean(boolean b) {
		parcel.writeInt(b ? 1 : 0);
		return this;
	}

	public ParcelEx writeByte(byte b) {
		parcel.writeByte(b);
		return this;
	}

	public ParcelEx writeByteArray(byte[] b) {
		parcel.writeByteArray(b);
		return this;
	}

	public ParcelEx writeDouble(double d) {
		parcel.writeDouble(d);
		return this;
	}

	public ParcelEx writeDoubleArray(double[] d) {
		parcel.writeDoubleArray(d);
		return this;
	}

	public ParcelEx writeFloat(float f) {
		parcel.writeFloat(f);
		return this;
	}

	public ParcelEx writeFloatArray(float[] f) {
		parcel.writeFloatArray(f);
		return this;
	}

	public ParcelEx writeInt(int i) {
		parcel.writeInt(i);
		return this;

	}

	public ParcelEx writeIntArray(int[] i) {
		parcel.writeIntArray(i);
		return this;

	}

	public ParcelEx writeLong(long l) {
		parcel.writeLong(l);
		return this;

	}

	/**
	 * Layout is the entry count followed by alternating tagged key and tagged value; for example
	 * {"a"=5} becomes 1, 0, "a", 1, 5.
	 */
	public ParcelEx writeMap(@SuppressWarnings("rawtypes") Map val) {
		if (val == null) {
			writeInt(-1);
			return this;
		}
		@SuppressWarnings("unchecked")
		Set<Map.Entry<Object, Object>> entries = val.entrySet();
		writeInt(entries.size());
		for (Map.Entry<Object, Object> e : entries) {
			writeValue(e.getKey());
			writeValue(e.getValue());
		}
		return this;
	}

	public ParcelEx writeString(String s) {
		parcel.writeString(s);
		return this;

	}

	/**
	 * The checks run in order and the first match wins, so String gets tag 0 before the broader
	 * CharSequence check (tag 9) can catch it. Byte and Short are widened and written as ints.
	 * Boxed Integer, Long, Double and Float arrays are copied into primitive arrays and share the
	 * tag of the primitive form. A value that matches no branch and is not an array throws
	 * RuntimeException.
	 */
	public ParcelEx writeValue(Object v) {
		if (v == null) {
			writeInt(-1);
		} else if (v instanceof String) {
			writeInt(0);
			writeString((String) v);
		} else if (v instanceof Integer) {
			writeInt(1);
			writeInt((Integer) v);
		} else if (v instanceof Map) {
			writeInt(2);
			writeMap((Map<?, ?>) v);
		} else if (v instanceof Byte) {
			writeInt(3);
			writeInt((Byte) v);
		} else if (v instanceof Short) {
			writeInt(4);
			writeInt((Short) v);
		} else if (v instanceof Long) {
			writeInt(5);
			writeLong((Long) v);
		} else if (v instanceof Float) {
			writeInt(6);
			writeFloat((Float) v);
		} else if (v instanceof Double) {
			writeInt(7);
			writeDouble((Double) v);
		} else if (v instanceof Boolean) {
			writeInt(8);
			writeInt((Boolean) v ? 1 : 0);
		} else if (v instanceof CharSequence) {
			writeInt(9);
			writeCharSequence((CharSequence) v);
		} else if (v instanceof List) {
			writeInt(20);
			writeList((List<?>) v);
		} else if (v instanceof SparseArray<?>) {
			writeInt(21);
			writeSparseArray((SparseArray<?>) v);
		} else if (v instanceof boolean[]) {
			writeInt(28);
			parcel.writeBooleanArray((boolean[]) v);
		} else if (v instanceof byte[]) {
			writeInt(22);
			writeByteArray((byte[]) v);
		} else if (v instanceof String[]) {
			writeInt(23);
			parcel.writeStringArray((String[]) v);
		} else if (v instanceof CharSequence[]) {
			writeInt(29);
			writeCharSequenceArray((CharSequence[]) v);
		} else if (v instanceof int[] || v instanceof Integer[]) {
			writeInt(24);
			if (v instanceof Integer[]) {
				Integer[] temp = (Integer[]) v;
				int[] int_temp = new int[temp.length];
				for (int i = 0; i < int_temp.length; i++) {
					int_temp[i] = temp[i];
				}
				parcel.writeIntArray(int_temp);
			} else {
				parcel.writeIntArray((int[]) v);
			}
		} else if (v instanceof long[] || v instanceof Long[]) {
			writeInt(25);
			if (v instanceof Long[]) {
				Long[] temp = (Long[]) v;
				long[] long_temp = new long[temp.length];
				for (int i = 0; i < long_temp.length; i++) {
					long_temp[i] = temp[i];
				}
				parcel.writeLongArray(long_temp);
			} else {
				parcel.writeLongArray((long[]) v);
			}
		} else if (v instanceof double[] || v instanceof Double[]) {
			writeInt(27);
			if (v instanceof Double[]) {
				Double[] temp = (Double[]) v;
				double[] double_temp = new double[temp.length];
				for (int i = 0; i < double_temp.length; i++) {
					double_temp[i] = temp[i];
				}
				writeDoubleArray(double_temp);
			} else {
				writeDoubleArray((double[]) v);
			}
		} else if (v instanceof float[] || v instanceof Float[]) {
			writeInt(26);
			if (v instanceof Float[]) {
				Float[] temp = (Float[]) v;
				float[] float_temp = new float[temp.length];
				for (int i = 0; i < float_temp.length; i++) {
					float_temp[i] = temp[i];
				}
				writeFloatArray(float_temp);
			} else {
				writeFloatArray((float[]) v);
			}
		} else if (v instanceof Point) {
			writeInt(40);
			((Point) v).writeToParcel(parcel, 0);
		} else if (v instanceof PointF) {
			writeInt(41);
			((PointF) v).writeToParcel(parcel, 0);
		} else if (v instanceof Rect) {
			writeInt(42);
			((Rect) v).writeToParcel(parcel, 0);
		} else if (v instanceof RectF) {
			writeInt(43);
			((RectF) v).writeToParcel(parcel, 0);
		} else {
			// Any other array falls through to here and is written as tag 30 followed by
			// writeArray, so each element carries its own tag.
			if (v.getClass().isArray()) {
				writeInt(30);
				writeArray((Object[]) v);
			} else {
				throw new RuntimeException("Parcel: unable to marshal value " + v);
			}
		}
		return this;

	}

	/**
	 * Writes the length followed by each element through writeCharSequence; a null array becomes
	 * -1.
	 */
	private void writeCharSequenceArray(CharSequence[] array) {
		if (null != array) {
			final int length = array.length;
			writeInt(length);
			for (int i = 0; i < length; i++) {
				writeCharSequence(array[i]);
			}
		} else {
			writeInt(-1);
		}
	}

	/**
	 * Writes the length and then each element through writeValue, which recurses for nested
	 * containers; null becomes -1.
	 */
	public final void writeArray(Object[] val) {
		if (val == null) {
			writeInt(-1);
			return;
		}
		int N = val.length;
		writeInt(N);
		for (int i = 0; i < N; i++) {
			writeValue(val[i]);
		}
	}

	/**
	 * Writes the size, then for each index an int key followed by its tagged value, walking
	 * indices from 0 to size-1.
	 */
	public final ParcelEx writeSparseArray(SparseArray<?> val) {
		if (val == null) {
			writeInt(-1);
			return this;
		}
		int N = val.size();
		writeInt(N);
		int i = 0;
		while (i < N) {
			writeInt(val.keyAt(i));
			writeValue(val.valueAt(i));
			i++;
		}
		return this;
	}

	public final ParcelEx writeList(@SuppressWarnings("rawtypes") List val) {
		if (val == null) {
			writeInt(-1);
			return this;
		}
		int N = val.size();
		writeInt(N);
		for (int i = 0; i < N; i++) {
			writeValue(val.get(i));
		}
		return this;
	}

	/**
	 * Always writes a leading 1 and then the text from toString(), so any styling is dropped; a
	 * null value still writes the 1, followed by a null string.
	 */
	public final void writeCharSequence(CharSequence val) {
		writeInt(1);
		if (val != null) {
			parcel.writeString(val.toString());
		} else {
			parcel.writeString(null);
		}
	}

	public int readInt() {
		return parcel.readInt();
	}

	public String readString() {
		return parcel.readString();
	}

	public double readDouble() {
		return parcel.readDouble();
	}

	/**
	 * Only an exact 1 reads as true, which matches writeBoolean; any other int gives false.
	 */
	public boolean readBoolean() {
		return parcel.readInt() == 1;
	}

	public float readFloat() {
		return parcel.readFloat();
	}
}

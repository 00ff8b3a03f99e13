/*
 * Declares the add, update and delete operations for PIP media objects of a generic type, plus an
 * indexed update and an insert relative to another object.
 */
package com.alvaza.utils.internal.bean;

public interface IPIP<X> {
	void addPIPMediaObject(final X t);

	void updatePIPMediaObject(final X t);

	void updatePIPMediaObject(final X t, boolean rebuild);

	void updatePIPMediaObject(final X t, int index, boolean rebuild);

	boolean updatePIPMediaInsertAt(final X t, final X insertAt, boolean after);

	void deletePIPMediaObject(final X t);
}

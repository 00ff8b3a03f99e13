/*
 * Declares the add, update, update-with-rebuild and delete operations for overlay media objects of
 * a generic type.
 */
package com.alvaza.utils.internal.bean;

public interface IOverLay<T> {
	void addOverLayMediaObject(final T t);

	void updateOverLayMediaObject(final T t);

	void updateOverLayMediaObject(final T t, boolean rebuild);

	void deleteOverLayMediaObject(final T t);
}

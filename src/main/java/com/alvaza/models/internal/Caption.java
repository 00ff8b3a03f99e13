/*
 * Empty abstract class with no members; it can only be subclassed.
 */
package com.alvaza.models.internal;

public abstract class Caption {
}

/*
 * Callback with a single no-argument refresh method.
 */
package com.alvaza.models.internal;

public interface IRefresh {
    void refresh();
}

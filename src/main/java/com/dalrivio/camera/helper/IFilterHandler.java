package com.dalrivio.camera.helper;

import com.alvaza.models.VisualFilterConfig;

/**
 * Implemented by the host of the filter panel: applies the chosen lookup filter.
 */
public interface IFilterHandler {
    /**
     * @param lookup   the filter, or one with id 0 (none)
     * @param position its index in the filter list, -1 for none
     * @param groupId  its sort id
     */
    void changeFilterLookup(VisualFilterConfig lookup, int position, String groupId);
}

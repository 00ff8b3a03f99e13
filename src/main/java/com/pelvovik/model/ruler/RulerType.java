package com.pelvovik.model.ruler;

/**
 * DottedInfo parcels these by ordinal, so keep the constant order.
 */
public enum RulerType {
    HORIZONTAL,//横向
    VERTICAL;//纵向
}

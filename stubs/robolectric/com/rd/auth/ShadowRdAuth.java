package com.rd.auth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the licence server behind RdAuth's native layer, under Robolectric: it always refuses.
 * The native layer is never inited, and each of the seven features comes back disabled ("0").
 */
@Implements(RdAuth.class)
public class ShadowRdAuth {

    @Implementation
    protected static boolean inited() {
        return false;
    }

    @Implementation
    protected static String enable() {
        return "0-0-0-0-0-0-0";
    }
}

package com.alvaza.base.auth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the licence server behind AlvaZaAuth's native layer, under Robolectric: it always refuses.
 * Every feature is not activated, export is not allowed, and the native layer is never inited.
 */
@Implements(AlvaZaAuth.class)
public class ShadowAlvaZaAuth {

    @Implementation
    protected static boolean inited() {
        return false;
    }

    @Implementation
    protected static boolean native_ee() {
        return false;
    }

    @Implementation
    protected static String native_eem() {
        return AlvaZaAuth.AUTH_NONACTIVATED_STR;
    }

    @Implementation
    protected static int native_ei(int type) {
        return AlvaZaAuth.AUTH_NONACTIVATED;
    }
}

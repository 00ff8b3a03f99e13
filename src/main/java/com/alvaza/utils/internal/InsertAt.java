/*
 * An annotation kept in class files but not at runtime, carrying ten int codes from 0 to 9 for
 * insertion targets.
 */
package com.alvaza.utils.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface InsertAt {
        int VM_MAIN_SCREEN = 0;
        int VM_EFFECT_SCENE = 1;
        int VM_PIP = 2;
        int VM_EFFECT_GLOBAL = 3;
        int VM_PIP_EXT = 4;
        int VM_SEO = 5;
        int VM_MV = 6;
        int VM_OSD = 7;
        int VM_WATERMAR = 8;
        int VM_DOODLE = 9;
}

package com.alvaza.internal.editor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** TEMPORARY (not to commit): a 5 s video until the engine stand-in lands. */
@Implements(EnhanceVideoEditor.class)
public class TmpShadowEditor {
    @Implementation
    protected int native_getDuration() {
        return 5000;
    }
}

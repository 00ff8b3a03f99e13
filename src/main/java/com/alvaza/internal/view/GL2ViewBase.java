package com.alvaza.internal.view;

public class GL2ViewBase extends android.view.SurfaceView {
    public GL2ViewBase(android.content.Context c) { super(c); }
    public GL2ViewBase(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface Renderer {}
}

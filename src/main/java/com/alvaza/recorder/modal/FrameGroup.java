/*
 * Bundles several Frames into one MGroup-backed Frame so they are drawn as a single layer; create
 * gathers each member's internal object in argument order, then points each member's parent at the
 * new group.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.ArrayList;
import java.util.List;

public class FrameGroup extends Frame {

    public static FrameGroup create(RecorderPreviewUtil recorderPreviewUtil, Frame... frameGroup) {
        List<VisualM> visualMS = new ArrayList<>();
        for (Frame frame : frameGroup) {
            visualMS.add(frame.getInternalObject());
        }
        FrameGroup group = new FrameGroup(new MGroup(visualMS), recorderPreviewUtil);
        for (Frame frame : frameGroup) {
            frame.setParent(group);
        }
        return group;
    }

    /**
     * 重置组内各Frame的绘制状态
     */
    public FrameGroup resetStatus() {
        run(new Runnable() {
            @Override
            public void run() {
                // create always supplies an MGroup; an object of any other type makes this a
                // no-op.
                if (mInternalFrame instanceof MGroup) {
                    ((MGroup) mInternalFrame).resetDrawStatusByCanvas();
                }
            }
        });
        return this;
    }

    protected FrameGroup(VisualM internalFrame, RecorderPreviewUtil recorderPreviewUtil) {
        super(internalFrame, recorderPreviewUtil);
        // A group starts hidden and must be shown with setVisibility(true), which is posted like
        // any other setter.
        setVisibility(false);
    }

}

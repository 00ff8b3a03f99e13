package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * 画中画对象(媒体、字幕、图片水印),按添加顺序叠加在视频上
 */
public interface Pip {

    /**
     * @return 插入位置的参照对象,其后的画中画插在它之后
     */
    VisualM getInsertAtImp();

    /**
     * @return 已绑定的内部对象
     */
    Object getBindObject();
}

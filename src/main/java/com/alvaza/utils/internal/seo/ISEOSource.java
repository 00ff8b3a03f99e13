/*
 * Contract for a target that adds, updates and removes visual sources; it inherits its refresh
 * behaviour from IRefresh.
 */
package com.alvaza.utils.internal.seo;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.IRefresh;

public interface ISEOSource extends IRefresh{
    /**
     * 添加，更新 元素
     * @param attachParent 设置绑定的具体根
     */
   boolean addOrUpdateSource(VisualM mSource,VisualM attachParent, boolean andPlay,boolean addToTop);

    /**
     * 添加，更新 元素
     */
    boolean addOrUpdateSource(VisualM mSource, boolean andPlay);

    boolean removePreparedSource(VisualM mSource, boolean seek);

}

package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.MediaObject2;

/**
 * Operations shared by the editor and the player.
 */
public interface EnhanceEditorOrPlayerBase {

    /**
     * 通知获取绘图回调
     *
     * @param enable_extraDraw 是否需要
     */
    void enableExtraDraw(boolean enable_extraDraw);

    /**
     * 获得编辑器句柄
     */
    EnhanceVideoEditor getEditor();

    /**
     * 设置绘图回调
     */
    void setExtraDrawListener(EnhanceVideoEditor.FrameExtraDrawListener frameExtraDrawListener);

    /**
     * 绑定对象
     *
     * @param mediaObject MediaObject
     * @return true 绑定成功
     */
    boolean addDataSource(MediaObject2 mediaObject);

    boolean updateAudioSource(AudioObject audioObject, int update_type);

    int getVideoWidth();

    /**
     * 获取视频高
     *
     * @return height
     */
    int getVideoHeight();

    int registerCustomFilter(CustomFilter customfilter);

    /**
     * 跳到指定时间位置
     *
     * @param position 位置
     * @param mode     定位模式
     */
    void seekTo(int position, int mode);

    /**
     * 开始
     */
    void start();

    /**
     * 暂停
     */
    void pause();

    /**
     * 重置
     */
    void reset();

    /**
     * 是否正在播放
     */
    boolean isPlaying();
}

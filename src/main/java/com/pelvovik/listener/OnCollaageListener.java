package com.pelvovik.listener;

/**
 * Pad-layout host calls of the edit menus: the host shows its own album beside the preview.
 */
public interface OnCollaageListener {

    /**
     * 更新画中画相册的显示(离开画中画菜单时隐藏)
     */
    void setPipAlbumVisibility();

    /**
     * 从视频中提取音乐
     */
    void onExtractMusic();

    /**
     * 添加水印图片
     */
    void onAddWatermark();

    /**
     * 选择画布背景图片, the host answers through EditMenuHandler.addCanvasPath
     */
    void onAddCanvas();
}

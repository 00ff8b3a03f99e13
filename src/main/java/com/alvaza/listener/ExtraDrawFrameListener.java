package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * 自定义绘制帧的回调,在渲染线程(GL上下文中)执行
 */
public interface ExtraDrawFrameListener {

    /**
     * 绘制一帧
     *
     * @param frame 当前帧(纹理、尺寸及变换矩阵)
     * @param pts   当前帧时间
     * @param param 附加参数
     * @return 绘制结果的纹理ID,返回0使用原始帧
     */
    long onDrawFrame(ExtraDrawFrame frame, long pts, Object param);
}

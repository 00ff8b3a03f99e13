/*
 * Exposes audio waveform samples as a count plus a list of points. Each point carries maximum and
 * minimum int values for the left and right channels.
 */
package com.alvaza.models;

import java.util.List;

/**
 * 音频波形点信息
 */
public interface AudioWavePointInfo {

    /**
     * @return 波形点数量
     */
    int getCount();

    /**
     * @return 波形点列表
     */
    List<AudioWavePoint> getWavePoints();

    /**
     * 单个波形点,左右声道的最大值和最小值
     */
    interface AudioWavePoint {

        int getLeftCHMaximum();

        int getLeftCHMinimum();

        int getRightCHMaximum();

        int getRightCHMinimum();
    }
}

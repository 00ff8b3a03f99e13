package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * 可设置滤镜的对象
 */
public interface VisualFilterInterface {

    /**
     * 设置单个滤镜,替换已有滤镜
     *
     * @param filterConfig 滤镜配置
     */
    void changeFilter(VisualFilterConfig filterConfig) throws InvalidArgumentException;

    /**
     * 设置单个滤镜,替换已有滤镜
     *
     * @param filterId 滤镜类型 {@link VisualFilterConfig.FilterType}
     * @param params   滤镜参数
     */
    void changeFilter(@VisualFilterConfig.FilterType int filterId, float... params) throws InvalidArgumentException;

    /**
     * 设置多个滤镜(叠加),替换已有滤镜
     *
     * @param filterList 滤镜列表
     */
    void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException;

    /**
     * @return 当前的滤镜列表
     */
    List<VisualFilterConfig> getFilterList();
}

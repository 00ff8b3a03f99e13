package com.alvaza.customFilter;

import android.renderscript.Matrix4f;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * mValue holds an Integer or a float[], or null after the (start, end) constructor. Both timeline
 * ends default to 0.
 */
public final class UniformValue {
    // 变量类型 : INT, FLOAT, Matrix4f
    private Object mValue;
    // 差值类型
    private VisualM.AnimationInterpolation mInterpolation = VisualM.AnimationInterpolation.LINER;
    // 开始时间
    private int mTimelineFrom;
    // 结束时间
    private int mTimelineTo;

    /**
     * 构造参数
     *
     * @param value 整形变量
     */
    public UniformValue(int value) {
        this.mValue = value;
    }

    /**
     * 构造参数（参数未被使用，不设置时间轴与值）
     *
     * @param start 开始时间
     * @param end 结束时间
     */
    public UniformValue(int start, int end) {
    }

    /**
     * 构造参数
     *
     * @param value float 数组
     */
    public UniformValue(float[] value) {
        this.mValue = value;
    }

    /**
     * 构造参数
     *
     * @param start 开始时间
     * @param end 结束时间
     * @param value int 整型数据
     */
    public UniformValue(int start, int end, int value) {
        this(start, end, VisualM.AnimationInterpolation.LINER, value);
    }

    /**
     * 构造参数
     *
     * @param start 开始时间
     * @param end 结束时间
     * @param value float 数组
     */
    public UniformValue(int start, int end, float[] value) {
        this(start, end, VisualM.AnimationInterpolation.LINER, value);
    }

    /**
     * 构造参数
     *
     * @param start 开始时间
     * @param end 结束时间
     * @param inter 插值类型 {@link VisualM.AnimationInterpolation}
     * @param value int 数据
     */
    public UniformValue(int start, int end, VisualM.AnimationInterpolation inter, int value) {
        this.mTimelineFrom = start;
        this.mTimelineTo = end;
        this.mInterpolation = inter;
        this.mValue = value;
    }

    /**
     * 构造参数
     *
     * @param start 开始时间
     * @param end 结束时间
     * @param inter 插值类型 {@link VisualM.AnimationInterpolation}
     * @param value float 数组
     */
    public UniformValue(int start, int end, VisualM.AnimationInterpolation inter, float[] value) {
        this.mTimelineFrom = start;
        this.mTimelineTo = end;
        this.mInterpolation = inter;
        this.mValue = value;
    }

    /**
     *  设置变量对应时间轴
     * @param start 时间轴开始 时间
     * @param end   时间轴结束 时间
     * @return 变量对象
     */
    public UniformValue setTimeline(int start, int end){
        this.mTimelineFrom = start;
        this.mTimelineTo = end;
        return this;
    }

    /**
     * 设置整型变量
     * @param value 整型数据
     * @return 变量对象
     */
    public UniformValue setValue(int value){
        this.mValue = value;
        return this;
    }

    /**
     * 设置 float 数组
     * @param value float 数组
     * @return 变量对象
     */
    public UniformValue setValue(float[] value){
        this.mValue = value;
        return this;
    }

    /**
     * 设置变量的差值类型
     * @param interpolation 差值类型
     * @return 变量对象
     */
    public UniformValue setInterpolation(VisualM.AnimationInterpolation interpolation){
        this.mInterpolation = interpolation;
        return this;
    }

    /**
     * 获取变量有效起始时间
     * @return  变量开始时间
     */
    public int getTimelineFrom(){
        return  mTimelineFrom;
    }

    /**
     *  获取变量有效结束时间
     * @return  变量结束时间
     */
    public int getTimelineTo(){
        return mTimelineTo;
    }

    /**
     * 获取整型数据
     * @return  整型数据
     */
    public int getIntegerValue(){
        // Any non-Integer value, including a float array or null, reads as 0, so 0 cannot tell
        // "unset" from a real zero.
        return (mValue instanceof Integer ? (int) mValue : 0);
    }

    /**
     * 获取浮点数组
     * @return  浮点数组
     */
    public float[] getFloatArrayValue(){
        // Returns null unless the value is a float array. An Integer value gives null here.
        return (mValue instanceof float[]? (float[]) mValue : null);
    }

    /**
     * 获取 Mat4 矩阵（值为长度 16 的 float 数组时）
     * @return Mat4 对象
     */
    public Matrix4f getMat4Value(){
        Matrix4f matrix  = null;
        // Only a float array of exactly 16 elements becomes a Matrix4f. Any other length or an
        // Integer gives null.
        if(this.mValue instanceof float[] && ((float[]) this.mValue).length == 16){
            matrix = new Matrix4f((float[])this.mValue);
        }
        return matrix;
    }

    /**
     * 变量差值类型
     * @return  差值类型
     */
    public VisualM.AnimationInterpolation getInterpolation(){
        // A null interpolation, from the constructor or setter, reads as LINER.
        return  this.mInterpolation == null?VisualM.AnimationInterpolation.LINER:this.mInterpolation;
    }

    /**
     * 获取value
     * @return  整型数据或者浮点数组
     */
    public Object getValue(){
        return this.mValue;
    }

    /**
     * 设置 Mat4 矩阵
     * @param value 矩阵
     * @return 变量对象
     */
    public UniformValue setValue(Matrix4f value){
        // The matrix is stored as its float array, so getFloatArrayValue and getMat4Value both
        // return it and getIntegerValue returns 0.
        this.mValue = value.getArray();
        return this;
    }
}

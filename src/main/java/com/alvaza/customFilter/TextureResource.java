package com.alvaza.customFilter;

import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置shader外置贴图资源
 */
public final class TextureResource {
    /**
     * 纹理资源类型 ： 内置资源
     */
    public static final int TEXTURE_RES_TYPE_INTERNAL  = 1;
    /**
     * 纹理资源类型 ： 用户自定义资源 Path
     */
    public static final int TEXTURE_RES_TYPE_PATH      = 2;

    // 纹理资源类型
    private int mResourceType    = TEXTURE_RES_TYPE_INTERNAL;
    // 纹理名  e.g: texture0, texture1
    private String mTextureName;
    // 纹理读取方式
    private TextureWarpMode mWarpMode = TextureWarpMode.ClampToEdge;
    // 纹理过滤方式
    private TextureFilterMode mFilterMode = TextureFilterMode.Linear;
    // 纹理路径
    private String mResourcePath;

    /**
     * This stays -1 unless the two-argument (name, inputIndex) constructor is used, and it is
     * written unchanged.
     */
    private int mInputIndex = -1;

    private static class ResourceInfo {
        private final long time;
        private final String path;

        /**
         * The int time is widened into a long, and writeParcel writes it with writeLong.
         */
        private ResourceInfo(String path, int time) {
            this.path = path;
            this.time = time;
        }
    }

    /**
     * 纹理设备读取方式：
     * 在图片实际大小小于设备纹理大小时的读取方式。
     */
    public enum TextureWarpMode{
        /**
         * 边缘钳制
         * 纹理读取只会从 0.0 到 1.0 ,超出部分采用边缘纹理
         */
        ClampToEdge,
        /**
         * 重复
         * 纹理读取会在 0.0 到 1.0 范围重复填充
         */
        Repeat,
        /**
         * 镜像重复
         * 纹理读取会在 0.0 到 1.0 范围镜像重复填充
         */
        MirroredRepeat,
    }

    /**
     * 纹理过滤类型
     * 有新像素点生成时，采用那种方式过滤。
     */
    public enum TextureFilterMode {
        /**
         * 临近点采样
         */
        Nearest,
        /**
         * 线性过滤
         */
        Linear,
    }

    /**
     * Create the instance
     * @param textureName 纹理名,AE 纹理名同样生效
     */
    public TextureResource(String textureName) {
        this.mTextureName = textureName;
    }

    /**
     * Create the instance
     * @param textureName 纹理名,AE 纹理名同样生效
     * @param inputIndex  传入的贴图通道
     */
    public TextureResource(String textureName, int inputIndex) {
        this.mTextureName = textureName;
        this.mInputIndex = inputIndex;
    }

    /**
     * Create the instance
     * @param textureName 纹理名,AE 纹理名同样生效
     * @param resourcePath 资源路径
     */
    public TextureResource(String textureName, String resourcePath) {
        this(textureName, TEXTURE_RES_TYPE_PATH, resourcePath, TextureWarpMode.ClampToEdge, TextureFilterMode.Linear);
    }


    /**
     * Create the instance
     * @param textureName 纹理名,AE 纹理名同样生效
     * @param resourcePath 资源路径或者资源名
     * @param warpMode 设置纹理设备读取方式
     */
    public TextureResource(String textureName, int type, String resourcePath, TextureWarpMode warpMode) {
        this(textureName, type, resourcePath, warpMode, TextureFilterMode.Linear);
    }

    /**
     * Create the instance
     * @param textureName 纹理名,AE 纹理名同样生效
     * @param resourcePath 资源路径或者资源名
     * @param warpMode 设置纹理设备读取方式
     * @param filterMode 设置纹理过滤方式
     */
    public TextureResource(String textureName, int type, String resourcePath, TextureWarpMode warpMode, TextureFilterMode filterMode){
        this.mTextureName = textureName;
        this.mResourceType = type;
        this.mResourcePath = resourcePath;
        this.mWarpMode = warpMode;
        this.mFilterMode = filterMode;
    }

    /**
     * 获取纹理资源Type
     * @return 当前纹理的 Type, 类型存在两种： 内置资源(Internal),自定义资源(用户外部资源，Path)
     * @see #TEXTURE_RES_TYPE_INTERNAL
     * @see #TEXTURE_RES_TYPE_PATH
     */
    public int getResourceType(){
        return this.mResourceType;
    }


    /**
     * 获取纹理名
     * @return shader代码里对应的uniform纹理名
     */
    public String getTextureName(){
        return this.mTextureName;
    }

    /**
     * 获取纹理设备读取方式
     * @return {@link TextureWarpMode}
     */
    public TextureWarpMode getWarpMode(){
        // A null mode reads as ClampToEdge, so writeParcel never calls ordinal() on null.
        return this.mWarpMode == null ? TextureWarpMode.ClampToEdge: this.mWarpMode;
    }

    /**
     * 获取纹理过滤方式
     * @return {@link TextureFilterMode}
     */
    public TextureFilterMode getFilterMode(){
        return this.mFilterMode == null ? TextureFilterMode.Linear : this.mFilterMode;
    }

    /**
     * 获取纹理资源路径或所在资源包名
     * @return   {@link #TEXTURE_RES_TYPE_INTERNAL} assets资源名
     *          {@link #TEXTURE_RES_TYPE_PATH}:  所属资源路径
     *
     */
    public String getResourcePath(){
        return this.mResourcePath;
    }

    /**
     * 纹理帧控制
     *
     * @param path 文件全路径
     * @param time 对应时间
     * @return 纹理资源对象
     */
    public TextureResource addResourcePathAtTime(String path, int time) {
        // Adding a timed path forces the PATH type, so writeParcel emits the list even when the
        // resource was built as internal.
        mResourceInfos.add(new ResourceInfo(path, time));
        mResourceType = TEXTURE_RES_TYPE_PATH;
        return this;
    }
    private List<ResourceInfo> mResourceInfos;

    {
        // This initializer runs before every constructor body, so mResourceInfos is never null.
        mResourceInfos = new ArrayList<>();
    }

    /**
     * 清空
     * @return 纹理资源对象
     */
    public TextureResource clear() {
        // Only the timed entries are removed. The type and mResourcePath stay, so writeParcel
        // falls back to the single time-0 entry.
        mResourceInfos.clear();
        return this;
    }

    /**
     * 序列化纹理资源
     * @param ex 序列化对象
     * @return 序列化后的纹理资源
     */
    public TextureResource writeParcel(ParcelEx ex) {
        ex.writeString(getTextureName());
        ex.writeInt(getResourceType());
        ex.writeInt(mInputIndex);
        // Enum ordinals are written, so reordering TextureWarpMode or TextureFilterMode constants
        // changes the serialized values.
        ex.writeInt(getWarpMode().ordinal());
        ex.writeInt(getFilterMode().ordinal());
        // Only TEXTURE_RES_TYPE_PATH and higher types write a frame list after the five header
        // values. The count is never below 1: with no timed entries, one entry (time 0,
        // getResourcePath()) is written instead. For example, two addResourcePathAtTime calls
        // write 2, then (t0, p0) and (t1, p1).
        if (getResourceType() > TEXTURE_RES_TYPE_INTERNAL) {
            ex.writeInt(Math.max(1, mResourceInfos.size()));
            if (mResourceInfos.size() > 0) {
                for (ResourceInfo info : mResourceInfos) {
                    ex.writeLong(info.time);
                    ex.writeString(info.path);
                }
            } else {
                ex.writeLong(0);
                ex.writeString(getResourcePath());
            }
        }
        return this;
    }
}

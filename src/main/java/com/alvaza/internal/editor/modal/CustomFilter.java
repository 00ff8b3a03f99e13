/*
 * Declares a user-supplied shader filter: read accessors for its name, id, shader sources,
 * uniforms, attributes, duration, script, textures and 3D config, and setters for the same data.
 * Every setter, append, reset and clear method returns CustomFilter, so calls can be chained, e.g.
 * filter.setName(n).setDuration(d).setUniform(u, 1). marshall hands back the filter as a byte
 * array. setInput and setOther link a filter to lists of other filters.
 */
package com.alvaza.internal.editor.modal;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;

import java.util.List;

/**
 * CustomFilter由用户定义用于处理图像帧数据的shader
 * vertexShader定义了点处理过程
 * fragmentShader定义了纹理处理过程
 *
 */
public interface CustomFilter {

    //----------------------------获取相关信息-------------------------//

    public byte[] marshall();

    public String getName();

    public int getId();
    
    public String getVertexShader();

    public String getFragmentShader();

    /**
     * Uniform lookups take the same name string as the setUniform overloads, with one getter per
     * value kind: UniformValue array, int, float array or Matrix4f.
     */
    public UniformValue[] getUniformValues(final String name);

    public int getIntegerUniform(final String name);

    public float[] getFloatArrayUniform(final String name);

    public Matrix4f getMat4Uniform(final String name);

    public float[] getAttribute(final String name);


    public float getDuration();

    public String getScript();

    public String[] getTextureNames();

    public TextureResource[] getTextureResources();
    


    /**
     * Read side of the repeat argument, which only the three-argument setUniform overload accepts.
     */
    public boolean getUniformValuesRepeat(final String name);

    //---------------------------设置相关信息--------------------------------//

    public CustomFilter setName(final String name);

    public CustomFilter setVertexShader(final String vertexShader);

    public CustomFilter setFragmentShader(final String fragmentShader);

    public CustomFilter setUniform(final String name, final UniformValue uValue[]);

    public CustomFilter setUniform(final String name, final UniformValue uValue[], final boolean repeat);

    public CustomFilter setUniform(final String name, final int intValue);

    public CustomFilter setUniform(final String name, final float value[]);

    public CustomFilter setUniform(final String name, final Matrix4f value);

    public CustomFilter setAttribute(final String name, final float value[]);

    public CustomFilter setDuration(final float duration);

    public CustomFilter setScript(final String scriptName);


    public CustomFilter setTextureNames(final String textureName[]);

    public CustomFilter setTextureResources(final TextureResource textResourcePath[]);


    public CustomFilter setInput(final List<CustomFilter> megerInputs);

    public CustomFilter setOther(final List<CustomFilter> others);

    public CustomFilter appendFlag(final int key, final int values);

    public CustomFilter resetFlags();


    public String get3DConfig();

    public CustomFilter set3DConfig(final String config);


    /**
     * Script config is added per string key as an int, int array, float or float array;
     * clearScriptConfig is the only removal declared for it, as resetFlags is for appendFlag.
     */
    public CustomFilter appendScriptConfig(final String key, final int value);

    public CustomFilter appendScriptConfig(final String key, final int values[]);

    public CustomFilter appendScriptConfig(final String key, final float value);

    public CustomFilter appendScriptConfig(final String key, final float values[]);

    public CustomFilter clearScriptConfig();
}

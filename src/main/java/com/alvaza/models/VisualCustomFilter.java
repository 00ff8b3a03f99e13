package com.alvaza.models;

import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.CustomFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The visual filter,such as {@link VisualFilterConfig#setFilter(VisualCustomFilter)}
 * <p>
 * like: User-defined scene animation
 * <p>
 */
public final class VisualCustomFilter implements Serializable {
    /**
     * 内置的Filter,builtin + 内建ID
     */
    private final String mBuiltin;
    /**
     * 用户自定义的Filter.createCustomFilter
     */
    private CustomFilter mCustomFilter;
    /**
     * 是否是转场Filter
     */
    private final boolean mTransition;

    /**
     * Filled through setInput. The list form stores a copy, while the varargs form stores the
     * Arrays.asList view, which is fixed-size and backed by the caller's array.
     */
    private List<VisualCustomFilter> mInputs;//要绑定的源
    /**
     * Filled through setOther, with the same copy rules as mInputs.
     */
    private List<VisualCustomFilter> mOther;//绑定其它资源
    /**
     * Only stored. Its effect on the native filter comes from the flag added in setVersion.
     */
    private int mVersion;

    /**
     * Creates VisualCustomFilter
     *
     * @hide
     */
    public VisualCustomFilter() {
        // Creates a non-transition custom filter, because a null builtin always creates a
        // CustomFilter.
        this(false);
    }

    /**
     * Constructor.Creates VisualCustomFilter.This filter put custom filter Script or OpenG ESL(GLSL).
     * <p>If the apply intoVisualFilter：<p> {@link VisualFilterConfig#setFilter(VisualCustomFilter) }
     * <p>If the apply intoTransitionFilter：<p> {@link Transition#setFilter(VisualCustomFilter)}
     *
     * @param isTransitionFilter whether the filter is the transition filter
     */
    public VisualCustomFilter(boolean isTransitionFilter) {
        // A null builtin name means a CustomFilter is created in the constructor below.
        this(isTransitionFilter, null);
    }

    /**
     * Constructor.Creates a custom (non transition) VisualCustomFilter with the given name.
     *
     * @param builtinFilter the filter name
     * @see #setName(String)
     */
    public VisualCustomFilter(String builtinFilter) {
        // mBuiltin stays null, so the string becomes the custom filter's name, not a builtin id.
        this(false);
        setName(builtinFilter);
    }

    /**
     * Creates VisualCustomFilter.
     *
     * @hide
     */
    public VisualCustomFilter(boolean isTransitionFilter, String builtin) {
        // mCustomFilter is created only for a null or empty builtin. Otherwise it stays null,
        // every setter does nothing, and getters return null, 0 or 0.0f.
        mBuiltin = builtin;
        mTransition = isTransitionFilter;
        if (TextUtils.isEmpty(builtin)) {
            mCustomFilter = EnhanceVideoEditor.createCustomFilter();
            // Transition filters start with their texture names cleared.
            if (isTransitionFilter) {
                mCustomFilter.setTextureNames(null);
            }
        }
    }

    /**
     * Set the version of this filter.
     *
     * @param ver the version
     * @hide
     */
    public void setVersion(int ver) {
        mVersion = ver;
        // The flag is added only at version 8 or higher and only for custom filters. Builtin
        // filters just record the version.
        if (ver >= 8 && mCustomFilter != null) {
            mCustomFilter.appendFlag(128, 0);
        }
    }

    /**
     * Check the filter is used by a transition filter.
     *
     * @return useByTransition
     */
    public boolean useByTransition() {
        return mTransition;
    }

    /**
     * Check the filter is built-in.
     *
     * @return isBuiltin
     */
    public boolean isBuiltin() {
        // Both null and an empty string count as not builtin.
        return !TextUtils.isEmpty(mBuiltin);
    }

    /**
     * Get builtin
     *
     * @return builtin id
     */
    public String getBuiltin() {
        return mBuiltin;
    }

    /**
     * Get this filter id.
     * <p>
     * If the isBuiltin is return true, the id corresponds to the built-in mBuiltin (0 if unknown or a transition).
     * if the isBuiltin is return false, the id of the custom filter is returned.
     *
     * @return this id of the filter
     */
    public int getId() {
        // A builtin transition always gets id 0. A non-transition builtin gets a fixed id only for
        // "illusion", matched case-insensitively, and every other name gets 0.
        if (isBuiltin()) {
            if (mTransition) {
                return 0x00000000;
            }
            if ("illusion".equalsIgnoreCase(mBuiltin)) {
                return 0x00010015;
            }
        } else {
            // Non-builtin filters always have a CustomFilter from the constructor, so this cannot
            // be null.
            return mCustomFilter.getId();
        }
        return 0x00000000;
    }

    /**
     * Get the transition of this filter.
     *
     * @return Built-in transition id {@link TransitionType}
     */
    public Transition getTransition() {
        // Only transition filters map to a transition. Builtin names are matched
        // case-insensitively, and unknown names as well as non-transition filters give
        // TRANSITION_NULL.
        if (mTransition) {
            if (isBuiltin()) {
                if ("blinkblack".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_BLINK_BLACK);
                } else if ("blinkwhite".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_BLINK_WHITE);
                } else if ("overlap".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_OVERLAP);
                } else if ("up".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_TO_UP);
                } else if ("down".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_TO_DOWN);
                } else if ("left".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_TO_LEFT);
                } else if ("right".equalsIgnoreCase(mBuiltin)) {
                    return new Transition(TransitionType.TRANSITION_TO_RIGHT);
                }
                return new Transition(TransitionType.TRANSITION_NULL);
            } else
                return new Transition(mCustomFilter.getId());
        }
        return new Transition(TransitionType.TRANSITION_NULL);
    }

    /**
     * Set the name of this filter.
     * <p>
     * If this is a built-in filter, the name is ignored.
     * <p>
     *
     * @param name the filter name
     * @see #setScript(String)
     */
    public VisualCustomFilter setName(String name) {
        // Builtin filters have no CustomFilter, so the name is dropped.
        if (mCustomFilter != null) {
            mCustomFilter.setName(name);
        }
        return this;
    }

    /**
     * @return the resource name.
     * @hide
     */
    public String getName() {
        if (mCustomFilter != null) {
            return mCustomFilter.getName();
        }
        return null;
    }

    /**
     * Set the filter play duration.
     *
     * @param duration filter animation time
     */
    public VisualCustomFilter setDuration(float duration) {
        if (mCustomFilter != null) {
            mCustomFilter.setDuration(duration);
        }
        return this;
    }

    /**
     * Get the filter animation time
     *
     * @return duration animation time(second)
     * @hide
     */
    public float getDuration() {
        if (mCustomFilter != null) {
            return mCustomFilter.getDuration();
        }
        return 0.0f;
    }

    /**
     * The playback mode when the last time ends
     *
     * @param isContinue the repeat mode, 0 or 1; other values are ignored
     */
    public VisualCustomFilter setRepeatMode(int isContinue) {
        // Only 0 and 1 are stored. Any other value is ignored without error.
        if (mCustomFilter != null && isContinue >= 0 && isContinue <= 1) {
            mCustomFilter.appendFlag(8, isContinue);
        }
        return this;
    }

    /**
     * Set an OpenGL ES vertex shader
     *
     * @param vertex the vertex shader
     */
    public VisualCustomFilter setVertexShader(String vertex) {
        if (mCustomFilter != null) {
            mCustomFilter.setVertexShader(vertex);
        }
        return this;
    }

    /**
     * Get the vertex shader
     *
     * @return vertex shader
     * @hide
     */
    public String getVertexShader() {
        if (mCustomFilter != null) {
            return mCustomFilter.getVertexShader();
        }
        return null;

    }

    /**
     * Set an OpenGL ES fragment shader
     *
     * @param fragment the fragment shader
     */
    public VisualCustomFilter setFragmentShader(String fragment) {
        if (mCustomFilter != null) {
            mCustomFilter.setFragmentShader(fragment);
        }
        return this;
    }

    /**
     * Get the fragment shader
     *
     * @return fragment shader
     * @hide
     */
    public String getFragmentShader() {
        if (mCustomFilter != null) {
            return mCustomFilter.getFragmentShader();
        }
        return null;
    }

    /**
     * Sets the attribute array in the GLSL program.
     *
     * @param name   the attribute name
     * @param values the attribute values
     */
    public VisualCustomFilter setAttribute(String name, float[] values) {
        if (mCustomFilter != null) {
            mCustomFilter.setAttribute(name, values);
        }
        return this;
    }

    /**
     * Get attributes array values by the name
     *
     * @param name attribute name
     * @return attribute values array
     * @hide
     */
    public float[] getAttribute(String name) {
        if (mCustomFilter != null) {
            return mCustomFilter.getAttribute(name);
        }
        return null;
    }

    /**
     * Sets a matrix uniform in the GLSL program.
     *
     * @param name   the 4f matrix uniform name
     * @param matrix the 4f matrix uniform value
     */
    public VisualCustomFilter setUniform(String name, Matrix4f matrix) {
        if (mCustomFilter != null) {
            mCustomFilter.setUniform(name, matrix);
        }
        return this;
    }

    /**
     * Get the mat4(4f matrix) uniform
     *
     * @param name uniform name
     * @return a mat4(4f matrix) uniform values
     * @hide
     */
    public Matrix4f getMat4Uniform(String name) {
        if (mCustomFilter != null) {
            return mCustomFilter.getMat4Uniform(name);
        }
        return null;
    }

    /**
     * Sets a float uniform in the GLSL program.
     *
     * @param name  the float uniform name
     * @param value the float uniform value
     */
    public VisualCustomFilter setUniform(String name, float value) {
        if (mCustomFilter != null) {
            // A single float is stored as a one-element array through the float[] overload.
            final float[] values = {value};
            setUniform(name, values);
        }
        return this;
    }

    /**
     * Sets a float array uniform in the GLSL program.
     *
     * @param name  the float array uniform name
     * @param value the float array uniform values
     */
    public VisualCustomFilter setUniform(String name, float[] value) {
        if (mCustomFilter != null) {
            mCustomFilter.setUniform(name, value);
        }
        return this;
    }

    /**
     * Get the float array uniform values
     *
     * @param name uniform name
     * @return a float array uniform values
     * @hide
     */
    public float[] getFloatArrayUniform(String name) {
        if (mCustomFilter != null) {
            return mCustomFilter.getFloatArrayUniform(name);
        }
        return null;
    }

    /**
     * Sets a int uniform in the GLSL program.
     *
     * @param name  the int uniform name
     * @param value the int uniform value
     */
    public VisualCustomFilter setUniform(String name, int value) {
        if (mCustomFilter != null) {
            mCustomFilter.setUniform(name, value);
        }
        return this;
    }

    /**
     * Get the int uniform value
     *
     * @param name uniform name
     * @return an int uniform value
     * @hide
     */
    public int getIntegerUniform(String name) {
        if (mCustomFilter != null) {
            return mCustomFilter.getIntegerUniform(name);
        }
        return 0;
    }

    /**
     * @param uniformValues the uniform values
     * @hide
     */
    public VisualCustomFilter setUniform(String name, UniformValue[] uniformValues) {
        // Values are treated as non-bitmap by default.
        return setUniform(name, uniformValues, false);
    }

    /**
     * @param uniformValues the uniform values
     * @param isBitmap      whether the values are bitmaps
     * @hide
     */
    public VisualCustomFilter setUniform(String name, UniformValue[] uniformValues, boolean isBitmap) {
        if (mCustomFilter != null) {
            mCustomFilter.setUniform(name, uniformValues, isBitmap);
        }
        return this;
    }

    /**
     * get UniformValue[] values by uniform name
     *
     * @param name uniform name
     * @return all uniform values
     * @hide
     */
    public UniformValue[] getUniformValues(String name) {
        if (mCustomFilter != null) {
            return mCustomFilter.getUniformValues(name);
        }
        return null;
    }

    /**
     * Sets a texture array in the GLSL program.
     *
     * @param names texture names
     */
    public VisualCustomFilter setTextureNames(String[] names) {
        if (mCustomFilter != null) {
            mCustomFilter.setTextureNames(names);
        }
        return this;
    }

    /**
     * Get all texture names
     *
     * @return all texture names
     * @hide
     */
    public String[] getTextureNames() {
        if (mCustomFilter != null) {
            return mCustomFilter.getTextureNames();
        }
        return null;
    }

    /**
     * Sets a texture array in the GLSL program.
     *
     * @param resources the texture resources
     * @see #setTextureNames(String[])
     */
    public VisualCustomFilter setTextureResources(TextureResource[] resources) {
        if (mCustomFilter != null) {
            mCustomFilter.setTextureResources(resources);
        }
        return this;
    }

    /**
     * Get all texture values
     *
     * @return all texture values
     * @hide
     */
    public TextureResource[] getTextureResources() {
        if (mCustomFilter != null) {
            return mCustomFilter.getTextureResources();
        }
        return null;
    }

    /**
     * Set the GLSL/animation script name.
     *
     * @param script the script name in assets or the external file.
     * @see #setName(String) for more fields
     */
    public VisualCustomFilter setScript(String script) {
        if (mCustomFilter != null) {
            mCustomFilter.setScript(script);
        }
        return this;
    }

    /**
     * Get script json file
     *
     * @return script file
     * @hide
     */
    public String getScript() {
        if (mCustomFilter != null) {
            return mCustomFilter.getScript();
        }
        return null;
    }

    /**
     * Append script config
     *
     * @param key   config name
     * @param value config value
     * @hide
     */
    public VisualCustomFilter appendScriptConfig(String key, float value) {
        if (mCustomFilter != null) {
            mCustomFilter.appendScriptConfig(key, value);
        }
        return this;
    }

    /**
     * Append script config
     *
     * @param key   config name
     * @param value config integer value
     * @hide
     */
    public VisualCustomFilter appendScriptConfig(String key, int value) {
        if (mCustomFilter != null) {
            mCustomFilter.appendScriptConfig(key, value);
        }
        return this;
    }

    /**
     * Append script config
     *
     * @param key   config name
     * @param value config float value array
     * @hide
     */
    public VisualCustomFilter appendScriptConfig(String key, float[] value) {
        if (mCustomFilter != null) {
            mCustomFilter.appendScriptConfig(key, value);
        }
        return this;
    }

    /**
     * Append script config
     *
     * @param key   config name
     * @param value config integer value array
     * @hide
     */
    public VisualCustomFilter appendScriptConfig(String key, int[] value) {
        if (mCustomFilter != null) {
            mCustomFilter.appendScriptConfig(key, value);
        }
        return this;
    }

    /**
     * Clear all script config
     *
     * @hide
     */
    public VisualCustomFilter clearScriptConfig() {
        if (mCustomFilter != null) {
            mCustomFilter.clearScriptConfig();
        }
        return this;
    }

    /**
     * Set the GLSL/animation json.
     *
     * @param anim3D the anim3D json data
     * @see #setName(String) for more fields
     */
    public VisualCustomFilter set3DAnimConfig(String anim3D) {
        if (mCustomFilter != null) {
            mCustomFilter.set3DConfig(anim3D);
        }
        return this;
    }

    /**
     * Get the anim json data
     *
     * @return json data
     */
    public String get3DAnimConfig() {
        if (mCustomFilter != null) {
            return mCustomFilter.get3DConfig();
        }
        return null;
    }

    /**
     * Add to the input source
     *
     * @param filter at least one
     * @throws IllegalArgumentException if a filter is this filter
     * @throws NullPointerException     if a filter is null
     */
    public VisualCustomFilter setInput(VisualCustomFilter... filter) {
        // The varargs list is stored without copying. Calling it with no arguments binds an empty
        // list, not null.
        setMultipleFilters(Arrays.asList(filter), false, true);
        return this;
    }

    /**
     * Add to the input source
     *
     * @param list builtInFilters,at least one
     * @throws IllegalArgumentException if a filter is this filter
     * @throws NullPointerException     if a filter is null
     */
    public VisualCustomFilter setInput(List<VisualCustomFilter> list) {
        // The caller's list is copied, so later changes to it do not affect the stored inputs. A
        // null list clears them.
        setMultipleFilters(list, true, true);
        return this;
    }

    /**
     * Obtain the currently bound input source
     *
     * @return the bound input list, or null
     */
    public List<VisualCustomFilter> getInput() {
        return mInputs;
    }

    /**
     * Bind your own filter
     *
     * @param filter at least one {@link #setInput(VisualCustomFilter...)}
     * @throws IllegalArgumentException if a filter is this filter
     * @throws NullPointerException     if a filter is null
     */
    public VisualCustomFilter setOther(VisualCustomFilter... filter) {
        // Same storage rules as setInput(VisualCustomFilter...), but for the other-resource list.
        setMultipleFilters(Arrays.asList(filter), false, false);
        return this;
    }

    /**
     * Bind your own filter
     *
     * @param list builtInFilters,at least one
     * @throws IllegalArgumentException if a filter is this filter
     * @throws NullPointerException     if a filter is null
     */
    public VisualCustomFilter setOther(List<VisualCustomFilter> list) {
        setMultipleFilters(list, true, false);
        return this;
    }

    /**
     * Obtain the currently bound filter
     *
     * @return the bound other list, or null
     */
    public List<VisualCustomFilter> getOther() {
        return mOther;
    }

    @Override
    public String toString() {
        String title;
        if (mCustomFilter != null) {
            title = "name=" + mCustomFilter.getName();
        } else {
            title = "buildin:" + mBuiltin;
        }
        // Only the first input and the first other entry are named. An empty string is shown when
        // there are none.
        return "VisualCustomFilter{" +
                title +
                ", inputs ='" + (mInputs != null && mInputs.size() > 0 ? mInputs.get(0).getName() : "") + '\'' +
                ", others='" + (mOther != null && mOther.size() > 0 ? mOther.get(0).getName() : "") + '\'' +
                '}';
    }

    /**
     * Every entry is validated before any field changes, so a throw leaves the previous inputs and
     * others in place. The self check runs before the null check. A builtin entry contributes a
     * null CustomFilter to the native list.
     */
    private void setMultipleFilters(List<VisualCustomFilter> list, boolean copy, boolean isInput) {
        if (mCustomFilter == null) {
            return;
        }
        if (list != null) {
            final List<CustomFilter> filters = new ArrayList<CustomFilter>();
            for (VisualCustomFilter filter : list) {
                if (filter == this) {
                    throw new IllegalArgumentException("Can`t add self,illeagal....");
                }
                if (filter == null) {
                    throw new NullPointerException("Can`t add null,illeagal....");
                }
                filters.add(filter.getFilterInternl());
            }
            if (isInput) {
                if (copy) {
                    // With copy set, later edits to the caller's list are not reflected here.
                    mInputs = new ArrayList<VisualCustomFilter>(list);
                } else {
                    mInputs = list;
                }
                mCustomFilter.setInput(filters);
            } else {
                if (copy) {
                    mOther = new ArrayList<VisualCustomFilter>(list);
                } else {
                    mOther = list;
                }
                mCustomFilter.setOther(filters);
            }
        } else {
            // A null list clears both the stored list and the native binding.
            if (isInput) {
                mInputs = null;
                mCustomFilter.setInput(null);
            } else {
                mOther = null;
                mCustomFilter.setOther(null);
            }
        }
    }

    /**
     * @return CustomFilter
     * @hide
     */
    public CustomFilter getFilterInternl() {
        // Returns null for builtin filters.
        return mCustomFilter;
    }
}

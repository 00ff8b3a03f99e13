/*
 * Holds a shader-based filter description and serializes it to a byte array. The description
 * covers id, name, duration, shaders, script, kind, attributes, uniforms, textures, nested input
 * and other filters, flag bits, a 3D config string and script settings. Chained setters fill in
 * the fields, and marshall writes them in one fixed order through a pooled ParcelEx. Nested
 * filters are marshalled recursively and embedded as byte arrays. Uniforms are stored as
 * UniformEntry pairs of a value array and a repeat flag, and the typed getters read only the first
 * value.
 */
package com.alvaza.internal.filterutil;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFilterImpl implements CustomFilter {
	private int id;
	private String name;
	private TextureResource[] textureResources;
	/**
	 * While kind is 0, marshall does not write kindName.
	 */
	private int kind = 0;
	private String kindName;
	private float duration;
	private String vertexShader;
	private String fragmentShader;
	private String script;
	private List<CustomFilter> inputs;
	private List<CustomFilter> other;
	/**
	 * Accumulated by ORing in appendFlag; only resetFlags clears it.
	 */
	private int flagBits;
	private String threeDConfig;
	private final Map<String, float[]> attributes = new HashMap<>();
	private final Map<String, UniformEntry> uniforms = new HashMap<>();
	private final Map<String, Object> scriptConfig = new HashMap<>();

	{
		// A fresh filter has id -1 and a single texture resource named "inputImageTexture".
		id = -1;
		textureResources = new TextureResource[1];
		textureResources[0] = new TextureResource("inputImageTexture");
	}

	/**
	 * Each entry is written as its name, then the repeat flag, then the value count followed by
	 * each value's timeline start and end, interpolation ordinal and value. A count of -1 marks an
	 * entry with no values, and null elements are written as UniformValue(0). Entries come out in
	 * HashMap iteration order.
	 */
	private void writeUniforms(ParcelEx parcel) {
		parcel.writeInt(uniforms.size());
		for (Map.Entry<String, UniformEntry> entry : uniforms.entrySet()) {
			parcel.writeString(entry.getKey());
			UniformEntry uniformEntry = entry.getValue();
			UniformValue[] values = uniformEntry.values;
			parcel.writeBoolean(uniformEntry.repeat);
			if (values != null && values.length > 0) {
				parcel.writeInt(values.length);
				for (UniformValue value : values) {
					value = value != null ? value : new UniformValue(0);
					parcel.writeInt(value.getTimelineFrom());
					parcel.writeInt(value.getTimelineTo());
					parcel.writeInt(value.getInterpolation().ordinal());
					parcel.writeValue(value.getValue());
				}
			} else {
				parcel.writeInt(-1);
			}
		}
	}

	private void writeTextures(ParcelEx parcel) {
		// A null or empty texture array is written as a count of -1; otherwise the count is
		// followed by each resource's own serialization.
		if (textureResources != null && textureResources.length > 0) {
			parcel.writeInt(textureResources.length);
			for (TextureResource textureResource : textureResources) {
				textureResource.writeParcel(parcel);
			}
		} else {
			parcel.writeInt(-1);
		}
	}

	public CustomFilterImpl setId(int id) {
		this.id = id;
		return this;
	}

	public void setKind(int kind, String kindName) {
		this.kind = kind;
		this.kindName = kindName;
	}

	@Override
	public CustomFilter appendFlag(int lowFlags, int highFlags) {
		// low 16 bits from the first argument, high bits from the second
		flagBits |= (lowFlags & 0x0000FFFF);
		// highFlags is shifted into bits 16 and up after the low flags are masked to 16 bits. For
		// example, appendFlag(0x12345, 0x3) ORs 0x2345 and 0x30000, giving 0x32345; earlier bits
		// are kept.
		flagBits |= highFlags << 16;
		return this;
	}

	@Override
	public CustomFilter appendScriptConfig(String name, float config) {
		// Values are boxed or stored as arrays in one map keyed by name, so a later call with the
		// same name replaces the earlier value whatever its type.
		scriptConfig.put(name, config);
		return this;
	}

	@Override
	public CustomFilter appendScriptConfig(String name, int config) {
		scriptConfig.put(name, config);
		return this;
	}

	@Override
	public CustomFilter appendScriptConfig(String name, float[] config) {
		scriptConfig.put(name, config);
		return this;
	}

	@Override
	public CustomFilter appendScriptConfig(String name, int[] config) {
		scriptConfig.put(name, config);
		return this;
	}

	@Override
	public CustomFilter clearScriptConfig() {
		scriptConfig.clear();
		return this;
	}

	@Override
	public String get3DConfig() {
		return threeDConfig;
	}

	@Override
	public float[] getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public float getDuration() {
		return duration;
	}

	@Override
	public float[] getFloatArrayUniform(String name) {
		// Only the first stored value is returned. setUniform never stores an empty array, so the
		// length check fails only for entries that cannot arise through it.
		if (uniforms.containsKey(name)) {
			UniformEntry uniformEntry = uniforms.get(name);
			if (uniformEntry != null && uniformEntry.values.length > 0) {
				return uniformEntry.values[0].getFloatArrayValue();
			}
		}
		return null;
	}

	@Override
	public String getFragmentShader() {
		return fragmentShader;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getIntegerUniform(String name) {
		// Returns 0 when the uniform is missing, which cannot be told apart from a stored 0.
		UniformValue[] values = getUniformValues(name);
		if (values != null && values.length > 0) {
			return values[0].getIntegerValue();
		}
		return 0;
	}

	@Override
	public Matrix4f getMat4Uniform(String name) {
		UniformValue[] values = getUniformValues(name);
		if (values != null && values.length > 0) {
			return values[0].getMat4Value();
		}
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getScript() {
		return script;
	}

	@Override
	public String[] getTextureNames() {
		// Returns null when there are no texture resources, matching the -1 count that
		// writeTextures writes.
		if (textureResources != null && textureResources.length > 0) {
			int resourceCount = textureResources.length;
			String[] textures = new String[resourceCount];
			int index = 0;
			for (TextureResource textureResource : textureResources) {
				textures[index] = textureResource.getTextureName();
				++index;
			}
			return textures;
		}

		return null;
	}

	@Override
	public TextureResource[] getTextureResources() {
		return textureResources;
	}

	@Override
	public UniformValue[] getUniformValues(String name) {
		if (uniforms.containsKey(name)) {
			UniformEntry uniformEntry = uniforms.get(name);
			if (uniformEntry != null) {
				return uniformEntry.values;
			}
		}
		return null;
	}

	@Override
	public boolean getUniformValuesRepeat(String name) {
		if (uniforms.containsKey(name)) {
			UniformEntry uniformEntry = uniforms.get(name);
			if (uniformEntry != null) {
				return uniformEntry.repeat;
			}
		}
		return false;
	}

	@Override
	public String getVertexShader() {
		return vertexShader;
	}

	@Override
	public byte[] marshall() {
		// Field order here defines the byte layout, so reordering or adding writes changes the
		// format. The finally block recycles the parcel even if serialization throws, and it runs
		// after parcel.marshall has produced the returned bytes.
		ParcelEx parcel = ParcelEx.obtain();
		try {
			parcel.writeInt(id);
			parcel.writeString(name);
			parcel.writeFloat(duration);
			parcel.writeString(vertexShader);
			parcel.writeString(fragmentShader);
			parcel.writeString(script);
			parcel.writeInt(kind);
			if (kind != 0) {
				parcel.writeString(kindName);
			}
			parcel.writeValue(attributes);
			writeUniforms(parcel);
			writeTextures(parcel);

			// A null list is written as a count of 0; otherwise the count is followed by each
			// nested filter's own marshalled bytes.
			if (inputs != null) {
				parcel.writeInt(inputs.size());
				for (CustomFilter i : inputs) {
					parcel.writeByteArray(i.marshall());
				}
			} else
				parcel.writeInt(0);

			if (other != null) {
				parcel.writeInt(other.size());
				for (CustomFilter o : other) {
					parcel.writeByteArray(o.marshall());
				}
			} else
				parcel.writeInt(0);

			parcel.writeInt(flagBits);

			parcel.writeString(threeDConfig);
			parcel.writeMap(scriptConfig);

			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	@Override
	public CustomFilter resetFlags() {
		flagBits = 0;
		return this;
	}

	@Override
	public CustomFilter set3DConfig(String threeDConfig) {
		this.threeDConfig = threeDConfig;
		return this;
	}

	@Override
	public CustomFilter setAttribute(String name, float[] attribute) {
		attributes.put(name, attribute);
		return this;
	}

	@Override
	public CustomFilter setDuration(float duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public CustomFilter setFragmentShader(String fragmentShader) {
		this.fragmentShader = fragmentShader;
		return this;
	}

	@Override
	public CustomFilter setInput(List<CustomFilter> inputs) {
		this.inputs = inputs;
		return this;
	}

	@Override
	public CustomFilter setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public CustomFilter setOther(List<CustomFilter> other) {
		this.other = other;
		return this;
	}

	@Override
	public CustomFilter setScript(String script) {
		this.script = script;
		return this;
	}

	@Override
	public CustomFilter setTextureNames(String[] textureNames) {
		// Replaces the resources with one new TextureResource per name. A null or empty array sets
		// them to null, so marshall writes -1 and getTextureNames returns null.
		if (textureNames != null && textureNames.length > 0) {
			textureResources = new TextureResource[textureNames.length];
			int index = 0;
			for (String name : textureNames) {
				textureResources[index] = new TextureResource(name);
				++index;
			}
		} else {
			textureResources = null;
		}
		return this;
	}

	@Override
	public CustomFilter setTextureResources(TextureResource[] textureResources) {
		this.textureResources = textureResources;
		return this;
	}

	@Override
	public CustomFilter setUniform(String name, int uniform) {
		// Every convenience overload wraps its value in a one-element array and ends in the
		// three-argument form with repeat false.
		return setUniform(name, new UniformValue[] { new UniformValue(uniform) });
	}

	@Override
	public CustomFilter setUniform(String name, Matrix4f uniform) {
		// The matrix is stored as the float array from getArray.
		return setUniform(name, new UniformValue[] { new UniformValue(uniform.getArray()) });
	}

	@Override
	public CustomFilter setUniform(String name, float[] uniform) {
		return setUniform(name, new UniformValue[] { new UniformValue(uniform) });
	}

	@Override
	public CustomFilter setUniform(String name, UniformValue[] uniform) {
		return setUniform(name, uniform, false);
	}

	@Override
	public CustomFilter setUniform(String name, UniformValue[] uniform, boolean repeat) {
		// A null or empty array is ignored and leaves any existing entry under that name
		// unchanged. A non-empty array replaces the entry.
		if (uniform != null && uniform.length > 0) {
			uniforms.put(name, new UniformEntry(repeat, uniform));
		}
		return this;
	}

	@Override
	public CustomFilter setVertexShader(String vertexShader) {
		this.vertexShader = vertexShader;
		return this;
	}

	private static class UniformEntry {
		public final boolean repeat;
		public final UniformValue[] values;

		public UniformEntry(boolean repeat, UniformValue[] value) {
			this.repeat = repeat;
			this.values = value;
		}
	}
}

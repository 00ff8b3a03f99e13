package com.rd.lottie.model.animatable.effect;

import com.rd.lottie.model.animatable.AnimatableFloatArrayValue;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.AnimatablePathValue;

import java.util.List;

/**
 * The After Effects effects of a layer, in the order the file lists them.
 */
public class AnimatableEffects {
    private final List<AnimatableEffect> effects;

    public AnimatableEffects(List<AnimatableEffect> effects) {
        this.effects = effects;
    }

    public List<AnimatableEffect> getEffects() {
        return effects;
    }

    /**
     * One effect: its type, its sub type (the number of properties After Effects gives it, which
     * tells the plug-ins of type 5 apart), its display and match names and its values.
     */
    public static class AnimatableEffect {
        private final String name;
        private final String matchName;
        private final int type;
        private final int subType;
        private final List<EffectValue> effectValues;

        public AnimatableEffect(String name, String matchName, int type, int subType, List<EffectValue> effectValues) {
            this.name = name;
            this.matchName = matchName;
            this.type = type;
            this.subType = subType;
            this.effectValues = effectValues;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public List<EffectValue> getEffectValues() {
            return effectValues;
        }

        /**
         * Whether the display name or the match name holds the text, case ignored.
         */
        public boolean nameContainsIgnoreCase(String text) {
            String lower = text.toLowerCase();
            return (name != null && name.toLowerCase().contains(lower))
                    || (matchName != null && matchName.toLowerCase().contains(lower));
        }

        /**
         * The first value whose match name or display name is the one given, or null.
         */
        public EffectValue getEffectValueByName(String valueName) {
            for (EffectValue value : effectValues) {
                if (valueName.equals(value.getMatchName()) || valueName.equals(value.getName())) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "AnimatableEffect{" + name + ", " + matchName + ", type=" + type + "/" + subType
                    + ", " + effectValues.size() + " values}";
        }
    }

    /**
     * A property of an effect. Properties of kinds not animated here (layers, groups) keep only
     * their names.
     */
    public static class EffectValue {
        private final String name;
        private final String matchName;

        public EffectValue(String name, String matchName) {
            this.name = name;
            this.matchName = matchName;
        }

        public String getName() {
            return name;
        }

        public String getMatchName() {
            return matchName;
        }
    }

    /**
     * A slider, angle or menu choice.
     */
    public static class AnimatableSliderEffectValue extends EffectValue {
        private final AnimatableFloatValue value;

        public AnimatableSliderEffectValue(String name, String matchName, AnimatableFloatValue value) {
            super(name, matchName);
            this.value = value;
        }

        public AnimatableFloatValue getValue() {
            return value;
        }
    }

    /**
     * A point.
     */
    public static class AnimatablePathEffectValue extends EffectValue {
        private final AnimatablePathValue value;

        public AnimatablePathEffectValue(String name, String matchName, AnimatablePathValue value) {
            super(name, matchName);
            this.value = value;
        }

        public AnimatablePathValue getValue() {
            return value;
        }
    }

    /**
     * A fixed colour: r, g, b, a of 0..1.
     */
    public static class ColorEffectValue extends EffectValue {
        private final float[] value;

        public ColorEffectValue(String name, String matchName, float[] value) {
            super(name, matchName);
            this.value = value;
        }

        public float[] getValue() {
            return value;
        }
    }

    /**
     * An animated colour: r, g, b, a of 0..1.
     */
    public static class AnimatableColorEffectValue extends EffectValue {
        private final AnimatableFloatArrayValue value;

        public AnimatableColorEffectValue(String name, String matchName, AnimatableFloatArrayValue value) {
            super(name, matchName);
            this.value = value;
        }

        public AnimatableFloatArrayValue getValue() {
            return value;
        }
    }

    /**
     * A checkbox.
     */
    public static class CheckedEffectValue extends EffectValue {
        private final boolean value;

        public CheckedEffectValue(String name, String matchName, boolean value) {
            super(name, matchName);
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }
}

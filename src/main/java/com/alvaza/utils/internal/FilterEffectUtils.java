/*
 * Resolves an EffectResource into animation effects by one of two routes. When no filter id is
 * set, a typed generator is looked up in a static EffectType registry; when a filter id is set, a
 * FilterEffectGeneratorImpl is built from the resource's filter settings. The registry is filled
 * once in the static block, and the id of the first generated effect is written back to the
 * resource.
 */
package com.alvaza.utils.internal;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.EffectResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterEffectUtils {
    /**
     * The registry is keyed by EffectType; types not registered here fall through the typed route
     * without producing effects.
     */
    private static Map<EffectType, FilterEffectGenerator> mFilterEfffectGeneratorMap = new HashMap<>();

    static {
        registerFitlerEffectGenerator(EffectType.AWAKENE,
                new AwakeneFilterEffectGenerator());
        registerFitlerEffectGenerator(EffectType.HEARTBEAT,
                new HeartbeatFilterEffectGenerator());
        registerFitlerEffectGenerator(EffectType.TREMBLE,
                new TrembleFilterEffectGenerator());
        registerFitlerEffectGenerator(EffectType.SPOTLIGHT,
                new SpotlightFilterEffectGenerator());
    }

    private static void registerFitlerEffectGenerator(EffectType type,
                                                     FilterEffectGenerator generator) {
        mFilterEfffectGeneratorMap.put(type, generator);
    }

    public interface FilterEffectGenerator {
        List<AnimationEffects> onGenerateEffect(float startTime, float endTime, EffectResourceStore resource);
    }

    /**
     * A shared scratch matrix that generators such as the heartbeat one reset before each use.
     */
    static Matrix matrix = new Matrix();

    public static List<AnimationEffects> getFilterEffect(EffectResource effectResource) {
        // The typed route applies only when an effect type is set and filterId is the sentinel -1.
        if (effectResource.getEffectType() != null && effectResource.getFilterId() == -1) {
            FilterEffectGenerator fieldgenerator = mFilterEfffectGeneratorMap.get(effectResource.getEffectType());
            // A span whose start is not before its end is skipped, for example 2.0 to 2.0.
            if(effectResource.getTimeStart() < effectResource.getTimeEnd() && fieldgenerator != null){
                List<AnimationEffects> ret = fieldgenerator.onGenerateEffect(effectResource.getTimeStart(), effectResource.getTimeEnd(), effectResource);
                effectResource.setId(ret.get(0).getId());
                return ret;
            }
        }

        if(effectResource.getFilterId() != -1) {
            FilterEffectGenerator filedgenerator = new FilterEffectGeneratorImpl(effectResource.getFilterId(),
                    effectResource.getDuration(), effectResource.getFilterConfig(), effectResource.getApplyRange(),
                    effectResource.getPIPMediaobject(), effectResource.getUniformParamList());
            if(effectResource.getTimeStart() < effectResource.getTimeEnd()){
                List<AnimationEffects> ret = filedgenerator.onGenerateEffect(effectResource.getTimeStart(), effectResource.getTimeEnd(), effectResource);
                effectResource.setId(ret.get(0).getId());
                return ret;
            }
        }
        // Returns null when neither route produced effects, for example for a zero-length span, or
        // for a filterId of -1 with no registered type.
        return null;
    }
}

/*
 * Collects a project's timeline items and registers each one through addMImp, sending it to either
 * a preview view or an editor, whichever the constructor received. addMainSource registers the
 * main clips first and records the latest clip end as the duration. loadTitlingOuterMedia, reached
 * through addVisualData, uses that duration to stretch zero-length theme audio, so addMainSource
 * should run first. Within each method the call order sets the order in which items reach the
 * target. Caption, picture-in-picture and doodle types are unpacked into their inner objects
 * before being added.
 */
package com.alvaza.utils.internal;

import android.util.Log;

import com.alvaza.CoreHelper;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.mv.MVUtil;
import com.alvaza.models.mv.ThemeInfo;
import com.alvaza.utils.internal.ext.BaseExtVirtualView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataHelper {
    private static final String TAG = "DataHelper";
    /**
     * Set only by the view constructor; isPreview reports whether it is set, and it decides where
     * addMImp sends items.
     */
    private BaseExtVirtualView mExtVirtualView;
    /**
     * Set only by the editor constructor; addMImp uses it whenever no view was given.
     */
    private EnhanceVideoEditor editor;
    /**
     * Latest timeline end among the main clips, set by addMainSource and 0 until then.
     */
    private int mDuration;

    public boolean isPreview() {
        return mExtVirtualView != null;
    }

    public DataHelper(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    public DataHelper(BaseExtVirtualView extVirtualView) {
        mExtVirtualView = extVirtualView;
    }

    public void addMainSource(List<VisualM> mainList, List<AnimationEffects> backAerList,
                              List<MediaObject> pipList, List<AnimationEffects> topAerList,
                              CustomDrawM customDraw, List<Particle> particles,
                              List<Pip> slavePips, float thumbWidth, float thumbHeight) {
        // Registration order is main clips, particles, back effects, picture-in-picture media, top
        // effects, slave pips, then the custom draw object.
        int duration = 0;
        for (VisualM visualM : mainList) {
            addMImp(visualM);
            duration = Math.max(visualM.getTimelineTo(), duration);
        }
        mDuration = duration;
        for (Particle particle : particles) {
            // Particles hand out a different effect object depending on whether this helper
            // targets a preview.
            addMImp(particle.getEffect(isPreview()));
        }
        for (AnimationEffects backAer : backAerList) {
            addMImp(backAer);
        }
        for (MediaObject pip : pipList) {
            addPipMedia(pip, thumbWidth, thumbHeight);
        }
        for (AnimationEffects topAer : topAerList) {
            addMImp(topAer);
        }
        addPipList(slavePips, thumbWidth, thumbHeight);
        if (customDraw != null) {
            addMImp(customDraw);
        }
    }

    private void addPipMedia(MediaObject item, float thumbWidth, float thumbHeight) {
        // The media's root group is added only when the media is not bound to a scene; its doodle
        // is added either way.
        if (item.getInternalObj().getBindScene() == null) {
            addMImp(item.getInternalObj().getRootMGroup());
        }
        Doodle doodle = item.getDoodle();
        if (doodle != null) {
            addItemDoodle(doodle, thumbWidth, thumbHeight);
        }
    }

    public void addMImp(MediaObject2 imp) {
        if (imp == null) {
            return;
        }
        // Null items are ignored. While a view is set, the editor is never used.
        if (mExtVirtualView != null) {
            mExtVirtualView.addDataSource(imp);
        } else {
            editor.addDataSource(imp);
        }
    }

    private void addPipList(List<Pip> pips, float thumbWidth, float thumbHeight) {
        // Each pip is dispatched by runtime type, and the first matching instanceof check wins.
        // Types that match no check are only logged.
        for (Pip pip : pips) {
            if (pip instanceof MediaObject) {
                addPipMedia((MediaObject) pip, thumbWidth, thumbHeight);
            } else if (pip instanceof CaptionLiteObject) {
                CaptionLiteObject obj = (CaptionLiteObject) pip;
                List<SEO> seo = obj.getBindInternalObject();
                List<AudioObject> audios = obj.getBindInternalAudioList();

                addSEOList(seo);
                addAudioList(audios);

            } else if (pip instanceof CaptionObject) {
                CaptionObject obj = (CaptionObject) pip;
                Map<String, List<SEO>> seo = obj.getBindInternalObject();
                // Every list in the caption's map is registered, in the map's iteration order.
                for (Map.Entry<String, List<SEO>> entry : seo.entrySet()) {
                    addSEOList(entry.getValue());
                }
            } else if (pip instanceof CaptionExtObject) {
                CaptionExtObject obj = (CaptionExtObject) pip;
                addSeo(obj.getBindInternalObject());
            } else {
                Log.e(TAG, "addPipList: " + pip);
            }
        }
    }

    public void addDoodleSource(List<Doodle> doodleList, float thumbWidth,
                                float thumbHeight) {
        for (Doodle doodle : doodleList) {
            addItemDoodle(doodle, thumbWidth, thumbHeight);
        }
    }

    private void addItemDoodle(Doodle doodle, float thumbWidth, float thumbHeight) {
        addMImp(doodle.getDoodleObject());
        // The doodle object is registered before its preview size is set and its config refreshed.
        doodle.setPreviewSize(thumbWidth, thumbHeight);
        doodle.refreshConfig(true);
    }

    public void addVisualData(boolean topiling, int vid, boolean isRepeat,
                              int repeatMaxTime, List<MediaObject2> outMedia,
                              boolean enableMVFilter, List<BlendEffectObject> mvEffectList,
                              List<VisualFilterConfig> visualFilterConfigList,
                              List<AnimationEffects> animationEffectsList,
                              List<BlendVisualM> blendTopList, List<BlendVisualM> blendBottomList,
                              List<Object> captionsList, List<T> transitionList,
                              List<MediaObject> insertMediaObject) {

        // topiling decides whether theme media, blends and effects are registered before or after
        // the captions. Transitions and inserted media always come last, in that order.
        if (topiling) {
            loadTitlingOuterMedia(vid, outMedia, isRepeat, repeatMaxTime,
                    enableMVFilter, mvEffectList, blendTopList, blendBottomList,
                    animationEffectsList, visualFilterConfigList);

            addSeoList(captionsList);

        } else {
            addSeoList(captionsList);

            loadTitlingOuterMedia(vid, outMedia, isRepeat, repeatMaxTime,
                    enableMVFilter, mvEffectList, blendTopList, blendBottomList,
                    animationEffectsList, visualFilterConfigList);
        }
        for (T object : transitionList) {
            addMImp(object);
        }
        for (MediaObject item : insertMediaObject) {
            addMImp(item.getInsertAtImp());
        }
    }

    public void addAudio(List<AudioObject> audioList, List<AudioObject> musicList) {
        for (AudioObject audio : audioList) {
            addMImp(audio);
        }
        for (AudioObject audio : musicList) {
            addMImp(audio);
        }
    }

    private void addLabelList(List<LabelObject> labels) {
        if (labels == null) {
            return;
        }
        for (LabelObject label : labels) {
            addMImp(label);
        }
    }

    private void addSEOList(List<SEO> seo) {
        if (seo == null) {
            return;
        }
        for (SEO obj : seo) {
            addSeo(obj);
        }
    }

    private void addAudioList(List<AudioObject> audios) {
        if (audios == null) {
            return;
        }
        for (AudioObject audio : audios) {
            addMImp(audio);
        }
    }

    private void addSeo(SEO imp) {
        // Items whose timeline range is empty or inverted are skipped.
        if (imp.getTimelineFrom() < imp.getTimelineTo()) {
            addMImp(imp);
        }
    }

    private void addSeo(CaptionSeo obj) {
        // Caption groups register mask captions, then captions, then labels, skipping any list
        // that is null.
        addSEOList(obj.getMaskCaption());
        addSEOList(obj.getCaptionList());
        addLabelList(obj.getLabelObjectList());
    }

    private void addSeoList(List<Object> seo) {
        if (seo == null) {
            return;
        }
        // Entries that are neither SEO nor CaptionSeo are ignored without a log.
        for (Object obj : seo) {
            if (obj instanceof SEO) {
                addSeo((SEO) obj);
            } else if (obj instanceof CaptionSeo) {
                addSeo((CaptionSeo) obj);
            }
        }
    }

    /**
     * Id 0 builds the theme from MVUtil's config and blendEffects. Any other id looks up the
     * current MV. With no theme, only blends and effects are added.
     */
    private void loadTitlingOuterMedia(int id, List<MediaObject2> outMedia,
                                       boolean isRepeat, int repeatMaxTime,
                                       final boolean enableMVFilter, List<BlendEffectObject> blendEffects,
                                       List<BlendVisualM> blendTopList, List<BlendVisualM> blendBottomList,
                                       List<AnimationEffects> animAnimationEffects, List<VisualFilterConfig> visualFilterConfigList) {
        ThemeInfo mvThemeInfo = null;
        if (id == 0) {
            mvThemeInfo = new ThemeInfo();
            MVUtil.getInstance().getConfig(mvThemeInfo, blendEffects);
        } else {
            mvThemeInfo = CoreHelper.getCurrentMV(id);
        }
        if (mvThemeInfo != null) {
            ArrayList<MediaObject2> lists = mvThemeInfo.toMediaObjects(true, isRepeat, repeatMaxTime);
            if (lists != null) {
                outMedia.addAll(lists);
                // Iterates the whole outMedia list, so entries the caller placed there before this
                // call are registered and filtered again along with the new theme media.
                for (MediaObject2 item : outMedia) {
                    if (item instanceof AudioObject) {
                        // Theme audio whose from and to are both 0 is stretched to cover 0 through
                        // the main duration; a duration of 15000 gives the range 0 to 15000.
                        // Nothing changes while the duration is still 0.
                        if (mDuration > 0 && item.getTimelineFrom() == item.getTimelineTo()
                                && item.getTimelineTo() == 0) {
                            item.setTimelineRange(0, mDuration);
                        }
                    }
                    addMImp(item);
                }
                applyMVFilterList(enableMVFilter, outMedia, visualFilterConfigList);
            }
        }
        for (BlendVisualM blend : blendTopList) {
            addMImp(blend);
        }
        for (BlendVisualM blend : blendBottomList) {
            addMImp(blend);
        }
        for (AnimationEffects effect : animAnimationEffects) {
            addMImp(effect);
        }
    }

    /**
     * When enabled, every VisualM in the list gets each filter config in list order, with i == 0
     * flagging the first call, followed by addFilterTypeFinished. With an empty config list only
     * that final call is made. Items that are not VisualM are left alone.
     */
    public void applyMVFilterList(boolean enableMVFilter, List<MediaObject2> mvMediaObjectList, List<VisualFilterConfig> visualFilterConfigList) {
        if (!enableMVFilter)
            return;

        if (mvMediaObjectList != null) {
            for (int j = 0; j < mvMediaObjectList.size(); j++) {
                MediaObject2 item = mvMediaObjectList.get(j);
                if (item instanceof VisualM) {
                    VisualM vm = (VisualM) item;
                    for (int i = 0; i < visualFilterConfigList.size(); i++) {
                        VisualFilterConfig config = visualFilterConfigList.get(i);
                        vm.addFilterType(config.getId(), config.build(), i == 0);
                    }
                    vm.addFilterTypeFinished();
                }
            }
        }
    }

    /**
     * Returns 0 until addMainSource has run.
     */
    public int getDuration() {
        return mDuration;
    }
}

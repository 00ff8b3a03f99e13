package com.pelvovik.handler.edit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.VideoKeyframeHandlerListener;
import com.pelvovik.model.AnimationTagInfo;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IAnim;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 编辑视频关键帧制作
public class EditKeyframeHandler implements VideoKeyframeHandlerListener {
    private static final String TAG = "EditKeyframeHandler";

    /**
     * Source of the playhead position in milliseconds, of the container whose width and height
     * fill mOutputSize, and of the editor that keyframePIP notifies after inserting or removing a
     * PIP keyframe.
     */
    private final VideoHandlerListener mVideoHandlerListener;

    /**
     * Container size in pixels, used to turn normalized 0..1 rects and points into view pixels and
     * back. Methods fill it from mVideoHandlerListener.getContainer() before their conversions.
     * Both createRect overloads read whatever animText stored in it just before calling them.
     */
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    /**
     * Normalized rect copied into new keyframes. addKeyframeText and addKeyframeDoodle assign a
     * copy of the model's RectF to this field. The other add methods copy into whatever instance
     * the field holds at the time.
     */
    private RectF mRectF = new RectF();
    /**
     * Angle of the object being keyframed, set by each add method before any frame is built. Text,
     * sticker, MOInfo, WordInfoExt and template frames store -mAngle, while PIP, media and doodle
     * frames store mAngle itself.
     */
    private int mAngle = 0;

    /**
     * Match window in milliseconds between the playhead and an existing keyframe. Example: caption
     * start 2000, keyframe at 1.5 s, playhead 3560 gives |3560 - 1500 - 2000| = 60 < 100, a match;
     * at 3600 the difference is exactly 100 and it is not a match.
     */
    public final static int MIN_DIFFERENCE = 100;//毫秒
    /**
     * Milliseconds that animText reserves between a caption's entry and exit animations; when
     * entry plus exit plus this reaches the caption's length, entry and exit are shrunk in
     * proportion.
     */
    public static final int CAPTION_SHOWLINE = Utils.s2ms(2); //The minimum line that displays the frame

    public EditKeyframeHandler(VideoHandlerListener viewer) {
        this.mVideoHandlerListener = viewer;
    }

    /**
     * Re-fits a media clip's keyframes after its duration changes. Only the first animation
     * group's list is read; getAnimList drops the old bookends, cuts frames at or past
     * getDuration() and adds new bookends, and the result replaces the clip's animation list. The
     * duration is passed without conversion, as seconds, the same scale keyframeMedia compares
     * frame times against.
     */
    public static void freshMedia(MediaObject mMediaObject) {
        if (mMediaObject == null) {
            return;
        }
        List<AnimationObject> list = null;
        List<AnimationGroup> animGroupList = mMediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            AnimationGroup animationGroup = animGroupList.get(0);
            list = animationGroup.getAnimationObjectList();

        }
        // A clip without groups, or whose first group has a null list, is left untouched; an empty
        // list passes through getAnimList and comes back empty.
        if (list == null) {
            return;
        }
        list = getAnimList(list, mMediaObject.getDuration());
        mMediaObject.setAnimationList(list);

    }


    /**
     * Same trim for a WordInfo caption. WordInfo.getDuration() is used as seconds here, as in
     * keyframeText and animText (which converts it with s2ms), so no conversion is applied.
     */
    public static void freshText(WordInfo wordInfo) {
        if (wordInfo == null) {
            return;
        }
        List<AnimationObject> list = wordInfo.getCaptionObject().getAnimationObjectList();

        if (list == null) {
            return;
        }
        // The trimmed list replaces the caption object's list; it is empty when no interior
        // keyframe lies before the new duration.
        list = getAnimList(list, wordInfo.getDuration());
        wordInfo.getCaptionObject().setAnimList(list);
    }

    /**
     * Trims the keyframes of every lite object of a sticker against the sticker's single duration.
     * Sticker durations are milliseconds, so each comparison uses Utils.ms2s(getDuration()).
     */
    public static void freshSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return;
        }

        List<CaptionLiteObject> list = stickerInfo.getList();

        // Lite objects with no keyframes are skipped and keep their null or empty list; the others
        // get a freshly built list.
        for (CaptionLiteObject liteObject : list) {
            List<AnimationObject> animationObjectList = liteObject.getAnimationList();
            if (animationObjectList == null || animationObjectList.size() <= 0) {
                continue;
            }
            float duration = Utils.ms2s(stickerInfo.getDuration());
            animationObjectList = getAnimList(animationObjectList, duration);
            liteObject.setAnimationList(animationObjectList);
        }
    }


    /**
     * Trims a WordInfoExt caption's key-frame list; its duration is in milliseconds and is
     * converted with ms2s before getAnimList compares it with frame times.
     */
    public static void freshTextExt(WordInfoExt wordInfoExt) {
        if (wordInfoExt == null) {
            return;
        }
        List<AnimationObject> list = wordInfoExt.getCaption().getKeyFrameAnimateList();

        if (list == null) {
            return;
        }
        float duration = Utils.ms2s(wordInfoExt.getDuration());
        list = getAnimList(list, duration);
        wordInfoExt.getCaption().setKeyAnimate(list);
    }

    /**
     * Template captions use the same trim as WordInfoExt: milliseconds converted to seconds,
     * result stored with setKeyAnimate.
     */
    public static void freshTextTemplate(WordTemplateInfo wordInfoExt) {
        if (wordInfoExt == null) {
            return;
        }
        List<AnimationObject> list = wordInfoExt.getCaption().getKeyFrameAnimateList();

        if (list == null) {
            return;
        }
        float duration = Utils.ms2s(wordInfoExt.getDuration());
        list = getAnimList(list, duration);
        wordInfoExt.getCaption().setKeyAnimate(list);
    }

    /**
     * Trims volume points after the sound's duration changed. Points at or past the duration
     * (seconds) are cut. Unlike getAnimList, the first
     * and last kept points are duplicated at their own times rather than moved to 0 and the end.
     * Example: points at 0,1,3,5,8 with duration 4 give 0,1,3, then 0,0,1,3,3. No point before
     * the duration leaves an empty list.
     */
    public static void freshSound(SoundInfo mSoundInfo) {

        if (mSoundInfo == null) {
            return;
        }
        //音量的设置
        List<Music.MixFactorPoint> list = mSoundInfo.getMixFactorPoints();
        // A sound without a point list is left as is; an empty list produces an empty list.
        if (list == null) {
            return;
        }
        List<Music.MixFactorPoint> mixFactorPoints = new ArrayList<>();
        // Volume points have no bookends, so every entry is checked.
        for (int k = 0; k < list.size(); k++) {

            Music.MixFactorPoint mixFactorPoint = list.get(k);
            // A copy at its neighbour's time is a bookend of an earlier call.
            if (k > 0 && list.get(k - 1).time == mixFactorPoint.time) {
                continue;
            }
            // The break relies on points being sorted by time, which addKeyframeMusic keeps by
            // sorting after every edit.
            if (mixFactorPoint.time >= mSoundInfo.getDuration()) {
                break;

            }
            mixFactorPoints.add(mixFactorPoint);
        }

        // The added bookends are newly constructed MixFactorPoint objects carrying the kept
        // points' time and factor, so later edits to a bookend do not change the point it was
        // copied from.
        if (mixFactorPoints.size() > 0) {
            Music.MixFactorPoint point = mixFactorPoints.get(0);
            Music.MixFactorPoint nextMkPoint = new Music.MixFactorPoint(point.time,
                    point.factor);
            Music.MixFactorPoint point2 = mixFactorPoints.get(mixFactorPoints.size() - 1);
            Music.MixFactorPoint endMkPoint = new Music.MixFactorPoint(point2.time,
                    point2.factor);

            mixFactorPoints.add(0, nextMkPoint);
            mixFactorPoints.add(endMkPoint);
        }

        mSoundInfo.setMixFactorPoints(mixFactorPoints);
    }


    /**
     * Shared by the fresh... methods. Entries 0 and size-1 are taken as bookends and skipped;
     * interior frames are kept until the first at or past duration, which assumes ascending order.
     * A copy of the first kept frame becomes the new start at 0, and a copy of the last kept frame
     * becomes the new end at duration. Example: 0, 1, 3, 5, 6 with duration 4 keep 1 and 3 and
     * give 0, 1, 3, 4, where 0 copies 1 and 4 copies 3.
     */
    private static List<AnimationObject>  getAnimList( List<AnimationObject> animationObjectList, float duration){
        List<AnimationObject> tempList = new ArrayList<>();

        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            AnimationObject animationObject = animationObjectList.get(i);
            if (animationObject.getAtTime() >= duration) {
                break;

            }
            tempList.add(animationObject);
        }

        // Bookends are added only when at least one interior frame survives, so the result is
        // either empty or at least three entries, never two bookends alone. Lists of fewer than
        // three entries always come back empty.
        if (tempList.size() > 0) {
            AnimationObject point = tempList.get(0);
            AnimationObject nextMkPoint = point.copy();
            nextMkPoint.setAtTime(0);
            AnimationObject point2 = tempList.get(tempList.size() - 1);
            AnimationObject endMkPoint = point2.copy();
            endMkPoint.setAtTime(duration);
            tempList.add(0, nextMkPoint);
            tempList.add(endMkPoint);
        }

        return tempList;
    }

    /**
     * 添加文字关键帧
     */
    @Override
    public void addKeyframeText(WordInfo wordInfo, boolean isKeyFrame) {
        // Nothing happens for a null caption or when the playhead lies outside [getStart(),
        // getEnd()], both ends inclusive. mAngle and mRectF are set only after this check.
        if (wordInfo != null) {
            //判断"当前时间"是否在这两个文字特效时间段中间
            if (wordInfo.getStart() <= mVideoHandlerListener.getCurrentPosition() && wordInfo.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
            } else {
                return;
            }
            //获取该文字特效的旋转角度
            mAngle = (int) wordInfo.getRotateAngle();
            // This assigns a copy of the caption's rect to mRectF.
            mRectF = new RectF(wordInfo.getCaptionObject().getShowRectF());

            List<AnimationObject> animationObjectList = wordInfo.getCaptionObject().getAnimationObjectList();
            // With isKeyFrame true and a caption animation set, animText rebuilds the entry and
            // exit animation and the keyframes are not touched. Otherwise keyframeText runs when
            // isKeyFrame is false, which toggles a keyframe, or when keyframes already exist,
            // which updates one. An update on a caption with neither keyframes nor animation does
            // nothing.
            if (isKeyFrame && wordInfo.getCaptionAnimation() != null) {
                animText(wordInfo);                      //动画特效操作
                return;
            }
            //动画特效没有 或者 动画中有关键帧, 进行微调动画特效
            if (!isKeyFrame || animationObjectList != null && animationObjectList.size() > 0)
                keyframeText(wordInfo, isKeyFrame);
        }
    }

    /**
     * 添加或删除"当前点"的文字关键帧
     */
    private void keyframeText(WordInfo mWordInfo, boolean isKeyFrame) {
        // Clears the caption animation type and its IAnim list first. setWordProgress reads a
        // keyframe list of two or more frames before any IAnim list, and keyframes and an
        // animation are not both kept here. isKeyFrame false toggles the frame at the playhead,
        // and true replaces it, or appends one only when a list already exists.
        mWordInfo.setAnimType(null, 0, 0);

        mWordInfo.setAnimList(new ArrayList<IAnim>());
        //获取该文字特效的动画列表
        List<AnimationObject> animationObjectList = mWordInfo.getCaptionObject().getAnimationObjectList();
        // A caption without a list gets a new one, which is stored at the end even if it finishes
        // empty.
        if (animationObjectList == null)
            animationObjectList = new ArrayList<AnimationObject>();

        // foundFrame and foundIndex end up describing the interior keyframe within MIN_DIFFERENCE
        // of the playhead. The search works in absolute milliseconds, so a frame's time goes
        // through Utils.s2ms and the caption start is added back before comparing.
        AnimationObject foundFrame = null;   //临时存储动画-关键帧
        int foundIndex = -1;              //临时存储 关键帧的 索引
        for (int i = 1; i < animationObjectList.size() - 1; i++) {   //首帧和末帧数据不用理会
            foundFrame = animationObjectList.get(i);

            float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
            // 其它动画时间 - 当前时间 小于 100豪秒内
            if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - mWordInfo.getStart()) < MIN_DIFFERENCE) {
                //找到在该时间点的关键帧索引foundIndex
                foundIndex = i;
                break;
            } else {
                // Reset on every miss so that after the loop foundFrame is non-null only for a
                // real match, and foundIndex then points at it.
                foundFrame = null;
            }
        }


        // A new frame sits at the playhead's offset from the caption start in seconds, while a
        // matched frame keeps its own time, so replacing it never shifts it along the timeline.
        float time;

        if (foundFrame == null) {    //"当前点" 未找到关键帧
            time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - mWordInfo.getStart());
        } else {
            time = foundFrame.getAtTime();
        }

        // Clamped to [0, duration] in seconds. Example: caption 2000–5000 ms with duration 3,
        // playhead 5000 gives 3.0, and a playhead at 2000 gives 0, the same time as the start
        // bookend.
        if (time <= 0) {
            time = 0;
        } else if (time >= mWordInfo.getDuration()) {
            time = mWordInfo.getDuration();
        }


        // The new frame takes the caption's current box from mRectF and its rotation negated; its
        // TAG carries getDisf() through AnimationTagInfo.
        AnimationObject animationObject = new AnimationObject(time);
        animationObject.setRectPosition(mRectF);
        //此处关键帧角度值 =-转动的角度
        animationObject.setRotate(-mAngle);
        animationObject.setTAG(new AnimationTagInfo(mWordInfo.getDisf()));

        // No match with an existing list, or any toggle, inserts the frame, while no match on an
        // empty list with isKeyFrame inserts nothing. A match with isKeyFrame overwrites the frame
        // at foundIndex. A match while toggling removes it unless its time lies outside [0,
        // duration].
        if (foundFrame == null) {
            //未找到该时间点的关键帧
            if (animationObjectList.size() > 0 || !isKeyFrame) {
                //添加现有的关键帧数据
                animationObjectList.add(animationObject);
            }
        } else {
            if (isKeyFrame) {   //是关键帧
                animationObjectList.set(foundIndex, animationObject);    //替换对应索引的关键帧数据
            } else {            //取消关键帧
                if (foundFrame.getAtTime() < 0 || foundFrame.getAtTime() > mWordInfo.getDuration()) {
                    return;
                }
                animationObjectList.remove(foundIndex);
            }
        }


        //如果还没有关键帧数据，将首帧和末帧添加给它
        if (animationObjectList.size() == 1) {
            // Example: toggling on a caption 2000–5000 ms at playhead 3000 adds a frame at 1.0 s,
            // then bookends at 0 and 3.0 s, all with the same box, rotation and TAG. After sorting
            // the list reads 0, 1.0, 3.0, so the caption stays still until another keyframe
            // differs.
            AnimationObject startBookend = new AnimationObject(0);
            startBookend.setRectPosition(mRectF);
            startBookend.setTAG(new AnimationTagInfo(mWordInfo.getDisf()));
            startBookend.setRotate(-mAngle);

            AnimationObject endBookend = new AnimationObject(Utils.ms2s(mWordInfo.getEnd() - mWordInfo.getStart()));
            endBookend.setRectPosition(mRectF);
            endBookend.setTAG(new AnimationTagInfo(mWordInfo.getDisf()));
            endBookend.setRotate(-mAngle);
            animationObjectList.add(startBookend);
            animationObjectList.add(endBookend);
        }

        // Two or fewer entries mean no interior keyframe is left, for example after the only one
        // is removed from a three-entry list. The list is then emptied and setWordProgress falls
        // back to the caption's static box.
        if (animationObjectList.size() > 2) {

            // Ascending by atTime so bookends sit at index 0 and size-1 and interior frames follow
            // playback order.
            Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                @Override
                public int compare(AnimationObject lhs, AnimationObject rhs) {
                    if (lhs != null && rhs != null) {
                        return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                    }
                    return 0;
                }
            });

            if (animationObjectList.size() >= 3) {
                // ctime is -1 after an insertion, so the start bookend is kept and only the end
                // bookend is rebuilt. After a replacement, a ctime above 0 rebuilds the start and
                // a ctime below duration rebuilds the end.
                float ctime = -1;
                if (foundFrame != null) {
                    ctime = foundFrame.getAtTime();
                }

                AnimationObject startAnim = null;

                AnimationObject endAnim = null;

                // Rebuilt bookends copy rect, rotation and TAG from the nearest interior frame
                // (index 1 for the start, size-2 for the end), so the box holds still before the
                // first and after the last keyframe. Example: 0, 1.0, 2.0, 3.0 after replacing 1.0
                // rebuild 0 from 1.0 and 3.0 from 2.0.
                if (ctime > 0) {
                    startAnim = new AnimationObject(0);
                    startAnim.setRectPosition(animationObjectList.get(1).getRectPosition());
                    startAnim.setRotate(animationObjectList.get(1).getRotate());
                    startAnim.setTAG(animationObjectList.get(1).getTAG());
                }

                if (ctime < mWordInfo.getDuration()) {
                    endAnim = new AnimationObject(mWordInfo.getDuration());
                    endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                    endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                    endAnim.setTAG(animationObjectList.get(animationObjectList.size() - 2).getTAG());
                }


                if (startAnim != null) {
                    animationObjectList.set(0, startAnim);
                }
                if (endAnim != null) {
                    animationObjectList.set(animationObjectList.size() - 1, endAnim);
                }
            }

        } else {
            animationObjectList.clear();
        }

        if (animationObjectList.size() > 0) {   //如果有关键帧
            mWordInfo.setAnimType(null, 0, 0);
        }

        // The caption object receives the final list, which may be empty.
        mWordInfo.getCaptionObject().setAnimList(animationObjectList);
    }

    /**
     * 添加文字动画
     */
    private void animText(WordInfo mWordInfo) {
        // Builds the IAnim segments that play a caption's entry and exit animation and clears its
        // keyframes. The segments are [start, start + in], a still middle, and [end - out, end],
        // all in timeline milliseconds, with rects in pixels. A null caption or missing caption
        // animation leaves everything unchanged.
        if (mWordInfo == null || mWordInfo.getCaptionAnimation() == null) {
            return;
        }

        mWordInfo.getCaptionObject().setAnimList(new ArrayList<AnimationObject>());

        // A copy of the caption object's normalized rect, so scaling it to pixels below does not
        // change the caption object's own rect.
        RectF showRectF = new RectF(mWordInfo.getCaptionObject().getShowRectF());

        // getAnimation builds the CaptionAnimation from the stored in and out IDs. Its move points
        // are derived from this still-normalized rect, so they are in 0..1 units.
        CaptionAnimation captionAnimation = getAnimation(showRectF, mWordInfo.getInID(), mWordInfo.getOutID());

        // Caption length in milliseconds; WordInfo.getDuration() is in seconds.
        int timelineperiod = Utils.s2ms(mWordInfo.getDuration());
        int angle = (int) mWordInfo.getRotateAngle();

        List<IAnim> list = new ArrayList<>();

        int in = 0;
        int out = 0;
        // For fade, in and out come from getFadeIn and getFadeOut; every other type reads
        // getInDuration and getOutDuration. Both are seconds turned into milliseconds.
        if (captionAnimation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) { //fade : 单独的   (无组合)
            in = Utils.s2ms(captionAnimation.getFadeIn());
            out = Utils.s2ms(captionAnimation.getFadeOut());
        } else {
            in = Utils.s2ms(captionAnimation.getInDuration());    //入场时间
            out = Utils.s2ms(captionAnimation.getOutDuration());  //出场时间
        }

        // Example, if CAPTION_SHOWLINE is 2000: a 3000 ms caption with in and out of 2000 each
        // gives 6000 >= 3000, so in = 2000 * 3000 / 6000 = 1000 and out = 1000, leaving a 1000 ms
        // middle. Integer division rounds down.
        boolean isLong = (in + out + EditKeyframeHandler.CAPTION_SHOWLINE) >= timelineperiod;
        if (isLong) {  //时长不足时按比例缩短入场和出场时间
            int timelineE = (in + out + EditKeyframeHandler.CAPTION_SHOWLINE);
            in = in * timelineperiod / timelineE;
            out = out * timelineperiod / timelineE;
        }

        float disf = mWordInfo.getDisf();
        int start = mWordInfo.getStart();

        // The output size must be current before the rect is scaled to pixels and before
        // createRect, which reads mOutputSize, builds the zoom and move rects.
        mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());

        showRectF.set(showRectF.left * mOutputSize.width, showRectF.top * mOutputSize.height, showRectF.right * mOutputSize.width, showRectF.bottom * mOutputSize.height);

        //排除入场时间为0
        if (in > 0 && captionAnimation.getAnimationType() != null) {  //有入场动画
            // The entry segment runs from the caption start to start + in. start then advances so
            // the middle segment begins where the entry ends. A zero in, or no entry type, skips
            // the segment and the middle starts at the caption start.
            IAnim seo = createSeoByAnimParam(angle, disf, captionAnimation, captionAnimation.getAnimationType(), true, showRectF, start, start + in);
            list.add(seo);
            start += in;
        }

        // Middle segment: the caption at its full pixel rect and scale getDisf(), without
        // movement. It stops at end - out only when an exit type exists; otherwise it lasts to
        // getEnd() and any out length is ignored.
        IAnim seo = createBaseSEO(angle);  //默认的
        seo.setScale(disf, disf);

        if (captionAnimation.getAnimationTypeOut() != null) {    //出场动画
            seo.setTimelineRange(start, mWordInfo.getEnd() - out);
        } else {
            seo.setTimelineRange(start, mWordInfo.getEnd());
        }
        seo.setShowRectangle(showRectF, showRectF);

        list.add(seo);

        //排除出场时间为0
        if (out > 0 && captionAnimation.getAnimationTypeOut() != null) {   //out动画
            // The exit segment covers the last out milliseconds, from getEnd() - out to getEnd(),
            // so it joins the middle segment without a gap.
            IAnim tseo = createSeoByAnimParam(angle, disf, captionAnimation, captionAnimation.getAnimationTypeOut(), false, showRectF, mWordInfo.getEnd() - out, mWordInfo.getEnd());
            list.add(tseo);
        }

        //设置动画
        mWordInfo.setAnimType(captionAnimation, mWordInfo.getInID(), mWordInfo.getOutID());
        // setWordProgress plays this list back when the caption has no keyframes, picking the
        // segment whose [lineFrom, lineTo) holds the playhead.
        mWordInfo.setAnimList(list);
    }


    /**
     * 创建只带角度的基础动画
     */
    private IAnim createBaseSEO(int angle) {
        // Every segment starts from this base: the same angle at both ends, so caption animation
        // segments never rotate.
        IAnim seo = new IAnim();
        seo.setShowAngle(angle, angle);
        return seo;
    }

    /**
     * 通过设置的动画参数，创建动画
     * isIn :入场或出场
     */
    private IAnim createSeoByAnimParam(int angle, float scaleX, CaptionAnimation captionAnimation, CaptionAnimation.CaptionAnimationType animationType,
                                       boolean isIn, RectF rectF, int start, int end) {
        // Builds one entry or exit segment over [start, end], with scaleX applied to both axes.
        // Zoom grows from (entry) or shrinks to (exit) a copy scaled by getZoomIn() or
        // getZoomOut() about its centre, with scale running 0 to scaleX or back. Move slides from
        // or to a rect centred on the push point. Expand, fade and unknown types keep the rect
        // fixed.
        IAnim seo = createBaseSEO(angle);
        seo.setTimelineRange(start, end);
        seo.setScale(scaleX, scaleX);
        if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) { //缩放
            if (isIn) {
                seo.setShowRectangle(createRect(rectF, captionAnimation.getZoomIn()), rectF);
                seo.setScale(0, scaleX);
            } else {
                seo.setScale(scaleX, 0);
                seo.setShowRectangle(rectF, createRect(rectF, captionAnimation.getZoomOut()));
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) { // 移动
            if (isIn) {
                PointF pushStartPointF = captionAnimation.getPushStartPointF();

                if (pushStartPointF == null) {
                    // Without a push point, the rect's own centre is turned back to 0..1 by
                    // dividing by mOutputSize, so createRect rebuilds the same rect and the
                    // segment does not move. Example: centre (540, 480) in a 1080x1920 container
                    // gives (0.5, 0.25).
                    pushStartPointF = new PointF(rectF.centerX() / mOutputSize.width, rectF.centerY() / mOutputSize.height);
                }
                seo.setShowRectangle(createRect(rectF, pushStartPointF), rectF);
            } else {
                PointF pushEndPointF = captionAnimation.getPushEndPointF();
                if (pushEndPointF == null) {
                    pushEndPointF = new PointF(rectF.centerX() / mOutputSize.width, rectF.centerY() / mOutputSize.height);
                }
                seo.setShowRectangle(rectF, createRect(rectF, pushEndPointF));
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) { //伸缩
            seo.setShowRectangle(rectF, rectF);
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) { //渐变

            seo.setShowRectangle(rectF, rectF);
        } else { //没有
            seo.setShowRectangle(rectF, rectF);
        }
        return seo;
    }

    /**
     * Recentres a rect of the same pixel size on a normalized point scaled by mOutputSize.
     * Example: container 1080x1920, point (0.5, 0.25) and a 200x100 rect give (440, 430, 640,
     * 530). A null point yields an unchanged copy.
     */
    private RectF createRect(RectF mrct, PointF pointF) {
        if (pointF != null) {
            float width = mrct.width();
            float height = mrct.height();

            float tx = mOutputSize.width * pointF.x;
            float ty = mOutputSize.height * pointF.y;
            return new RectF(tx - width / 2, ty - height / 2, tx + width / 2, ty + height / 2);
        }

        return new RectF(mrct);
    }

    /**
     * Scales a rect about its centre with an android Matrix. If either side ends up below 1.6,
     * that side is widened to 1.6 from the left or top edge. Example: scale 0 on a rect centred at
     * (540, 480) collapses to that point and becomes (540, 480, 541.6, 481.6). A negative scale
     * returns a plain copy.
     */
    private RectF createRect(RectF mrct, float scale) {
        if (scale >= 0) {
            Matrix saveM = new Matrix();
            saveM.postScale(scale, scale, mrct.centerX(), mrct.centerY());
            RectF scaledRect = new RectF();
            saveM.mapRect(scaledRect, mrct);
            float w = scaledRect.width();
            float h = scaledRect.height();

            if (w < 1.6f || h < 1.6f) {
                scaledRect.set(scaledRect.left, scaledRect.top, scaledRect.left + Math.max(1.6f, w), scaledRect.top + Math.max(1.6f, h));
            }
            return scaledRect;
        }

        return new RectF(mrct);
    }

    /**
     * in/out: 0 无, 1-4 推入推出, 5 缩放, 6 展开, 7 渐变
     */
    private CaptionAnimation getAnimation(RectF showRectF, int in, int out) {
        // The rect passed in is normalized, so move points are in 0..1 and are multiplied by
        // mOutputSize later in createRect. Exit IDs 1 and 2 reuse the points of entry IDs 2 and 1,
        // and exit 3 and 4 those of entry 4 and 3. An ID outside 0–7 makes no setter call for that
        // side.
        CaptionAnimation anim = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);

        if (in == 0) {
            anim.setAnimationTypeIn(null);
        } else if (in == 1) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pStart = new PointF(showRectF.width() / 2 + 1, showRectF.centerY());
            anim.setMoveIn(pStart, 2);
        } else if (in == 2) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pStart = new PointF(-showRectF.width() / 2, showRectF.centerY());
            anim.setMoveIn(pStart, 2);
        } else if (in == 3) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pStart = new PointF(showRectF.centerX(), showRectF.height() / 2 + 1);
            anim.setMoveIn(pStart, 2);
        } else if (in == 4) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pStart = new PointF(showRectF.centerX(), -showRectF.height() / 2);
            anim.setMoveIn(pStart, 2);
        } else if (in == 5) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            anim.setZoomIn(0, 2);
        } else if (in == 6) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            anim.setExpandIn(2, false);
        } else if (in == 7) {
            anim.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            anim.setFadeIn(2);
        }


        if (out == 0) {
            anim.setAnimationTypeOut(null);
        } else if (out == 1) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pend = new PointF(-showRectF.width() / 2, showRectF.centerY());
            anim.setMoveOut(pend, 2);
        } else if (out == 2) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pend = new PointF(showRectF.width() / 2 + 1, showRectF.centerY());
            anim.setMoveOut(pend, 2);
        } else if (out == 3) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pend = new PointF(showRectF.centerX(), -showRectF.height() / 2);
            anim.setMoveOut(pend, 2);
        } else if (out == 4) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pend = new PointF(showRectF.centerX(), showRectF.height() / 2 + 1);
            anim.setMoveOut(pend, 2);
        } else if (out == 5) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            anim.setZoomOut(0, 2);
        } else if (out == 6) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            anim.setExpandOut(2, true);
        } else if (out == 7) {
            anim.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            anim.setFadeOut(2);
        }

        return anim;
    }

    /**
     * 添加贴纸关键帧
     */
    @Override
    public void addKeyframeSticker(StickerInfo stickerInfo, boolean isKeyFrame) {
        // Runs the keyframe edit on every lite object of the sticker, each with its own list,
        // using the sticker's start, its duration in milliseconds, its alpha and getDisf().
        // isKeyFrame behaves as in keyframeText. Afterwards each lite object's audio tracks get a
        // volume point at the same playhead.
        if (stickerInfo == null) {
            return;
        }
        //判断"当前时间"是否在在这段贴纸 的中间
        if (stickerInfo.getStart() <= mVideoHandlerListener.getCurrentPosition() && stickerInfo.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }

        List<CaptionLiteObject> list = stickerInfo.getList();
        for (CaptionLiteObject liteObject : list) {

            RectF rectF = liteObject.getShowRectF();
            // An empty rect is replaced by the unit rect (0, 0, 1, 1) and stored back, so
            // keyframes never capture an empty box.
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                liteObject.setShowRectF(rectF);
            }
            mRectF.set(rectF);
            // mAngle is the negated lite angle, so setRotate(-mAngle) stores getAngle() unchanged
            // in every frame and bookend.
            mAngle = -liteObject.getAngle();

            List<AnimationObject> animationObjectList = liteObject.getAnimationList();
            // This is a return, not a continue: an update on a lite object without keyframes ends
            // the whole call, so later lite objects and their audio are not visited.
            if ((animationObjectList == null || animationObjectList.size() <= 0) && isKeyFrame) {
                return;
            }

            if (animationObjectList == null)
                animationObjectList = new ArrayList<AnimationObject>();


            // Same interior-only search as keyframeText, matched against the sticker's start in
            // milliseconds.
            AnimationObject foundFrame = null;
            int foundIndex = -1;
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                foundFrame = animationObjectList.get(i);

                float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
                // 其它动画时间 - 当前时间 小于 100豪秒内
                if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - stickerInfo.getStart()) < MIN_DIFFERENCE) {
                    //找到在该时间点的关键帧
                    foundIndex = i;
                    break;
                } else {
                    foundFrame = null;
                }
            }


            float time;

            if (foundFrame == null) {    //"当前点" 未找到关键帧
                time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - stickerInfo.getStart());
            } else {
                time = foundFrame.getAtTime();
            }

            // The clamp range is [0, ms2s(getDuration())] seconds. Example: start 1000, duration
            // 4000 and an offset of 4.2 s give 4.0.
            if (time <= 0) {
                time = 0;
            } else if (time >= Utils.ms2s(stickerInfo.getDuration())) {
                time = Utils.ms2s(stickerInfo.getDuration());
            }


            AnimationObject animationObject = new AnimationObject(time);
            animationObject.setRectPosition(mRectF);
            animationObject.setRotate(-mAngle);

            //设置透明度
            animationObject.setAlpha(stickerInfo.getAlpha());
            // Alpha is taken from the sticker at this moment, so each keyframe can carry its own
            // transparency for later playback.
            animationObject.setTAG(new AnimationTagInfo(stickerInfo.getDisf()));

            if (foundFrame == null) {
                if (animationObjectList.size() > 0 || !isKeyFrame) {
                    animationObjectList.add(animationObject);
                }
            } else {
                if (isKeyFrame) {
                    animationObjectList.set(foundIndex, animationObject);
                } else {
                    if (foundFrame.getAtTime() < 0 || foundFrame.getAtTime() > Utils.ms2s(stickerInfo.getDuration())) {
                        //删除的关键帧在首帧和尾帧
                        return;
                    }

                    // Removing shifts later entries down one place; foundIndex is not read again
                    // after this.
                    animationObjectList.remove(foundIndex);
                }
            }


            // Only the new frame is in the list: bookends at 0 and at (end - start) seconds get
            // the same rect, rotation, alpha and a fresh TAG, giving a still three-entry list.
            if (animationObjectList.size() == 1) {
                AnimationObject startBookend = new AnimationObject(0);
                startBookend.setRectPosition(mRectF);
                startBookend.setTAG(new AnimationTagInfo(stickerInfo.getDisf()));
                startBookend.setRotate(-mAngle);

                //设置透明度
                startBookend.setAlpha(stickerInfo.getAlpha());

                AnimationObject endBookend = new AnimationObject(Utils.ms2s(stickerInfo.getEnd() - stickerInfo.getStart()));
                endBookend.setRectPosition(mRectF);
                endBookend.setTAG(new AnimationTagInfo(stickerInfo.getDisf()));
                endBookend.setRotate(-mAngle);
                //设置透明度
                endBookend.setAlpha(stickerInfo.getAlpha());
                animationObjectList.add(startBookend);
                animationObjectList.add(endBookend);
            }


            if (animationObjectList.size() > 2) {

                Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                    @Override
                    public int compare(AnimationObject lhs, AnimationObject rhs) {
                        if (lhs != null && rhs != null) {
                            return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                        }
                        return 0;
                    }
                });

                if (animationObjectList.size() >= 3) {
                    float ctime = -1;
                    if (foundFrame != null) {
                        ctime = foundFrame.getAtTime();
                    }

                    AnimationObject startAnim = null;

                    AnimationObject endAnim = null;

                    // Rebuilt bookends copy rect, rotation and alpha from the neighbouring
                    // interior frame but get a fresh TAG from getDisf() rather than the
                    // neighbour's TAG.
                    if (ctime > 0) {
                        startAnim = new AnimationObject(0);
                        startAnim.setRectPosition(animationObjectList.get(1).getRectPosition());
                        startAnim.setTAG(new AnimationTagInfo(stickerInfo.getDisf()));
                        startAnim.setRotate(animationObjectList.get(1).getRotate());
                        startAnim.setAlpha(animationObjectList.get(1).getAlpha());
                    }

                    if (ctime < Utils.ms2s(stickerInfo.getDuration())) {
                        endAnim = new AnimationObject(Utils.ms2s(stickerInfo.getDuration()));
                        endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                        endAnim.setTAG(new AnimationTagInfo(stickerInfo.getDisf()));
                        endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                        endAnim.setAlpha(animationObjectList.get(animationObjectList.size() - 2).getAlpha());
                    }

                    if (startAnim != null) {
                        animationObjectList.set(0, startAnim);
                    }
                    if (endAnim != null) {
                        animationObjectList.set(animationObjectList.size() - 1, endAnim);
                    }
                }


                //相邻关键帧角度差保持在180度以内
                int angle = 0;
                // Rotations 10, 350, 20 become 10, -10, 20: 350 - 10 = 340 > 180 gives -10, and 20
                // - (-10) = 30 stays. The first frame is measured against 0, so 270 becomes -90.
                // Each frame is shifted by at most one ±360 step.
                for (int i = 0; i < animationObjectList.size(); i++) {
                    int tmpangle = animationObjectList.get(i).getRotate();
                    if (tmpangle - angle > 180) {
                        tmpangle -= 360;
                        animationObjectList.get(i).setRotate(tmpangle);
                    } else if (tmpangle - angle < -180) {
                        tmpangle += 360;
                        animationObjectList.get(i).setRotate(tmpangle);
                    }
                    angle = tmpangle;
                }

            } else {
                animationObjectList.clear();
            }
            // Stored even when empty, which clears the lite object's keyframes.
            liteObject.setAnimationList(animationObjectList);

            //探测音频的关键帧
            List<Music> audioList = liteObject.getAudioList();
            if (audioList == null || audioList.size() <= 0) {
                continue;
            }

            for (Music music : audioList) {
                // Each audio track is aligned to the lite object's timeline range first, so
                // addKeyframeMusic(Music, ...) measures the playhead against it. setPoints then
                // receives each track's points in turn, and with several tracks the last track's
                // points remain.
                music.setTimelineRange(liteObject.getTimelineStart(), liteObject.getTimelineEnd());
                addKeyframeMusic(music, isKeyFrame);
                stickerInfo.setPoints(music.getMixFactorPoints());
            }
        }

    }

    /**
     * MOInfo keyframes follow the sticker flow without alpha, TAG or the empty-rect fix. mAngle is
     * forced to 0, so every frame stores rotation 0. The duration is milliseconds and is converted
     * for each comparison.
     */
    @Override
    public void addKeyframeMoInfo(MOInfo moInfo, boolean isKeyFrame) {

        if (moInfo == null) {
            return;
        }
        //判断"当前时间"是否在这一段的中间
        if (moInfo.getStart() <= mVideoHandlerListener.getCurrentPosition() && moInfo.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }

        RectF rectF = moInfo.getShowRectF();

        mRectF.set(rectF);
        // With mAngle 0, every frame and bookend stores rotation 0, and the unwrapping pass below
        // leaves them unchanged.
        mAngle = 0;

        List<AnimationObject> animationObjectList = moInfo.getObject().getAnimationList();
        // An update on an object without keyframes returns at once; only a toggle can start a
        // list.
        if ((animationObjectList == null || animationObjectList.size() <= 0) && isKeyFrame) {
            return;
        }

        if (animationObjectList == null)
            animationObjectList = new ArrayList<AnimationObject>();


        AnimationObject foundFrame = null;
        int foundIndex = -1;
        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            foundFrame = animationObjectList.get(i);

            float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
            // 其它动画时间 - 当前时间 小于 100豪秒内
            if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - moInfo.getStart()) < MIN_DIFFERENCE) {
                //找到在该时间点的关键帧
                foundIndex = i;
                break;
            } else {
                foundFrame = null;
            }
        }


        // Offset of the playhead from the object's start in seconds, clamped to [0,
        // ms2s(getDuration())].
        float time;

        if (foundFrame == null) {    //"当前点" 未找到关键帧
            time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - moInfo.getStart());
        } else {
            time = foundFrame.getAtTime();
        }

        if (time <= 0) {
            time = 0;
        } else if (time >= Utils.ms2s(moInfo.getDuration())) {
            time = Utils.ms2s(moInfo.getDuration());
        }


        AnimationObject animationObject = new AnimationObject(time);
        animationObject.setRectPosition(mRectF);
        animationObject.setRotate(-mAngle);

        if (foundFrame == null) {
            if (animationObjectList.size() > 0 || !isKeyFrame) {
                animationObjectList.add(animationObject);
            }
        } else {
            if (isKeyFrame) {
                animationObjectList.set(foundIndex, animationObject);
            } else {
                if (foundFrame.getAtTime() < 0 || foundFrame.getAtTime() > Utils.ms2s(moInfo.getDuration())) {
                    //删除的关键帧在首帧和尾帧
                    return;
                }
                animationObjectList.remove(foundIndex);
            }
        }


        // Only the new frame is in the list: bookends at 0 and (end - start) seconds copy mRectF
        // with rotation 0.
        if (animationObjectList.size() == 1) {
            AnimationObject startBookend = new AnimationObject(0);
            startBookend.setRectPosition(mRectF);
            startBookend.setRotate(-mAngle);
            AnimationObject endBookend = new AnimationObject(Utils.ms2s(moInfo.getEnd() - moInfo.getStart()));
            endBookend.setRectPosition(mRectF);
            endBookend.setRotate(-mAngle);
            animationObjectList.add(startBookend);
            animationObjectList.add(endBookend);
        }


        if (animationObjectList.size() > 2) {

            Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                @Override
                public int compare(AnimationObject lhs, AnimationObject rhs) {
                    if (lhs != null && rhs != null) {
                        return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                    }
                    return 0;
                }
            });

            if (animationObjectList.size() >= 3) {
                float ctime = -1;
                if (foundFrame != null) {
                    ctime = foundFrame.getAtTime();
                }

                AnimationObject startAnim = null;

                AnimationObject endAnim = null;

                // Unlike the sticker path, no alpha or TAG is copied; rebuilt bookends hold only
                // rect and rotation.
                if (ctime > 0) {
                    startAnim = new AnimationObject(0);
                    startAnim.setRectPosition(animationObjectList.get(1).getRectPosition());
                    startAnim.setRotate(animationObjectList.get(1).getRotate());
                }

                if (ctime < Utils.ms2s(moInfo.getDuration())) {
                    endAnim = new AnimationObject(Utils.ms2s(moInfo.getDuration()));
                    endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                    endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                }

                if (startAnim != null) {
                    animationObjectList.set(0, startAnim);
                }
                if (endAnim != null) {
                    animationObjectList.set(animationObjectList.size() - 1, endAnim);
                }
            }


            //相邻关键帧角度差保持在180度以内
            int angle = 0;
            for (int i = 0; i < animationObjectList.size(); i++) {
                int tmpangle = animationObjectList.get(i).getRotate();
                if (tmpangle - angle > 180) {
                    tmpangle -= 360;
                    animationObjectList.get(i).setRotate(tmpangle);
                } else if (tmpangle - angle < -180) {
                    tmpangle += 360;
                    animationObjectList.get(i).setRotate(tmpangle);
                }
                angle = tmpangle;
            }

        } else {
            animationObjectList.clear();
        }
        // Written back even when empty, which makes setMoInfoProgress fall back to the object's
        // static rect.
        moInfo.getObject().setAnimationList(animationObjectList);

    }


    /**
     * 1.设置Captionlite <b>动画</b> AnimationObject
     *
     * @param wordInfoExt
     */
    @Override
    public void addKeyframeWordExt(WordInfoExt wordInfoExt, boolean keyFrame) {
        // Keyframe edit for a WordInfoExt caption, stored in the caption's key-frame list. Each
        // frame also records the caption's scale and the caption item's alpha. Rotation comes out
        // as getAngle(), because mAngle is its negation and frames store -mAngle.
        if (wordInfoExt == null) {
            return;
        }
        //判断"当前时间"是否在文字中间
        if (wordInfoExt.getStart() <= mVideoHandlerListener.getCurrentPosition() && wordInfoExt.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }
        RectF rectF = wordInfoExt.getShowRectF();
        // An empty rect becomes the unit rect and is stored back with setShowRectF before mRectF
        // copies it.
        if (rectF.isEmpty()) {
            rectF = new RectF(0, 0, 1, 1);
            wordInfoExt.setShowRectF(rectF);
        }
        mRectF.set(rectF);
        mAngle = -wordInfoExt.getAngle();

        List<AnimationObject> animationObjectList = wordInfoExt.getCaption().getKeyFrameAnimateList();

        if ((animationObjectList == null || animationObjectList.size() <= 0) && keyFrame) {
            return;
        }

        if (animationObjectList == null)
            animationObjectList = new ArrayList<AnimationObject>();


        AnimationObject foundFrame = null;
        int foundIndex = -1;
        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            foundFrame = animationObjectList.get(i);

            float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
            // 其它动画时间 - 当前时间 小于 100豪秒内
            if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - wordInfoExt.getStart()) < MIN_DIFFERENCE) {
                //找到在该时间点的关键帧
                foundIndex = i;
                break;
            } else {
                foundFrame = null;
            }
        }

        //相对时间(秒)
        float time;
        if (foundFrame == null) {
            time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - wordInfoExt.getStart());
        } else {
            time = foundFrame.getAtTime();
        }

        if (time <= 0) {
            time = 0;
        } else if (time >= Utils.ms2s(wordInfoExt.getDuration())) {
            time = Utils.ms2s(wordInfoExt.getDuration());
        }


        AnimationObject animationObject = new AnimationObject(time);  //设置关键帧的时间
        animationObject.setRectPosition(mRectF);
        animationObject.setRotate(-mAngle);

        //添加缩放和透明度
        animationObject.setScale(wordInfoExt.getCaption().getScale());
        // Scale is read from getCaption() and alpha from getCaptionItem(); both are captured at
        // this moment and do not track later changes.
        animationObject.setAlpha(wordInfoExt.getCaptionItem().getAlpha());

        if (foundFrame == null) {
            if (animationObjectList.size() > 0 || !keyFrame) {
                animationObjectList.add(animationObject);
            }
        } else {
            if (keyFrame) {
                animationObjectList.set(foundIndex, animationObject);
            } else {
                if (foundFrame.getAtTime() < 0 || foundFrame.getAtTime() > Utils.ms2s(wordInfoExt.getDuration())) {
                    //删除的关键帧在首帧和尾帧
                    return;
                }
                animationObjectList.remove(foundIndex);
            }
        }


        // The first keyframe's bookends get the same scale and alpha too, so the caption keeps its
        // current look over its whole length until a second keyframe differs.
        if (animationObjectList.size() == 1) {
            AnimationObject startBookend = new AnimationObject(0);
            startBookend.setRectPosition(mRectF);
            startBookend.setRotate(-mAngle);
            //设置动画的缩放和透明度
            startBookend.setScale(wordInfoExt.getCaption().getScale());
            startBookend.setAlpha(wordInfoExt.getCaptionItem().getAlpha());

            AnimationObject endBookend = new AnimationObject(Utils.ms2s(wordInfoExt.getEnd() - wordInfoExt.getStart()));
            endBookend.setRectPosition(mRectF);
            endBookend.setRotate(-mAngle);

            endBookend.setScale(wordInfoExt.getCaption().getScale());
            endBookend.setAlpha(wordInfoExt.getCaptionItem().getAlpha());
            animationObjectList.add(startBookend);
            animationObjectList.add(endBookend);
        }


        if (animationObjectList.size() > 2) {

            Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                @Override
                public int compare(AnimationObject lhs, AnimationObject rhs) {
                    if (lhs != null && rhs != null) {
                        return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                    }
                    return 0;
                }
            });

            if (animationObjectList.size() >= 3) {
                float ctime = -1;
                if (foundFrame != null) {
                    ctime = foundFrame.getAtTime();
                }

                AnimationObject startAnim = null;

                AnimationObject endAnim = null;

                // Rebuilt bookends copy scale and alpha as well as rect and rotation from the
                // neighbouring interior frame.
                if (ctime > 0) {
                    startAnim = new AnimationObject(0);
                    startAnim.setRectPosition(animationObjectList.get(1).getRectPosition());
                    startAnim.setRotate(animationObjectList.get(1).getRotate());
                    startAnim.setScale(animationObjectList.get(1).getScale());
                    startAnim.setAlpha(animationObjectList.get(1).getAlpha());

                }

                if (ctime < Utils.ms2s(wordInfoExt.getDuration())) {
                    endAnim = new AnimationObject(Utils.ms2s(wordInfoExt.getDuration()));
                    endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                    endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                    endAnim.setScale(animationObjectList.get(animationObjectList.size() - 2).getScale());
                    endAnim.setAlpha(animationObjectList.get(animationObjectList.size() - 2).getAlpha());

                }

                if (startAnim != null) {
                    animationObjectList.set(0, startAnim);
                }
                if (endAnim != null) {
                    animationObjectList.set(animationObjectList.size() - 1, endAnim);
                }
            }


            //相邻关键帧角度差保持在180度以内
            int angle = 0;
            for (int i = 0; i < animationObjectList.size(); i++) {
                int tmpangle = animationObjectList.get(i).getRotate();
                if (tmpangle - angle > 180) {
                    tmpangle -= 360;
                    animationObjectList.get(i).setRotate(tmpangle);
                } else if (tmpangle - angle < -180) {
                    tmpangle += 360;
                    animationObjectList.get(i).setRotate(tmpangle);
                }
                angle = tmpangle;
            }

        } else {
            animationObjectList.clear();
        }
        // The caption receives the list, empty when no interior keyframe remains;
        // setWordExtProgress then shows the static rect.
        wordInfoExt.getCaption().setKeyAnimate(animationObjectList);

    }

    /**
     * 添加 字幕模板的 关键帧
     *
     * @param wordTemplateInfo
     * @param keyFrame
     */
    @Override
    public void addKeyframeWordTemplate(WordTemplateInfo wordTemplateInfo, boolean keyFrame) {
        // Template captions follow the WordInfoExt flow, but frames record only the caption's
        // scale, not alpha, and an empty rect is replaced through refreshShow instead of
        // setShowRectF.
        if (wordTemplateInfo == null) {
            return;
        }

        if (wordTemplateInfo.getStart() <= mVideoHandlerListener.getCurrentPosition() && wordTemplateInfo.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }
        RectF rectF = wordTemplateInfo.getShowRectF();
        if (rectF.isEmpty()) {
            rectF = new RectF(0, 0, 1, 1);
            wordTemplateInfo.refreshShow(rectF);
        }
        mRectF.set(rectF);
        // The negated angle is truncated to int, and frames store its negation. Example:
        // getAngle() 30.7 gives mAngle -30 and rotation 30.
        mAngle = (int) -wordTemplateInfo.getAngle();


        List<AnimationObject> animationList  = wordTemplateInfo.getCaption().getKeyFrameAnimateList();
        if ((animationList == null || animationList.size() <= 0) && keyFrame) {
            return;
        }

        if (animationList == null){
            animationList = new ArrayList<>();
        }

        AnimationObject foundFrame = null;
        int foundIndex = -1;
        for (int i = 1; i < animationList.size() - 1; i++) {
            foundFrame = animationList.get(i);

            float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
            // 其它动画时间 - 当前时间 小于 100豪秒内
            if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - wordTemplateInfo.getStart()) < MIN_DIFFERENCE) {
                //找到在该时间点的关键帧
                foundIndex = i;
                break;
            } else {
                foundFrame = null;
            }
        }



        float time;
        if (foundFrame == null) {
            time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - wordTemplateInfo.getStart());
        } else {
            time = foundFrame.getAtTime();
        }

        if (time <= 0) {
            time = 0;
        } else if (time >= Utils.ms2s(wordTemplateInfo.getDuration())) {
            time = Utils.ms2s(wordTemplateInfo.getDuration());
        }


        AnimationObject animationObject = new AnimationObject(time);  //当前时间
        animationObject.setRectPosition(mRectF);
        animationObject.setRotate(-mAngle);

        animationObject.setScale(wordTemplateInfo.getCaption().getScale());

        if (foundFrame == null) {
            if (animationList.size() > 0 || !keyFrame) {
                animationList.add(animationObject);
            }
        } else {
            if (keyFrame) {
                animationList.set(foundIndex, animationObject);
            } else {
                //删除
                if (foundFrame.getAtTime() < 0 || foundFrame.getAtTime() > Utils.ms2s(wordTemplateInfo.getDuration())) {
                    //删除的关键帧在首帧和尾帧
                    return;
                }
                animationList.remove(foundIndex);
            }
        }


        if (animationList.size() == 1) {
            AnimationObject startBookend = new AnimationObject(0);
            startBookend.setRectPosition(mRectF);
            startBookend.setRotate(-mAngle);
            startBookend.setScale(wordTemplateInfo.getCaption().getScale());

            AnimationObject endBookend = new AnimationObject(Utils.ms2s(wordTemplateInfo.getEnd() - wordTemplateInfo.getStart()));
            endBookend.setRectPosition(mRectF);
            endBookend.setRotate(-mAngle);

            endBookend.setScale(wordTemplateInfo.getCaption().getScale());
            animationList.add(startBookend);
            animationList.add(endBookend);
        }


        if (animationList.size() > 2) {

            Collections.sort(animationList, new Comparator<AnimationObject>() {
                @Override
                public int compare(AnimationObject lhs, AnimationObject rhs) {
                    if (lhs != null && rhs != null) {
                        return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                    }
                    return 0;
                }
            });

            if (animationList.size() >= 3) {
                float ctime = -1;
                if (foundFrame != null) {
                    ctime = foundFrame.getAtTime();
                }

                AnimationObject startAnim = null;

                AnimationObject endAnim = null;

                if (ctime > 0) {
                    startAnim = new AnimationObject(0);
                    startAnim.setRectPosition(animationList.get(1).getRectPosition());
                    startAnim.setRotate(animationList.get(1).getRotate());
                    startAnim.setScale(animationList.get(1).getScale());
                }

                if (ctime < Utils.ms2s(wordTemplateInfo.getDuration())) {
                    endAnim = new AnimationObject(Utils.ms2s(wordTemplateInfo.getDuration()));
                    endAnim.setRectPosition(animationList.get(animationList.size() - 2).getRectPosition());
                    endAnim.setRotate(animationList.get(animationList.size() - 2).getRotate());
                    endAnim.setScale(animationList.get(animationList.size() - 2).getScale());
                }

                if (startAnim != null) {
                    animationList.set(0, startAnim);
                }
                if (endAnim != null) {
                    animationList.set(animationList.size() - 1, endAnim);
                }
            }


            //相邻关键帧角度差保持在180度以内
            int angle = 0;
            for (int i = 0; i < animationList.size(); i++) {
                int tmpangle = animationList.get(i).getRotate();
                if (tmpangle - angle > 180) {
                    tmpangle -= 360;
                    animationList.get(i).setRotate(tmpangle);
                } else if (tmpangle - angle < -180) {
                    tmpangle += 360;
                    animationList.get(i).setRotate(tmpangle);
                }
                angle = tmpangle;
            }

        } else {
            animationList.clear();
        }

        // Stored even when empty, which returns setWordTemplateProgress to the static rect.
        wordTemplateInfo.getCaption().setKeyAnimate(animationList);
    }

    /**
     * Passes a null mask keyframe, so when an existing frame is updated its mask data is kept.
     */
    @Override
    public void addKeyframePIP(CollageInfo collageInfo, boolean keyFrame) {
        addKeyframePIP(collageInfo, null, keyFrame);
    }

    /**
     * Prepares a PIP clip for keyframePIP. mAngle is the clip's show angle, stored without
     * negation. Only rect-shown clips refresh mRectF; point-shown clips have their points read
     * from the MediaObject when frames are built.
     */
    public void addKeyframePIP(CollageInfo collageInfo, MaskObject.KeyFrame maskObject, boolean keyFrame) {
        if (collageInfo == null) {
            return;
        }
        //判断"当前时间"是否在画中画中间
        if (collageInfo.getStart() <= mVideoHandlerListener.getCurrentPosition() && collageInfo.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }

        MediaObject mediaObject = collageInfo.getMediaObject();

        mAngle = mediaObject.getShowAngle();

        // An empty rect is replaced by the unit rect and written back to the clip before mRectF
        // copies it.
        if (mediaObject.isShowByRectF()) {
            RectF rectF = mediaObject.getShowRectF();
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(rectF);
            }
            mRectF.set(rectF);
        }

        // After an imported morph, the clip's animation list is dropped once and the flag cleared
        // before keyframing.
        if (collageInfo.isImportMorph()) {
            collageInfo.setImportMorph(false);
            collageInfo.getMediaObject().setAnimationList(null);
        }

        keyframePIP(collageInfo, maskObject, null, keyFrame);
    }

    /**
     * Blur edit entry. It always runs as an update (keyFrame true), so it changes only clips that
     * already have keyframes and never starts a list; the import-morph reset is not applied on
     * this path.
     */
    public void addKeyframePIP(CollageInfo collageInfo, BlurKeyframe mBlurKeyframe) {
        if (collageInfo == null) {
            return;
        }
        //判断"当前时间"是否在画中画中间
        if (collageInfo.getStart() <= mVideoHandlerListener.getCurrentPosition() && collageInfo.getEnd() >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }

        MediaObject mediaObject = collageInfo.getMediaObject();

        mAngle = mediaObject.getShowAngle();

        if (mediaObject.isShowByRectF()) {
            RectF rectF = mediaObject.getShowRectF();
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(rectF);
            }
            mRectF.set(rectF);
        }

        keyframePIP(collageInfo, null, mBlurKeyframe, true);
    }


    /**
     * 添加或删除画中画关键帧，同时同步蒙版和模糊的关键帧
     *
     * @param collageInfo
     * @param keyFrame
     */
    private void keyframePIP(CollageInfo collageInfo, MaskObject.KeyFrame maskObject, BlurKeyframe mBlurKeyframe, boolean keyFrame) {
        // Edits the first animation group's keyframes with times in seconds relative to the clip.
        // It inserts, replaces or removes the frame at the playhead, rebuilds bookends, fills
        // missing geometry and stores the list. It then rebuilds the mask and blur keyframe lists
        // from the interior frames so they share the keyframes' timing. With keyFrame true and no
        // list, only a supplied mask edit is applied straight to the clip's mask.
        MediaObject mediaObject = collageInfo.getMediaObject();
        List<AnimationObject> animationObjectList = null;
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            AnimationGroup animationGroup = animGroupList.get(0);
            animationObjectList = animationGroup.getAnimationObjectList();
        }

        // && binds tighter than ||, so this reads (list has entries) || !keyFrame: existing
        // keyframes, or a toggle.
        if (animationObjectList != null && animationObjectList.size() > 0 || !keyFrame) {  //已经存在动画或者添加关键帧

            if (animationObjectList == null)
                animationObjectList = new ArrayList<AnimationObject>();


            AnimationObject foundFrame = null;
            int foundIndex = -1;
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                foundFrame = animationObjectList.get(i);

                float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
                // 其它动画时间 - 当前时间 小于 100豪秒内
                if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - collageInfo.getStart()) < MIN_DIFFERENCE) {
                    //找到在该时间点的关键帧
                    foundIndex = i;
                    break;
                } else {
                    foundFrame = null;
                }
            }


            float time;

            if (foundFrame == null) {    //"当前点" 未找到关键帧
                time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - collageInfo.getStart());
            } else {
                time = foundFrame.getAtTime();
            }

            // Clamped into [0.01, duration - 0.01] seconds so a new frame never shares time 0 or
            // duration with a bookend. Example: duration 5 and an offset of exactly 5.0 give 4.99.
            if (time <= 0) {
                time = 0.01f;
            } else if (time >= collageInfo.getMediaObject().getDuration()) {
                time = collageInfo.getMediaObject().getDuration() - 0.01f;
            }

            AnimationObject animationObject = new AnimationObject(time);

            // Rect-shown clips store mRectF. Point-shown clips get new PointF objects holding
            // copies of getLt, getRt, getLb and getRb, so later edits to the clip's points do not
            // move this frame.
            if (mediaObject.isShowByRectF()) {
                animationObject.setRectPosition(mRectF);
            } else {
                PointF ltPoint = new PointF();
                ltPoint.set(mediaObject.getLt());
                PointF rtPoint = new PointF();
                rtPoint.set(mediaObject.getRt());
                PointF lbPoint = new PointF();
                lbPoint.set(mediaObject.getLb());
                PointF rbPoint = new PointF();
                rbPoint.set(mediaObject.getRb());
                animationObject.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
            }
            animationObject.setRotate(mAngle);
            // The given mask and blur keyframes travel on the frame; either may be null.
            animationObject.setKeyFrame(maskObject);
            animationObject.setBlurKeyframe(mBlurKeyframe);
            animationObject.setAlpha(collageInfo.getMediaObject().getAlpha());

            if (foundFrame == null) {
                //未找到该时间点的关键帧
                if (animationObjectList.size() > 0 || !keyFrame) {
                    //添加现有的关键帧数据
                    animationObjectList.add(animationObject);
                }
            } else {
                if (keyFrame) {   //是关键帧
                    // On replacement, a null mask or one with atTime -1 keeps the matched frame's
                    // mask keyframe, and a null blur keeps its blur. A geometry-only or blur-only
                    // update therefore leaves the other data in place.
                    if (maskObject == null || maskObject.getAtTime() == -1) {   //只刷新其中的部分
                        animationObject.setKeyFrame(foundFrame.getKeyFrame());
                    }
                    if (mBlurKeyframe == null) {   //只刷新其中的部分
                        animationObject.setBlurKeyframe(foundFrame.getBlurKeyframe());
                    }
                    animationObjectList.set(foundIndex, animationObject);    //替换对应索引的关键帧数据
                } else {            //取消关键帧
                    // Frames at or beyond 0 and duration count as bookends and are never removed;
                    // new frames never land there because of the 0.01 inset.
                    if (foundFrame.getAtTime() <= 0 || foundFrame.getAtTime() >= collageInfo.getMediaObject().getDuration()) {
                        return;
                    }
                    animationObjectList.remove(foundIndex);
                }
            }


            //如果还没有关键帧数据，将首帧和末帧添加给它
            if (animationObjectList.size() == 1) {
                // Initial bookends at 0 and (end - start) seconds copy the clip's current
                // geometry, rotation and alpha, but no mask or blur keyframe.
                AnimationObject startBookend;

                if (mediaObject.isShowByRectF()) {
                    startBookend = new AnimationObject(0);
                    startBookend.setRectPosition(mRectF);
                } else {
                    PointF ltPoint = new PointF();
                    ltPoint.set(mediaObject.getLt());
                    PointF rtPoint = new PointF();
                    rtPoint.set(mediaObject.getRt());
                    PointF lbPoint = new PointF();
                    lbPoint.set(mediaObject.getLb());
                    PointF rbPoint = new PointF();
                    rbPoint.set(mediaObject.getRb());
                    startBookend = new AnimationObject(0);
                    startBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                }

                startBookend.setRotate(mAngle);
                startBookend.setAlpha(collageInfo.getMediaObject().getAlpha());


                AnimationObject endBookend = null;

                if (mediaObject.isShowByRectF()) {
                    endBookend = new AnimationObject(Utils.ms2s(collageInfo.getEnd() - collageInfo.getStart()));
                    endBookend.setRectPosition(mRectF);
                } else {
                    PointF ltPoint = new PointF();
                    ltPoint.set(mediaObject.getLt());
                    PointF rtPoint = new PointF();
                    rtPoint.set(mediaObject.getRt());
                    PointF lbPoint = new PointF();
                    lbPoint.set(mediaObject.getLb());
                    PointF rbPoint = new PointF();
                    rbPoint.set(mediaObject.getRb());
                    endBookend = new AnimationObject(Utils.ms2s(collageInfo.getEnd() - collageInfo.getStart()));
                    endBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                }

                endBookend.setRotate(mAngle);
                endBookend.setAlpha(collageInfo.getMediaObject().getAlpha());

                animationObjectList.add(startBookend);
                animationObjectList.add(endBookend);
            }

            if (animationObjectList.size() > 2) {

                Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                    @Override
                    public int compare(AnimationObject lhs, AnimationObject rhs) {
                        if (lhs != null && rhs != null) {
                            return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                        }
                        return 0;
                    }
                });

                if (animationObjectList.size() >= 3) {         //有关键帧
                    float ctime = -1;
                    if (foundFrame != null) {
                        ctime = foundFrame.getAtTime();
                    }

                    AnimationObject startAnim = null;

                    AnimationObject endAnim = null;

                    // The rebuilt start bookend copies geometry, rotation and alpha from index 1.
                    // Points missing on that frame fall back to the fixed PointF values
                    // constructed here.
                    if (ctime > 0) {
                        startAnim = new AnimationObject(0);

                        AnimationObject anim = animationObjectList.get(1);

                        if (mediaObject.isShowByRectF()) {
                            startAnim.setRectPosition(anim.getRectPosition());
                        } else {
                            PointF ltPoint = new PointF(1, 0);
                            if (anim.getLt() != null) {
                                ltPoint.set(anim.getLt());
                            }
                            PointF rtPoint = new PointF(1, 0);
                            if (anim.getRt() != null) {
                                rtPoint.set(anim.getRt());
                            }
                            PointF lbPoint = new PointF(0, 1);
                            if (anim.getLb() != null) {
                                lbPoint.set(anim.getLb());
                            }
                            PointF rbPoint = new PointF(1, 1);
                            if (anim.getRb() != null) {
                                rbPoint.set(anim.getRb());
                            }
                            startAnim.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                        }
                        startAnim.setRotate(animationObjectList.get(1).getRotate());
                        startAnim.setAlpha(animationObjectList.get(1).getAlpha());
                    }

                    // The rebuilt end bookend is placed at the clip's getDuration() and copies
                    // geometry, rotation and alpha from index size-2.
                    if (ctime < collageInfo.getMediaObject().getDuration()) {
                        endAnim = new AnimationObject(collageInfo.getMediaObject().getDuration());
                        AnimationObject anim = animationObjectList.get(animationObjectList.size() - 2);
                        if (mediaObject.isShowByRectF()) {
                            endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                        } else {
                            PointF ltPoint = new PointF();
                            if (anim.getLt() != null) {
                                ltPoint.set(anim.getLt());
                            }
                            PointF rtPoint = new PointF(1, 0);
                            if (anim.getRt() != null) {
                                rtPoint.set(anim.getRt());
                            }
                            PointF lbPoint = new PointF(0, 1);
                            if (anim.getLb() != null) {
                                lbPoint.set(anim.getLb());
                            }
                            PointF rbPoint = new PointF(1, 1);
                            if (anim.getRb() != null) {
                                rbPoint.set(anim.getRb());
                            }
                            endAnim.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                        }
                        endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                        endAnim.setAlpha(animationObjectList.get(animationObjectList.size() - 2).getAlpha());

                    }

                    if (startAnim != null) {
                        animationObjectList.set(0, startAnim);
                    }
                    if (endAnim != null) {
                        animationObjectList.set(animationObjectList.size() - 1, endAnim);
                    }
                }
            } else {
                animationObjectList.clear();
            }


            // Any frame without a rect (rect mode) or without an Rt point (point mode) gets
            // full-frame defaults, so later interpolation has geometry on every entry; point mode
            // checks only Rt.
            if (animationObjectList.size() > 0) {
                for (AnimationObject animationObject1 : animationObjectList) {
                    if (mediaObject.isShowByRectF()) {
                        if (animationObject1.getRectPosition() == null) {
                            animationObject1.setRectPosition(new RectF(0, 0, 1, 1));
                        }
                    } else {
                        if (animationObject1.getRt() == null) {
                            animationObject1.setShowPointFs(new PointF(0, 0)
                                    , new PointF(1, 0)
                                    , new PointF(0, 1)
                                    , new PointF(1, 1));
                        }
                    }
                }
            }

            //设置关键帧数据
            mediaObject.setAnimationList(animationObjectList);

            // Mask and blur lists are rebuilt only when at least one interior keyframe exists. The
            // mask list gets one entry per interior frame plus copies at 0 and duration.
            if (animationObjectList.size() > 2) {
                MaskObject mask = mediaObject.getMaskObject();
                if (mask != null) {
                    ArrayList<MaskObject.KeyFrame> frames = new ArrayList<>();
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        AnimationObject anim = animationObjectList.get(i);
                        MaskObject.KeyFrame maskFrame = anim.getKeyFrame();
                        // A frame without its own mask keyframe gets one built from the mask's
                        // current settings at the frame's time, so the mask list has an entry for
                        // every keyframe.
                        if (maskFrame == null) {
                            maskFrame = new MaskObject.KeyFrame();
                            maskFrame.setAtTime(anim.getAtTime());

                            maskFrame.setSize(mask.getSize());
                            maskFrame.setAngle(mask.getAngle());
                            maskFrame.setFeather(mask.getFeather());
                            maskFrame.setPointFList(mask.getPointFList());
                            maskFrame.setCenter(mask.getCenter());
                            maskFrame.setCornerRadius(mask.getCornerRadius());
                            maskFrame.setDisf(mask.getDisf());
                            maskFrame.setEdgeColor(mask.getEdgeColor());
                            maskFrame.setEdgeSize(mask.getEdgeSize());
                            maskFrame.setName(mask.getName());
                            maskFrame.setInvert(mask.isInvert());
                        }

                        // A supplied mask edit overrides invert and feather on every mask frame,
                        // matched or not, so these two settings become the same across the list.
                        if (maskObject != null) {
                            maskFrame.setInvert(maskObject.isInvert()).setFeather(maskObject.getFeather());
                        }
                        frames.add(maskFrame);
                    }

                    // Example: interior frames at 1.0 and 2.5 with duration 4 give mask frames 0
                    // (copy of 1.0), 1.0, 2.5 and 4 (copy of 2.5).
                    if (frames.size() != 0) {
                        MaskObject.KeyFrame startFrame = frames.get(0).copy();
                        startFrame.setAtTime(0.0f);
                        frames.add(0, startFrame);//设置第一个关键帧

                        //最后一个关键帧
                        MaskObject.KeyFrame endFrame = frames.get(frames.size() - 1).copy();
                        endFrame.setAtTime(collageInfo.getMediaObject().getDuration());
                        frames.add(endFrame);
                        //添加进去
                        mask.setFrameList(frames);
                    }

                    mediaObject.setMaskObject(mask);
                }
                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    ArrayList<BlurKeyframe> keyframes = new ArrayList<>();
                    // Only frames that carry a blur keyframe contribute, so the blur list can have
                    // fewer entries than the keyframe list; each contributing frame gets the
                    // config's current blur type.
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        BlurKeyframe blurFrame = animationObjectList.get(i).getBlurKeyframe();
                        if (blurFrame != null) {
                            blurFrame.setBlurType(blurConfig.getBlurType());
                            keyframes.add(blurFrame);
                        }
                    }

                    // With no blur frames, the config's frame list keeps whatever it held before.
                    if (keyframes.size() != 0) {
                        BlurKeyframe startFrame = keyframes.get(0).copy();
                        startFrame.setAtTime(0.0f);
                        keyframes.add(0, startFrame);//设置第一个关键帧

                        //最后一个关键帧
                        BlurKeyframe endFrame = keyframes.get(keyframes.size() - 1).copy();
                        endFrame.setAtTime(collageInfo.getMediaObject().getDuration());
                        keyframes.add(endFrame);
                        //添加进去
                        blurConfig.setFrameList(keyframes);
                    }
                    mediaObject.setBlurConfig(blurConfig);
                }

            } else {    //说明没有关键帧
                // No interior keyframe remains: the mask and blur frame lists are set to null,
                // matching the emptied keyframe list.
                MaskObject mask = mediaObject.getMaskObject();
                if (mask != null) {
                    mask.setFrameList(null);
                    mediaObject.setMaskObject(mask);
                }
                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    blurConfig.setFrameList(null);
                }
            }

            // The editor gets the updated clip only when a frame was inserted or when the call was
            // a toggle; an update that replaced an existing frame is not pushed from here.
            if (foundFrame == null || !keyFrame) {
                mVideoHandlerListener.getEditorVideo().updatePIPMediaObject(collageInfo.getMediaObject());
            }

        } else if (maskObject != null) {
            // No keyframes and an update: the mask edit applies directly to the clip's mask.
            // Feather, edge size, edge colour, points and invert are always copied; an atTime
            // other than -1 also copies angle, centre, size and corner radius.
            MaskObject mask = mediaObject.getMaskObject();
            if (mask != null) {
                mask.setFeather(maskObject.getFeather()).setEdgeSize(maskObject.getEdgeSize()).setEdgeColor(maskObject.getEdgeColor())
                        .setPointFList(maskObject.getPointFList()).setInvert(maskObject.isInvert());
                if (maskObject.getAtTime() != -1) {
                    mask.setFeather(maskObject.getFeather()).setInvert(maskObject.isInvert()).setAngle(maskObject.getAngle()).setCenter(maskObject.getCenter()).setSize(maskObject.getSize()).
                            setEdgeSize(maskObject.getEdgeSize()).setEdgeColor(maskObject.getEdgeColor()).
                            setPointFList(maskObject.getPointFList()).setCornerRadius(maskObject.getCornerRadius());
                }
                mediaObject.setMaskObject(mask, false);
            }
        }

    }

    /**
     * Main-track entry without a mask edit; lines holds the clip's [start, end] on the timeline in
     * milliseconds.
     */
    @Override
    public void addKeyframeMedia(MediaObject mediaObject, int[] lines, boolean add) {
        addKeyFrameMedia(mediaObject, null, lines, add);
    }

    /**
     * Guards before keyframeMedia. The playhead must be inside [lines[0], lines[1]]. On a clip
     * tagged with an animation, an update returns, while a toggle first removes the animation
     * info, its parameters and the animation list, so this path never leaves both set.
     */
    public void addKeyFrameMedia(MediaObject mediaObject, MaskObject.KeyFrame maskObject, int[] lines, boolean add) {
        if (mediaObject == null) {
            return;
        }

        if (lines[0] <= mVideoHandlerListener.getCurrentPosition() && lines[1] >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }

        VideoOb ob = (VideoOb) mediaObject.getTag();

        if (ob != null) {
            if (ob.getAnimInfo() != null) {
                if (add) {
                    return;
                }
                ob.setAnimInfo(null);
                ob.setAnimParam(null);
                mediaObject.setAnimationList(null);
            }

            if (ob.isImportMorph()) {
                ob.setImportMorph(false);
                mediaObject.setAnimationList(null);
            }

        }


        mAngle = mediaObject.getShowAngle();

        if (mediaObject.isShowByRectF()) {
            RectF rectF = mediaObject.getShowRectF();
            // Unlike the PIP path, an empty rect ends the call instead of being replaced by the
            // unit rect.
            if (rectF.isEmpty()) {
                return;
            }
            mRectF.set(rectF);
        }

        keyframeMedia(mediaObject, maskObject, null, lines, add);
        // refresh() runs after keyframeMedia whichever branch it took, including the mask-only
        // one.
        mediaObject.refresh();
    }

    /**
     * Blur edit for a main-track clip. It is skipped while an animation is attached and always
     * runs as an update, so it needs existing keyframes, and the matched frame's mask data is
     * kept.
     */
    public void addKeyFrameMedia(MediaObject mediaObject, BlurKeyframe keyframe, int[] lines) {
        if (mediaObject == null) {
            return;
        }
        if (lines[0] <= mVideoHandlerListener.getCurrentPosition() && lines[1] >= mVideoHandlerListener.getCurrentPosition()) {
        } else {
            return;
        }

        VideoOb ob = (VideoOb) mediaObject.getTag();

        if (ob != null && ob.getAnimInfo() != null) {
            return;
        }


        mAngle = mediaObject.getShowAngle();

        if (mediaObject.isShowByRectF()) {
            RectF rectF = mediaObject.getShowRectF();
            if (rectF.isEmpty()) {
                return;
            }
            mRectF.set(rectF);
        }

        keyframeMedia(mediaObject, null, keyframe, lines, true);
        mediaObject.refresh();
    }

    /**
     * Divides curVideo's interior keyframes between curVideo and tagVideo at curVideo's duration.
     * Frames at or past that duration move to tagVideo, shifted back by it, and each side gets new
     * bookends, or a null list when it keeps no frame. Example: curVideo duration 4 with frames 0,
     * 1, 3, 6, 10 gives curVideo 0, 1, 3, 4 and tagVideo 0, 2 and its own duration.
     */
    public void splitMedia(MediaObject curVideo, MediaObject tagVideo) {
        List<AnimationObject> animationObjectList = null;
        List<AnimationGroup> animGroupList = curVideo.getAnimGroupList();
        if (animGroupList == null || animGroupList.size() <= 0) {
            return;
        }

        AnimationGroup animationGroup = animGroupList.get(0);
        animationObjectList = animationGroup.getAnimationObjectList();

        List<AnimationObject> curList = new ArrayList<>();
        List<AnimationObject> tagList = new ArrayList<>();

        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            AnimationObject anim = animationObjectList.get(i);
            if (anim.getAtTime() >= curVideo.getDuration()) {
                // setAtTime re-times the frame object itself before it joins tagList.
                anim.setAtTime(anim.getAtTime() - curVideo.getDuration());
                tagList.add(anim);
            } else {
                curList.add(anim);
            }
        }

        // The start bookend at 0 takes the earliest remaining frame's geometry, so the clip holds
        // that pose until its first keyframe.
        if (curList.size() > 0) {

            AnimationObject animationObject = curList.get(0);
            AnimationObject startBookend = new AnimationObject(0);
            if (curVideo.isShowByRectF()) {
                startBookend.setRectPosition(animationObject.getRectPosition());
            } else {
                PointF ltPoint = new PointF();
                ltPoint.set(animationObject.getLt());
                PointF rtPoint = new PointF();
                rtPoint.set(animationObject.getRt());
                PointF lbPoint = new PointF();
                lbPoint.set(animationObject.getLb());
                PointF rbPoint = new PointF();
                rbPoint.set(animationObject.getRb());
                startBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
            }

            startBookend.setRotate(animationObject.getRotate());

            animationObject = curList.get(curList.size() - 1);
            // curVideo's end bookend sits at its own duration. Only geometry and rotation
            // are copied into bookends, not alpha, mask or blur.
            AnimationObject endBookend = new AnimationObject(curVideo.getDuration());

            if (curVideo.isShowByRectF()) {
                endBookend.setRectPosition(animationObject.getRectPosition());
            } else {
                PointF ltPoint = new PointF();
                ltPoint.set(animationObject.getLt());
                PointF rtPoint = new PointF();
                rtPoint.set(animationObject.getRt());
                PointF lbPoint = new PointF();
                lbPoint.set(animationObject.getLb());
                PointF rbPoint = new PointF();
                rbPoint.set(animationObject.getRb());
                endBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
            }

            endBookend.setRotate(animationObject.getRotate());
            curList.add(0, startBookend);
            curList.add(endBookend);
            curVideo.setAnimationList(curList);
        } else {
            curVideo.setAnimationList(null);
        }

        if (tagList.size() > 0) {

            AnimationObject animationObject = tagList.get(0);
            AnimationObject startBookend = new AnimationObject(0);
            // tagVideo's bookends read geometry according to curVideo's display mode, rect or
            // points.
            if (curVideo.isShowByRectF()) {
                startBookend.setRectPosition(animationObject.getRectPosition());
            } else {
                PointF ltPoint = new PointF();
                ltPoint.set(animationObject.getLt());
                PointF rtPoint = new PointF();
                rtPoint.set(animationObject.getRt());
                PointF lbPoint = new PointF();
                lbPoint.set(animationObject.getLb());
                PointF rbPoint = new PointF();
                rbPoint.set(animationObject.getRb());
                startBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
            }

            startBookend.setRotate(animationObject.getRotate());
            animationObject = tagList.get(tagList.size() - 1);
            // tagVideo's end bookend uses tagVideo's duration.
            AnimationObject endBookend = new AnimationObject(tagVideo.getDuration());

            if (curVideo.isShowByRectF()) {
                endBookend.setRectPosition(animationObject.getRectPosition());
            } else {
                PointF ltPoint = new PointF();
                ltPoint.set(animationObject.getLt());
                PointF rtPoint = new PointF();
                rtPoint.set(animationObject.getRt());
                PointF lbPoint = new PointF();
                lbPoint.set(animationObject.getLb());
                PointF rbPoint = new PointF();
                rbPoint.set(animationObject.getRb());
                endBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
            }

            endBookend.setRotate(animationObject.getRotate());
            tagList.add(0, startBookend);
            tagList.add(endBookend);
            tagVideo.setAnimationList(tagList);
        } else {
            tagVideo.setAnimationList(null);
        }

    }

    private void keyframeMedia(MediaObject mediaObject, MaskObject.KeyFrame maskObject, BlurKeyframe keyframe, int[] lines, boolean add) {
        // Main-track counterpart of keyframePIP. It uses lines[0] as the clip start and (lines[1]
        // - lines[0]) seconds as the end time for bookends and for mask and blur end frames. It
        // also has a mask-only path, and bookends take their alpha from the clip rather than from
        // the neighbouring frame.
        List<AnimationObject> animationObjectList = null;
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            AnimationGroup animationGroup = animGroupList.get(0);
            animationObjectList = animationGroup.getAnimationObjectList();
        }


        if (animationObjectList != null && animationObjectList.size() > 0 || !add) {  //已经存在动画或者添加关键帧
            if (animationObjectList == null)
                animationObjectList = new ArrayList<AnimationObject>();


            //只修改蒙版的反转和羽化参数
            if (animationObjectList.size() > 1 && maskObject != null && maskObject.getAtTime() == -1) {
                // Mask edit with atTime -1 on a clip with more than one frame: invert and feather
                // are written into every frame that has a mask keyframe, and those keyframes
                // become the mask's list. The call then ends without inserting or moving any
                // keyframe; frames without a mask keyframe are left out of that list.
                ArrayList<MaskObject.KeyFrame> frames = new ArrayList<>();
                for (AnimationObject anim : animationObjectList) {
                    MaskObject.KeyFrame keyFrame = anim.getKeyFrame();
                    if (keyFrame != null) {
                        keyFrame.setInvert(maskObject.isInvert()).setFeather(maskObject.getFeather());
                        frames.add(keyFrame);
                    }
                }
                //重新设置蒙版对象
                MaskObject mediaMask = mediaObject.getMaskObject();
                if (mediaMask != null) {
                    mediaMask.setFrameList(frames);
                    mediaObject.setMaskObject(mediaMask, false);
                }
                return;
            }

            // Interior-only match within MIN_DIFFERENCE, measured from lines[0] instead of an
            // object start.
            AnimationObject foundFrame = null;
            int foundIndex = -1;
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                foundFrame = animationObjectList.get(i);

                float currentPosition = foundFrame.getAtTime();                                                               // 当前点的时间
                // 其它动画时间 - 当前时间 小于 100毫秒内 
                if (Math.abs(mVideoHandlerListener.getCurrentPosition() - Utils.s2ms(currentPosition) - lines[0]) < MIN_DIFFERENCE) {
                    //找到在该时间点的关键帧
                    foundIndex = i;
                    break;
                } else {
                    foundFrame = null;
                }
            }


            float time;                    //相对时间当前时间
            if (foundFrame == null) {    //"当前点" 未找到关键帧
                time = Utils.ms2s(mVideoHandlerListener.getCurrentPosition() - lines[0]);
            } else {
                time = foundFrame.getAtTime();
            }

            // Same [0.01, duration - 0.01] inset as keyframePIP, with the MediaObject's duration
            // in seconds.
            if (time <= 0) {
                time = 0.01f;
            } else if (time >= mediaObject.getDuration()) {
                time = mediaObject.getDuration() - 0.01f;
            }

            AnimationObject animationObject = new AnimationObject(time);

            if (mediaObject.isShowByRectF()) {
                animationObject.setRectPosition(mRectF);
            } else {
                PointF ltPoint = new PointF();
                ltPoint.set(mediaObject.getLt());
                PointF rtPoint = new PointF();
                rtPoint.set(mediaObject.getRt());
                PointF lbPoint = new PointF();
                lbPoint.set(mediaObject.getLb());
                PointF rbPoint = new PointF();
                rbPoint.set(mediaObject.getRb());
                animationObject.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
            }
            animationObject.setRotate(mAngle);

            animationObject.setKeyFrame(maskObject);
            animationObject.setBlurKeyframe(keyframe);

            animationObject.setAlpha(mediaObject.getAlpha());

            if (foundFrame == null) {     //当前帧没有关键帧
                if (animationObjectList.size() > 0 || !add) {
                    animationObjectList.add(animationObject);
                }
            } else {
                if (add) {

                    // Replacement keeps the matched frame's mask unless a real mask keyframe is
                    // given, and keeps its blur unless a real blur keyframe is given; atTime -1
                    // counts as none for both.
                    if (maskObject == null || maskObject.getAtTime() == -1) {   //只刷新其中的部分
                        animationObject.setKeyFrame(foundFrame.getKeyFrame());
                    }

                    if (keyframe == null || keyframe.getAtTime() == -1) {   //只刷新其中的部分
                        animationObject.setBlurKeyframe(foundFrame.getBlurKeyframe());
                    }

                    animationObjectList.set(foundIndex, animationObject);
                } else {
                    //首帧和尾帧不能删除
                    if (foundFrame.getAtTime() <= 0 || foundFrame.getAtTime() >= mediaObject.getDuration()) {
                        return;
                    }

                    animationObjectList.remove(foundIndex);
                }
            }


            if (animationObjectList.size() == 1) {
                AnimationObject startBookend = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    startBookend.setRectPosition(mRectF);
                } else {
                    PointF ltPoint = new PointF();
                    ltPoint.set(mediaObject.getLt());
                    PointF rtPoint = new PointF();
                    rtPoint.set(mediaObject.getRt());
                    PointF lbPoint = new PointF();
                    lbPoint.set(mediaObject.getLb());
                    PointF rbPoint = new PointF();
                    rbPoint.set(mediaObject.getRb());
                    startBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                }
                startBookend.setRotate(mAngle);
                startBookend.setAlpha(mediaObject.getAlpha());


                AnimationObject endBookend = new AnimationObject(Utils.ms2s(lines[1] - lines[0]));
                if (mediaObject.isShowByRectF()) {
                    endBookend.setRectPosition(mRectF);
                } else {
                    PointF ltPoint = new PointF();
                    ltPoint.set(mediaObject.getLt());
                    PointF rtPoint = new PointF();
                    rtPoint.set(mediaObject.getRt());
                    PointF lbPoint = new PointF();
                    lbPoint.set(mediaObject.getLb());
                    PointF rbPoint = new PointF();
                    rbPoint.set(mediaObject.getRb());
                    endBookend.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                }
                endBookend.setRotate(mAngle);
                endBookend.setAlpha(mediaObject.getAlpha());
                animationObjectList.add(startBookend);
                animationObjectList.add(endBookend);
            }

            //重新排序
            if (animationObjectList.size() > 2) {

                Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                    @Override
                    public int compare(AnimationObject lhs, AnimationObject rhs) {
                        if (lhs != null && rhs != null) {
                            return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                        }
                        return 0;
                    }
                });

                if (animationObjectList.size() >= 3) {
                    float ctime = -1;
                    if (foundFrame != null) {
                        ctime = foundFrame.getAtTime();
                    }

                    AnimationObject startAnim = null;

                    if (ctime > 0) {  //说明是中间的某一个关键帧移动
                        startAnim = new AnimationObject(0);

                        AnimationObject anim = animationObjectList.get(1);
                        // A null entry at index 1 ends the call before the list, mask or blur is
                        // stored.
                        if (anim == null) {        //异常
                            return;
                        }

                        if (mediaObject.isShowByRectF()) {
                            startAnim.setRectPosition(anim.getRectPosition());
                        } else {
                            PointF ltPoint = new PointF(1, 0);
                            if (anim.getLt() != null) {
                                ltPoint.set(anim.getLt());
                            }
                            PointF rtPoint = new PointF(1, 0);
                            if (anim.getRt() != null) {
                                rtPoint.set(anim.getRt());
                            }
                            PointF lbPoint = new PointF(0, 1);
                            if (anim.getLb() != null) {
                                lbPoint.set(anim.getLb());
                            }
                            PointF rbPoint = new PointF(1, 1);
                            if (anim.getRb() != null) {
                                rbPoint.set(anim.getRb());
                            }
                            startAnim.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                        }
                        startAnim.setRotate(animationObjectList.get(1).getRotate());
                        // Bookend alpha is the clip's current alpha, not the alpha of the frame
                        // the geometry was copied from.
                        startAnim.setAlpha(mediaObject.getAlpha());

                    }

                    AnimationObject endAnim = null;

                    // ctime is compared with getDuration(), but the rebuilt end is placed at
                    // (lines[1] - lines[0]) seconds, the same time as the initial end bookend.
                    if (ctime < mediaObject.getDuration()) {  //说明是中间的某一个关键帧移动

                        endAnim = new AnimationObject(Utils.ms2s(lines[1] - lines[0]));
                        AnimationObject anim = animationObjectList.get(animationObjectList.size() - 2);

                        if (mediaObject.isShowByRectF()) {
                            endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                        } else {
                            PointF ltPoint = new PointF();
                            if (anim.getLt() != null) {
                                ltPoint.set(anim.getLt());
                            }
                            PointF rtPoint = new PointF(1, 0);
                            if (anim.getRt() != null) {
                                rtPoint.set(anim.getRt());
                            }
                            PointF lbPoint = new PointF(0, 1);
                            if (anim.getLb() != null) {
                                lbPoint.set(anim.getLb());
                            }
                            PointF rbPoint = new PointF(1, 1);
                            if (anim.getRb() != null) {
                                rbPoint.set(anim.getRb());
                            }
                            endAnim.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);
                        }
                        endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                        endAnim.setAlpha(mediaObject.getAlpha());
                    }

                    if (startAnim != null) {
                        animationObjectList.set(0, startAnim);
                    }
                    if (endAnim != null) {
                        animationObjectList.set(animationObjectList.size() - 1, endAnim);
                    }
                }
            } else {
                animationObjectList.clear();
            }


            if (animationObjectList.size() > 2) {  //首尾帧之外还有关键帧
                MaskObject mask = mediaObject.getMaskObject();
                if (mask != null) {
                    ArrayList<MaskObject.KeyFrame> frames = new ArrayList<>();
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        AnimationObject anim = animationObjectList.get(i);
                        MaskObject.KeyFrame maskFrame = anim.getKeyFrame();
                        if (maskFrame == null) {
                            maskFrame = new MaskObject.KeyFrame();
                            maskFrame.setAtTime(anim.getAtTime());


                            maskFrame.setSize(mask.getSize());
                            maskFrame.setAngle(mask.getAngle());
                            maskFrame.setFeather(mask.getFeather());
                            maskFrame.setPointFList(mask.getPointFList());
                            maskFrame.setCenter(mask.getCenter());
                            maskFrame.setCornerRadius(mask.getCornerRadius());
                            maskFrame.setDisf(mask.getDisf());
                            maskFrame.setEdgeColor(mask.getEdgeColor());
                            maskFrame.setEdgeSize(mask.getEdgeSize());
                            maskFrame.setName(mask.getName());
                            maskFrame.setInvert(mask.isInvert());

                        }
                        if (maskObject != null) {
                            maskFrame.setInvert(maskObject.isInvert()).setFeather(maskObject.getFeather());

                        }

                        frames.add(maskFrame);
                    }
                    if (frames.size() != 0) {
                        MaskObject.KeyFrame startFrame = frames.get(0).copy();
                        startFrame.setAtTime(0.0f);
                        frames.add(0, startFrame);//设置第一个关键帧

                        //最后一个关键帧
                        MaskObject.KeyFrame endFrame = frames.get(frames.size() - 1).copy();
                        // The mask end copy sits at the line span, the same time as the keyframe
                        // end bookend; the blur end copy below does the same.
                        endFrame.setAtTime(Utils.ms2s(lines[1] - lines[0]));
                        frames.add(endFrame);
                        //添加进去
                        mask.setFrameList(frames);
                    }
                    mediaObject.setMaskObject(mask, false);
                }


                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    ArrayList<BlurKeyframe> keyframes = new ArrayList<>();
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        BlurKeyframe blurFrame = animationObjectList.get(i).getBlurKeyframe();
                        if (blurFrame != null) {
                            blurFrame.setBlurType(blurConfig.getBlurType());
                            keyframes.add(blurFrame);
                        }
                    }

                    if (keyframes.size() != 0) {
                        BlurKeyframe startFrame = keyframes.get(0).copy();
                        startFrame.setAtTime(0.0f);
                        keyframes.add(0, startFrame);//设置第一个关键帧

                        //最后一个关键帧
                        BlurKeyframe endFrame = keyframes.get(keyframes.size() - 1).copy();
                        endFrame.setAtTime(Utils.ms2s(lines[1] - lines[0]));
                        keyframes.add(endFrame);
                        //添加进去
                        blurConfig.setFrameList(keyframes);
                    }
                    mediaObject.setBlurConfig(blurConfig);
                }

            } else {    //说明没有关键帧
                MaskObject mask = mediaObject.getMaskObject();
                if (mask != null) {
                    mask.setFrameList(null);
                    mediaObject.setMaskObject(mask, false);

                }

                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    blurConfig.setFrameList(null);
                }
            }

            if (animationObjectList.size() > 0) {
                for (AnimationObject animationObject1 : animationObjectList) {
                    if (mediaObject.isShowByRectF()) {
                        if (animationObject1.getRectPosition() == null) {
                            animationObject1.setRectPosition(new RectF(0, 0, 1, 1));
                        }
                    } else {
                        if (animationObject1.getRt() == null) {
                            animationObject1.setShowPointFs(new PointF(0, 0)
                                    , new PointF(1, 0)
                                    , new PointF(0, 1)
                                    , new PointF(1, 1));
                        }
                    }
                }
            }

            // Stored even when empty; the caller runs refresh() afterwards.
            mediaObject.setAnimationList(animationObjectList);
        } else if (maskObject != null) {
            // No keyframes and an update: the mask edit is applied straight to the clip's mask,
            // the same way keyframePIP does it.
            MaskObject mask = mediaObject.getMaskObject();
            if (mask != null) {
                mask.setFeather(maskObject.getFeather()).setEdgeSize(maskObject.getEdgeSize()).setEdgeColor(maskObject.getEdgeColor())
                        .setPointFList(maskObject.getPointFList()).setInvert(maskObject.isInvert());
                if (maskObject.getAtTime() != -1) {
                    mask.setFeather(maskObject.getFeather()).setEdgeSize(maskObject.getEdgeSize())
                            .setEdgeColor(maskObject.getEdgeColor())
                            .setPointFList(maskObject.getPointFList())
                            .setInvert(maskObject.isInvert()).setAngle(maskObject.getAngle())
                            .setCenter(maskObject.getCenter())
                            .setSize(maskObject.getSize())
                            .setCornerRadius(maskObject.getCornerRadius());

                }
                mediaObject.setMaskObject(mask, false);
            }
        }


    }


    /**
     * 声音关键帧
     *
     * @param mSoundInfo
     * @param isKeyFrame
     */

    @Override
    public void addKeyframeMusic(SoundInfo mSoundInfo, boolean isKeyFrame) {
        // Adds, updates or removes a volume point at the playhead. Points hold time in seconds
        // from the sound's start and the sound's current mix factor, with no bookends. An update
        // sets the factor of a point within MIN_DIFFERENCE or appends one; a toggle removes a
        // matching point or appends one. An empty list is started only by a toggle, with a single
        // point.
        int currentPosition = mVideoHandlerListener.getCurrentPosition();
        //判断"当前时间"是否在音乐中间
        if (mSoundInfo != null && mSoundInfo.getStart() <= currentPosition && mSoundInfo.getEnd() >= currentPosition) {
        } else {
            return;
        }

        //相对的时间
        int curPosInAudiofile = currentPosition - mSoundInfo.getStart();
        // Offset in milliseconds, clamped to [0, s2ms(getDuration())], which makes getDuration()
        // seconds here. Example: start 1000 and playhead 2500 give 1500.
        if (curPosInAudiofile <= 0) {
            curPosInAudiofile = 0;
        } else if (curPosInAudiofile >= Utils.s2ms(mSoundInfo.getDuration())) {
            curPosInAudiofile = Utils.s2ms(mSoundInfo.getDuration());
        }

        //get the sound info's sound mix point list
        List<Music.MixFactorPoint> mixFactorPoints = mSoundInfo.getMixFactorPoints();
        // foundIndex counts misses and ends as the matching point's index; it is read only when a
        // point matched.
        int foundIndex = 0;

        if (mixFactorPoints != null && mixFactorPoints.size() > 0) {

            Music.MixFactorPoint foundPoint = null;         //没有 foundPoint, 添加创建  //有 foundPoint, 删除
            for (Music.MixFactorPoint mkPoint : mixFactorPoints) {
                // Every point is scanned because volume lists have no bookends, and the first
                // within MIN_DIFFERENCE wins. Example: points at 1.0 s and 1.05 s with offset 1040
                // match the 1.0 s point, since |1000 - 1040| = 40.
                if (Math.abs(Utils.s2ms(mkPoint.time) - curPosInAudiofile) < MIN_DIFFERENCE) {
                    foundPoint = mkPoint;
                    break;
                }
                foundIndex++;
            }


            if (isKeyFrame) {

                if (foundPoint != null) {
                    //current position has point
                    int index = foundIndex;
                    float time = foundPoint.time;        //记录原来时间
                    // The replacement keeps the matched time, so an update changes only the
                    // factor, never the position.
                    Music.MixFactorPoint nextMkPoint = new Music.MixFactorPoint(time,
                            mSoundInfo.getMixFactor());      //修改音量,
                    mixFactorPoints.set(index, nextMkPoint);
                } else {
                    Music.MixFactorPoint mkPoint = new Music.MixFactorPoint(Utils.ms2s(curPosInAudiofile),
                            mSoundInfo.getMixFactor());     //添加创建
                    mixFactorPoints.add(mkPoint);
                }
            } else {
                if (foundPoint != null) {
                    mixFactorPoints.remove(foundPoint);

                } else {
                    Music.MixFactorPoint mkPoint = new Music.MixFactorPoint(Utils.ms2s(curPosInAudiofile),
                            mSoundInfo.getMixFactor());     //添加创建
                    mixFactorPoints.add(mkPoint);
                }

            }

        } else {
            // An update on a sound without points leaves the list as it was, null or empty, and
            // that value is stored back.
            if (!isKeyFrame) {
                mixFactorPoints = new ArrayList<>();
                Music.MixFactorPoint mkPoint = new Music.MixFactorPoint(Utils.ms2s(curPosInAudiofile),
                        mSoundInfo.getMixFactor());
                mixFactorPoints.add(mkPoint);
            }

        }


        // re-sort the sound's mix point
        if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
            // Float.compare sorts ascending by time, the order freshSound's early break relies on.
            Collections.sort(mixFactorPoints, new Comparator<Music.MixFactorPoint>() {
                @Override
                public int compare(Music.MixFactorPoint lhs, Music.MixFactorPoint rhs) {

                    if (lhs != null && rhs != null) {
                        return Float.compare(lhs.time, rhs.time);
                    }
                    return 0;
                }
            });
        }

        mSoundInfo.setMixFactorPoints(mixFactorPoints);
    }

    @Override
    public void addKeyframeMusic(Music music, boolean isKeyFrame) {
        // Same volume-point edit for a Music track, measured from
        // MiscUtils.s2ms(getTimelineStart()). The offset is clamped only below 0, not to the track
        // length; addKeyframeSticker sets the timeline range before calling this.
        int currentPosition = mVideoHandlerListener.getCurrentPosition();
        //判断"当前时间"是否在音乐中间
        if (music != null && MiscUtils.s2ms(music.getTimelineStart()) <= currentPosition && MiscUtils.s2ms(music.getTimelineEnd()) >= currentPosition) {
        } else {
            return;
        }

        //相对的时间
        int curPosInAudiofile = currentPosition - MiscUtils.s2ms(music.getTimelineStart());
        // A playhead exactly at the timeline start gives 0.
        if (curPosInAudiofile <= 0) {
            curPosInAudiofile = 0;
        }


        //get the sound info's sound mix point list
        List<Music.MixFactorPoint> mixFactorPoints = music.getMixFactorPoints();
        int foundIndex = 0;

        if (mixFactorPoints != null && mixFactorPoints.size() > 0) {

            Music.MixFactorPoint foundPoint = null;         //没有 foundPoint, 添加创建  //有 foundPoint, 删除
            for (Music.MixFactorPoint mkPoint : mixFactorPoints) {
                if (Math.abs(Utils.s2ms(mkPoint.time) - curPosInAudiofile) < MIN_DIFFERENCE) {
                    foundPoint = mkPoint;
                    break;
                }
                foundIndex++;
            }


            if (isKeyFrame) {

                if (foundPoint != null) {
                    //current position has point
                    int index = foundIndex;
                    float time = foundPoint.time;        //记录原来时间
                    Music.MixFactorPoint nextMkPoint = new Music.MixFactorPoint(time,
                            music.getMixFactor());      //修改音量,
                    mixFactorPoints.set(index, nextMkPoint);
                } else {
                    Music.MixFactorPoint mkPoint = new Music.MixFactorPoint(Utils.ms2s(curPosInAudiofile),
                            music.getMixFactor());     //添加创建
                    mixFactorPoints.add(mkPoint);
                }
            } else {
                if (foundPoint != null) {
                    mixFactorPoints.remove(foundPoint);

                } else {
                    Music.MixFactorPoint mkPoint = new Music.MixFactorPoint(Utils.ms2s(curPosInAudiofile),
                            music.getMixFactor());     //添加创建
                    mixFactorPoints.add(mkPoint);
                }

            }

        } else {
            if (!isKeyFrame) {
                mixFactorPoints = new ArrayList<>();
                Music.MixFactorPoint mkPoint = new Music.MixFactorPoint(Utils.ms2s(curPosInAudiofile),
                        music.getMixFactor());
                mixFactorPoints.add(mkPoint);
            }

        }


        // re-sort the sound's mix point
        if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
            Collections.sort(mixFactorPoints, new Comparator<Music.MixFactorPoint>() {
                @Override
                public int compare(Music.MixFactorPoint lhs, Music.MixFactorPoint rhs) {

                    if (lhs != null && rhs != null) {
                        return Float.compare(lhs.time, rhs.time);
                    }
                    return 0;
                }
            });
        }

        music.setMixFactorPoints(mixFactorPoints);
    }

    /**
     * 添加滤镜关键帧,支持多个滤镜
     */
    @Override
    public void addKeyframeFilter(ArrayList<EffectInfo> filterInfo, boolean add) {
        // Edits keyframes of every effect at the playhead, in seconds relative to each effect's
        // start and clamped to [0, end - start]. Matching uses a 0.1 s window and scans every
        // frame, including those at 0 and the end. A new frame records only the filter id and the
        // config's current default value, and effects without a filter config are skipped.
        float currentTime = Utils.ms2s(mVideoHandlerListener.getCurrentPosition());              //当前时间
        for (EffectInfo info : filterInfo) {
            int index = 0;
            float time = currentTime - info.getStartTime();    //关键帧时间点
            if (time <= 0) {
                time = 0;
            } else if (time >= info.getEndTime() - info.getStartTime()) {
                time = info.getEndTime() - info.getStartTime();
            }

            if (info.getFilterConfig() != null) {
                List<VisualFilterConfigKeyFrame> keyFrames = info.getFilterConfig().getKeyFrames();

                VisualFilterConfigKeyFrame id = null;
                if (keyFrames != null && keyFrames.size() > 0) {
                    for (VisualFilterConfigKeyFrame anim : keyFrames) {
                        // Example: frames at 0, 2.0 and 5.0 with time 2.05 match 2.0 at index 1;
                        // time 2.2 matches nothing.
                        if (Math.abs(anim.getAtTime() - time) < 0.1f) {
                            id = anim;
                            break;
                        }
                        index++;
                    }


                    if (add) {
                        // An update at a matched time swaps in a new frame at the playhead's time,
                        // not the old frame's time, carrying the current default value.
                        if (id != null) {                    //当前时间已添加过
                            VisualFilterConfigKeyFrame keyFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig().getId());
                            keyFrame.setAtTime(time);
                            keyFrame.setDefaultValue(info.getFilterConfig().getDefaultValue());//设置默认值
                            keyFrames.set(index, keyFrame);
                        } else {

                            // Without a match an update still appends a frame, as the geometry
                            // paths do when a list already exists.
                            VisualFilterConfigKeyFrame keyFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig().getId());
                            keyFrame.setAtTime(time);
                            keyFrame.setDefaultValue(info.getFilterConfig().getDefaultValue());//设置默认值
                            keyFrames.add(keyFrame);            //添加当前时间点
                        }
                    } else {
                        if (id != null) {
                            keyFrames.remove(id);
                            // Removing the one interior frame of a three-frame list leaves only
                            // the frames at 0 and the end, so any list left with exactly two
                            // entries is emptied.
                            if (keyFrames.size() == 2) {         //添加时,默认会增加一个起始和一个结束
                                keyFrames.clear();
                            }
                        } else {
                            VisualFilterConfigKeyFrame keyFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig().getId());
                            keyFrame.setAtTime(time);
                            keyFrame.setDefaultValue(info.getFilterConfig().getDefaultValue());//设置默认值
                            keyFrames.add(keyFrame);            //添加当前时间点
                        }
                    }
                } else if (!add) {            //还没有关键帧
                    // First toggle on a null or empty list: the new frame plus frames at 0 and end
                    // - start, all with the default value. Example: effect 2–6 s and playhead 3.5
                    // s give 0, 1.5, 4.0 after sorting.
                    if (keyFrames == null) {
                        keyFrames = new ArrayList<VisualFilterConfigKeyFrame>();
                    }
                    VisualFilterConfigKeyFrame newFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig().getId());
                    newFrame.setAtTime(time);
                    newFrame.setDefaultValue(info.getFilterConfig().getDefaultValue());//设置默认值
                    keyFrames.add(newFrame);
                    if (keyFrames.size() == 1) {     //只有一个，添加第一个和最后一个时间点的关键帧
                        VisualFilterConfigKeyFrame startFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig().getId());
                        startFrame.setAtTime(0);
                        startFrame.setDefaultValue(info.getFilterConfig().getDefaultValue());//设置默认值
                        keyFrames.add(startFrame);

                        VisualFilterConfigKeyFrame endFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig().getId());
                        endFrame.setAtTime((info.getEndTime() - info.getStartTime()));
                        endFrame.setDefaultValue(info.getFilterConfig().getDefaultValue());//设置默认值
                        keyFrames.add(endFrame);
                    }
                }

                if (keyFrames != null && keyFrames.size() > 1) {
                    Collections.sort(keyFrames, new Comparator<VisualFilterConfigKeyFrame>() {
                        @Override
                        public int compare(VisualFilterConfigKeyFrame lhs, VisualFilterConfigKeyFrame rhs) {
                            if (lhs != null && rhs != null) {
                                // Compares times in milliseconds after an int cast, so frames less
                                // than 1 ms apart compare as equal.
                                return (int) (lhs.getAtTime() * 1000 - rhs.getAtTime() * 1000);
                            }
                            return 0;
                        }
                    });
                }
                // Written back in every case, even when the list is null or unchanged.
                info.getFilterConfig().setKeyFrames(keyFrames);
            }
        }
    }

    /**
     * 添加涂鸦关键帧
     */

    public void addKeyframeDoodle(DoodleInfo mDoodleInfo, boolean isKeyFrame) {
        // Doodle keyframes work in seconds throughout: timeline start and end, duration and the
        // match window ms2s(MIN_DIFFERENCE) are all seconds. Rotation is stored as getAngle()
        // without negation, frames carry rect and rotation, and bookends sit at 0 and
        // getDuration().
        float currentTime = Utils.ms2s(mVideoHandlerListener.getCurrentPosition());
        //判断"当前时间"是否在涂鸦中间
        if (mDoodleInfo == null || mDoodleInfo.getTimeLineStart() > currentTime || mDoodleInfo.getTimeLineEnd() < currentTime) {
            return;
        }

        mAngle = (int) mDoodleInfo.getAngle();
        // This assigns a copy of the doodle's rect to mRectF.
        mRectF = new RectF(mDoodleInfo.getShowRectF());

        ArrayList<AnimationObject> animationObjectList = mDoodleInfo.getDoodle().getKeyFrameList();
        // An update on a doodle without keyframes returns; only a toggle starts a list.
        if (isKeyFrame && (animationObjectList == null || animationObjectList.size() < 1)) {
            return;
        }

        if (animationObjectList == null)
            animationObjectList = new ArrayList<AnimationObject>();


        AnimationObject foundFrame = null;
        int foundIndex = -1;
        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            foundFrame = animationObjectList.get(i);

            float currentPosition = foundFrame.getAtTime();
            // Example: timeline start 2.0, frame at 1.5 and playhead 3.55 give |3.55 - 1.5 - 2.0|
            // = 0.05, inside the 100 ms window.
            if (Math.abs(currentTime - currentPosition - mDoodleInfo.getTimeLineStart()) < Utils.ms2s(MIN_DIFFERENCE)) {
                foundIndex = i;
                break;
            } else {
                foundFrame = null;
            }
        }


        float time;

        if (foundFrame == null) {    //"当前点" 未找到关键帧
            time = currentTime - mDoodleInfo.getTimeLineStart();
        } else {
            time = foundFrame.getAtTime();
        }

        float duration = mDoodleInfo.getDuration();

        // Same 0.01 inset as the PIP and media paths, so new frames never coincide with the
        // bookends; removal refuses frames at or beyond 0 and duration.
        if (time <= 0) {
            time = 0.01f;
        } else if (time >= duration) {
            time = duration - 0.01f;
        }


        AnimationObject animationObject = new AnimationObject(time);
        animationObject.setRectPosition(mRectF);
        animationObject.setRotate(mAngle);

        if (foundFrame == null) {
            if (animationObjectList.size() > 0 || !isKeyFrame) {
                animationObjectList.add(animationObject);
            }
        } else {
            if (isKeyFrame) {
                animationObjectList.set(foundIndex, animationObject);
            } else {
                if (foundFrame.getAtTime() <= 0 || foundFrame.getAtTime() >= duration) {
                    return;
                }
                animationObjectList.remove(foundIndex);
            }
        }


        if (animationObjectList.size() == 1) {
            AnimationObject startBookend = new AnimationObject(0);
            startBookend.setRectPosition(mRectF);
            startBookend.setRotate(mAngle);

            AnimationObject endBookend = new AnimationObject(duration);
            endBookend.setRectPosition(mRectF);
            endBookend.setRotate(mAngle);
            animationObjectList.add(startBookend);
            animationObjectList.add(endBookend);
        }


        if (animationObjectList.size() > 2) {

            Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                @Override
                public int compare(AnimationObject lhs, AnimationObject rhs) {
                    if (lhs != null && rhs != null) {
                        return lhs.getAtTime() < rhs.getAtTime() ? -1 : 1;
                    }
                    return 0;
                }
            });

            if (animationObjectList.size() >= 3) {
                float ctime = -1;
                if (foundFrame != null) {
                    ctime = foundFrame.getAtTime();
                }

                AnimationObject startAnim = null;

                AnimationObject endAnim = null;

                // Rebuilt bookends copy rect, rotation and scale from the neighbouring interior
                // frame.
                if (ctime > 0) {
                    startAnim = new AnimationObject(0);
                    startAnim.setRectPosition(animationObjectList.get(1).getRectPosition());
                    startAnim.setRotate(animationObjectList.get(1).getRotate());
                    startAnim.setScale(animationObjectList.get(1).getScale());
                }

                if (ctime < duration) {
                    endAnim = new AnimationObject(duration);
                    endAnim.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                    endAnim.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                    endAnim.setScale(animationObjectList.get(animationObjectList.size() - 2).getScale());
                }

                if (startAnim != null) {
                    animationObjectList.set(0, startAnim);
                }
                if (endAnim != null) {
                    animationObjectList.set(animationObjectList.size() - 1, endAnim);
                }
            }


            //相邻关键帧角度差保持在180度以内
            int angle = 0;
            for (int i = 0; i < animationObjectList.size(); i++) {
                int tmpangle = animationObjectList.get(i).getRotate();
                if (tmpangle - angle > 180) {
                    tmpangle -= 360;
                    animationObjectList.get(i).setRotate(tmpangle);
                } else if (tmpangle - angle < -180) {
                    tmpangle += 360;
                    animationObjectList.get(i).setRotate(tmpangle);
                }
                angle = tmpangle;
            }

        } else {
            animationObjectList.clear();
        }

        // Stored even when empty, which sends setDoodleProgress to the static rect.
        mDoodleInfo.getDoodle().setKeyFrameList(animationObjectList);
    }

    @Override
    public void setPIPProgress(int currentPosition, CollageInfo mCollageInfo, EditDragMediaView mEditDragView) {
        // Moves the PIP edit box with playback. Between the two keyframes around the playhead it
        // interpolates rotation, geometry and blur, shows the result in pixels, and writes the
        // normalized geometry and integer angle back to the clip. Without an animation group it
        // shows the clip's static rect or points; with a group holding fewer than two frames
        // nothing changes. A hidden clip hides the view.
        if (mVideoHandlerListener == null || mCollageInfo == null || mEditDragView == null)
            return;
        //判断"当前时间"是否当前这段视频中间
        if (currentPosition < mCollageInfo.getStart() || currentPosition > mCollageInfo.getEnd())
            return;

        //设置"画中画" 是否可见
        if (!mCollageInfo.isVisible()) {
            mEditDragView.setVisibility(View.GONE);
            return;
        }

        List<AnimationObject> animationObjectList = null;
        List<AnimationGroup> animGroupList = mCollageInfo.getMediaObject().getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            AnimationGroup animationGroup = animGroupList.get(0);
            animationObjectList = animationGroup.getAnimationObjectList();


            //显示"编辑框和旋转"位置
            if (animationObjectList != null && animationObjectList.size() > 1) {

                //位置的区间
                AnimationObject before = null;
                AnimationObject end = null;
                // before becomes the last frame whose start + atTime is at or before the playhead,
                // and end the first frame after it. A playhead at or past the last frame leaves
                // end null, and one before the first leaves before null; either way nothing is
                // updated.
                for (int i = 0; i < animationObjectList.size(); i++) {  //获取当前动画区间的的开始关键帧和结束

                    if (Utils.ms2s(currentPosition) < animationObjectList.get(i).getAtTime() + Utils.ms2s(mCollageInfo.getStart())) {      //相对时间
                        end = animationObjectList.get(i);
                        break;
                    } else {
                        before = animationObjectList.get(i);
                        continue;
                    }
                }

                if (before == null || end == null) {
                    return;
                }

                float tstart = before.getAtTime();
                float tend = end.getAtTime();
                // Example: frames at 1.0 and 3.0, clip start 0 and playhead 2500 give (2.5 - 1.0)
                // / 2.0 = 0.75. A zero span gives infinity or NaN in float division, which the
                // next check replaces with 1.
                float percent = (Utils.ms2s(currentPosition - mCollageInfo.getStart()) - tstart) / (tend - tstart);         //获取区间百分比

                // Spans under 100 ms snap to the later frame.
                if (Math.abs(tstart - tend) < Utils.ms2s(MIN_DIFFERENCE)) {
                    percent = 1;                 //考虑误差的因素
                }

                mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());

                float rotate = before.getRotate() + (end.getRotate() - before.getRotate()) * percent;

                if (!mCollageInfo.getMediaObject().isShowByRectF()) {

                    // View points go in Lt, Rt, Rb, Lb order and are stored back as lt, rt, lb,
                    // rb, so pointF3 becomes rb and pointF4 becomes lb.
                    PointF pointF1 = new PointF();
                    PointF pointF2 = new PointF();
                    PointF pointF3 = new PointF();
                    PointF pointF4 = new PointF();

                    PointF beforePoint = before.getLt();
                    PointF endPoint = end.getLt();
                    pointF1.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                            , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);


                    beforePoint = before.getRt();
                    endPoint = end.getRt();
                    pointF2.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                            , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                    beforePoint = before.getRb();
                    endPoint = end.getRb();
                    pointF3.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                            , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                    beforePoint = before.getLb();
                    endPoint = end.getLb();
                    pointF4.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                            , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                    ArrayList<PointF> pointFs = new ArrayList<PointF>();

                    pointFs.add(pointF1);
                    pointFs.add(pointF2);
                    pointFs.add(pointF3);
                    pointFs.add(pointF4);

                    // The view receives the negated angle while the clip stores it positive,
                    // truncated to int.
                    mEditDragView.setData(pointFs, -rotate);
                    mCollageInfo.getMediaObject().setShowAngle((int) rotate);


                    PointF ltPoint = new PointF();
                    ltPoint.set(pointF1.x / mOutputSize.width, pointF1.y / mOutputSize.height);

                    PointF rtPoint = new PointF();
                    rtPoint.set(pointF2.x / mOutputSize.width, pointF2.y / mOutputSize.height);

                    PointF lbPoint = new PointF();
                    lbPoint.set(pointF4.x / mOutputSize.width, pointF4.y / mOutputSize.height);

                    PointF rbPoint = new PointF();
                    rbPoint.set(pointF3.x / mOutputSize.width, pointF3.y / mOutputSize.height);

                    mCollageInfo.getMediaObject().setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);

                } else {


                    RectF rectF = before.getRectPosition();
                    RectF afterPoint = end.getRectPosition();

                    // Each edge interpolates on its own and is scaled to pixels for the view, then
                    // divided back to 0..1 for setShowRectF.
                    RectF tRect = new RectF();
                    tRect.left = (rectF.left + (afterPoint.left - rectF.left) * percent) * mOutputSize.width;
                    tRect.right = (rectF.right + (afterPoint.right - rectF.right) * percent) * mOutputSize.width;
                    tRect.top = (rectF.top + (afterPoint.top - rectF.top) * percent) * mOutputSize.height;
                    tRect.bottom = (rectF.bottom + (afterPoint.bottom - rectF.bottom) * percent) * mOutputSize.height;


                    mEditDragView.setData(tRect, -rotate);
                    mCollageInfo.getMediaObject().setShowAngle((int) rotate);

                    RectF tmpRectF = new RectF(tRect.left / mOutputSize.width, tRect.top / mOutputSize.height, tRect.right / mOutputSize.width, tRect.bottom / mOutputSize.height);

                    mCollageInfo.getMediaObject().setShowRectF(tmpRectF);

                }


                // Blur interpolates only when both frames carry a blur keyframe: intensity, inner
                // radius and centre are linear in percent. A missing blur config is created with
                // the earlier frame's blur type.
                BlurKeyframe beforeBlur = before.getBlurKeyframe();
                BlurKeyframe afterBlur = end.getBlurKeyframe();

                if (beforeBlur != null && afterBlur != null) {
                    float intensity = beforeBlur.getIntensity() + (afterBlur.getIntensity() - beforeBlur.getIntensity()) * percent;
                    float innerRadius = beforeBlur.getInnerRadius() + (afterBlur.getInnerRadius() - beforeBlur.getInnerRadius()) * percent;

                    float centerX = beforeBlur.getCenterPointF().x + (afterBlur.getCenterPointF().x - beforeBlur.getCenterPointF().x) * percent;
                    float centerY = beforeBlur.getCenterPointF().y + (afterBlur.getCenterPointF().y - beforeBlur.getCenterPointF().y) * percent;
                    VisualFilterConfig.BlurConfig blurConfig = mCollageInfo.getMediaObject().getBlurConfig();
                    if (blurConfig == null) {
                        blurConfig = new VisualFilterConfig.BlurConfig(beforeBlur.getBlurType());
                        mCollageInfo.getMediaObject().setBlurConfig(blurConfig);
                    }
                    blurConfig.setInnerRadius(innerRadius).setIntensity(intensity).setCenterPointF(centerX, centerY);

                }
            }
        } else {
            // No animation group: the static geometry is shown. An empty rect is replaced by the
            // unit rect and the clip is refreshed.
            mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());

            MediaObject mediaObject = mCollageInfo.getMediaObject();
            if (mediaObject.isShowByRectF()) {
                RectF rectF = mediaObject.getShowRectF();
                if (rectF.isEmpty()) {
                    rectF = new RectF(0, 0, 1, 1);
                    mCollageInfo.getMediaObject().setShowRectF(rectF);
                    mCollageInfo.getMediaObject().refresh();
                }

                mEditDragView.setData(new RectF(rectF.left * mOutputSize.width, rectF.top * mOutputSize.height, rectF.right * mOutputSize.width, rectF.bottom * mOutputSize.height), -mediaObject.getShowAngle());
            } else {
                ArrayList<PointF> pointFs = new ArrayList<PointF>();
                pointFs.add(new PointF(mediaObject.getLt().x * mOutputSize.width, mediaObject.getLt().y * mOutputSize.height));
                pointFs.add(new PointF(mediaObject.getRt().x * mOutputSize.width, mediaObject.getRt().y * mOutputSize.height));
                pointFs.add(new PointF(mediaObject.getRb().x * mOutputSize.width, mediaObject.getRb().y * mOutputSize.height));
                pointFs.add(new PointF(mediaObject.getLb().x * mOutputSize.width, mediaObject.getLb().y * mOutputSize.height));
                mEditDragView.setData(pointFs, -mediaObject.getShowAngle());
            }

        }

    }

    @Override
    public void setMediaProgress(int currentPosition, MediaObject mediaObject, int lines[], EditDragMediaView mEditDragView) {
        // Main-track version of setPIPProgress, measured from lines[0], with visibility taken from
        // the VideoOb tag. It also returns when an Lt point or a rect is missing, and changes
        // nothing when fewer than two keyframes exist, with no static fallback.
        if (mVideoHandlerListener == null || mediaObject == null || mEditDragView == null)
            return;

        VideoOb ob = (VideoOb) mediaObject.getTag();
        if (ob != null) {
            if (!ob.isVisible()) {
                mEditDragView.setVisibility(View.GONE);
                return;
            }
        }

        List<AnimationObject> animationObjectList = null;
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            AnimationGroup animationGroup = animGroupList.get(0);
            animationObjectList = animationGroup.getAnimationObjectList();
        }

        if (animationObjectList != null && animationObjectList.size() > 1) {

            //不同动画类型
            AnimationObject before = null;
            AnimationObject after = null;
            for (int i = 0; i < animationObjectList.size(); i++) {  //获取当前动画区间的的开始关键帧和结束

                if (Utils.ms2s(currentPosition) < animationObjectList.get(i).getAtTime() + Utils.ms2s(lines[0])) {
                    after = animationObjectList.get(i);
                    break;
                } else {
                    before = animationObjectList.get(i);
                    continue;
                }
            }

            if (before == null || after == null) {
                return;
            }

            float tstart = before.getAtTime();
            float tend = after.getAtTime();
            // Example: lines[0] 4000, frames at 0 and 2.0 and playhead 5000 give (1.0 - 0) / 2.0 =
            // 0.5, halfway between the two frames.
            float percent = (Utils.ms2s(currentPosition - lines[0]) - tstart) / (tend - tstart);

            if (Math.abs(tstart - tend) < Utils.ms2s(MIN_DIFFERENCE)) {
                percent = 1;
            }

            mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());

            // Rotation is interpolated linearly in degrees from the stored frame values, like the
            // geometry.
            float rotate = before.getRotate() + (after.getRotate() - before.getRotate()) * percent;

            if (!mediaObject.isShowByRectF()) {

                PointF pointF1 = new PointF();
                PointF pointF2 = new PointF();
                PointF pointF3 = new PointF();
                PointF pointF4 = new PointF();

                PointF beforePoint = before.getLt();
                PointF endPoint = after.getLt();

                if (beforePoint == null || endPoint == null) {
                    return;
                }

                pointF1.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                        , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                beforePoint = before.getRt();
                endPoint = after.getRt();
                pointF2.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                        , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                beforePoint = before.getRb();
                endPoint = after.getRb();
                pointF3.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                        , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                beforePoint = before.getLb();
                endPoint = after.getLb();
                pointF4.set((beforePoint.x + (endPoint.x - beforePoint.x) * percent) * mOutputSize.width
                        , (beforePoint.y + (endPoint.y - beforePoint.y) * percent) * mOutputSize.height);

                ArrayList<PointF> pointFs = new ArrayList<PointF>();

                pointFs.add(pointF1);
                pointFs.add(pointF2);
                pointFs.add(pointF3);
                pointFs.add(pointF4);

                mEditDragView.setData(pointFs, -rotate);
                mediaObject.setShowAngle((int) rotate);

                PointF ltPoint = new PointF();
                ltPoint.set(pointF1.x / mOutputSize.width, pointF1.y / mOutputSize.height);

                PointF rtPoint = new PointF();
                rtPoint.set(pointF2.x / mOutputSize.width, pointF2.y / mOutputSize.height);

                PointF lbPoint = new PointF();
                lbPoint.set(pointF4.x / mOutputSize.width, pointF4.y / mOutputSize.height);

                PointF rbPoint = new PointF();
                rbPoint.set(pointF3.x / mOutputSize.width, pointF3.y / mOutputSize.height);

                mediaObject.setShowPointFs(ltPoint, rtPoint, lbPoint, rbPoint);

            } else {


                RectF beforeRect = before.getRectPosition();
                RectF afterPoint = after.getRectPosition();
                if (beforeRect == null || afterPoint == null) {
                    return;
                }
                RectF tRect = new RectF();
                tRect.left = (beforeRect.left + (afterPoint.left - beforeRect.left) * percent) * mOutputSize.width;
                tRect.right = (beforeRect.right + (afterPoint.right - beforeRect.right) * percent) * mOutputSize.width;
                tRect.top = (beforeRect.top + (afterPoint.top - beforeRect.top) * percent) * mOutputSize.height;
                tRect.bottom = (beforeRect.bottom + (afterPoint.bottom - beforeRect.bottom) * percent) * mOutputSize.height;


                mEditDragView.setData(tRect, -rotate);
                mediaObject.setShowAngle((int) rotate);

                RectF tmpRectF = new RectF(tRect.left / mOutputSize.width, tRect.top / mOutputSize.height, tRect.right / mOutputSize.width, tRect.bottom / mOutputSize.height);

                mediaObject.setShowRectF(tmpRectF);

            }


            BlurKeyframe beforeBlur = before.getBlurKeyframe();
            BlurKeyframe afterBlur = after.getBlurKeyframe();

            if (beforeBlur != null && afterBlur != null) {
                float intensity = beforeBlur.getIntensity() + (afterBlur.getIntensity() - beforeBlur.getIntensity()) * percent;
                float innerRadius = beforeBlur.getInnerRadius() + (afterBlur.getInnerRadius() - beforeBlur.getInnerRadius()) * percent;

                float centerX = beforeBlur.getCenterPointF().x + (afterBlur.getCenterPointF().x - beforeBlur.getCenterPointF().x) * percent;
                float centerY = beforeBlur.getCenterPointF().y + (afterBlur.getCenterPointF().y - beforeBlur.getCenterPointF().y) * percent;
                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig == null) {
                    blurConfig = new VisualFilterConfig.BlurConfig(beforeBlur.getBlurType());
                    mediaObject.setBlurConfig(blurConfig);
                }
                blurConfig.setInnerRadius(innerRadius).setIntensity(intensity).setCenterPointF(centerX, centerY);

            }

        }

    }

    @Override
    public void setWordProgress(int currentPosition, EditDragView mEditDragView, WordInfo mWordInfo) {

        // Positions the caption's edit box from, in order: its keyframes, its animation segments
        // (the IAnim list built by animText), or its static rect and angle.
        if (mVideoHandlerListener == null || mWordInfo == null || mEditDragView == null)
            return;

        //判断"当前时间"是否当前动态字幕中间
        if (currentPosition < mWordInfo.getStart() || currentPosition > mWordInfo.getEnd())
            return;

        List<AnimationObject> animationObjectList = mWordInfo.getCaptionObject().getAnimationObjectList();
        List<IAnim> animList = mWordInfo.getAnimList();

        mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());
        RectF rectAnim = null;
        float angle = 0;
        // The keyframe path needs at least two frames; a single frame falls through to the
        // animation or static branch.
        if (animationObjectList != null && animationObjectList.size() > 1) {

            AnimationObject nextFrame = null;
            AnimationObject prevFrame = null;
            for (int i = 0; i < animationObjectList.size(); i++) {

                // nextFrame is the first keyframe after the playhead and prevFrame the
                // one before it. Outside the keyframe span no rect is produced and the view is
                // left alone.
                float keyframeTime = animationObjectList.get(i).getAtTime() + Utils.ms2s(mWordInfo.getStart());
                if (Utils.ms2s(currentPosition) < keyframeTime) {
                    nextFrame = animationObjectList.get(i);
                    prevFrame = i > 0 ? animationObjectList.get(i - 1) : null;
                    break;
                }
                prevFrame = animationObjectList.get(i);
            }

            if (nextFrame != null && prevFrame != null) {
                RectF beforeRect = prevFrame.getRectPosition();
                RectF currentRect = nextFrame.getRectPosition();

                // Example: start 1000, frames at 0.5 and 1.5 and playhead 2000 give (1.0 - 0.5) /
                // 1.0 = 0.5.
                float percent = (Utils.ms2s(currentPosition - mWordInfo.getStart()) - prevFrame.getAtTime()) / (nextFrame.getAtTime() - prevFrame.getAtTime());
                rectAnim = new RectF();
                rectAnim.left = (beforeRect.left + (currentRect.left - beforeRect.left) * percent) * mOutputSize.width;
                rectAnim.right = (beforeRect.right + (currentRect.right - beforeRect.right) * percent) * mOutputSize.width;
                rectAnim.top = (beforeRect.top + (currentRect.top - beforeRect.top) * percent) * mOutputSize.height;
                rectAnim.bottom = (beforeRect.bottom + (currentRect.bottom - beforeRect.bottom) * percent) * mOutputSize.height;
                // Frames hold the negated caption angle (keyframeText stores -mAngle), so negating
                // the interpolated value gives the caption's own angle, the same sense as
                // getRotateAngle() in the static branch.
                angle = prevFrame.getRotate() + (nextFrame.getRotate() - prevFrame.getRotate()) * percent;
                angle = -angle;
            }
        } else if (animList != null && animList.size() > 0) {
            for (IAnim anim : animList) {
                // Segments are half-open [lineFrom, lineTo) in timeline milliseconds, and percent
                // is the share of the segment already played. A playhead equal to getEnd() falls
                // outside every segment, so no rect is set.
                if (anim.getLineFrom() <= currentPosition && currentPosition < anim.getLineTo()) {
                    float percent = ((currentPosition - anim.getLineFrom() + 0f) / anim.getDuration());
                    angle = anim.getCurrentAngle(percent);
                    rectAnim = anim.getCurrentRect(percent);
                    break;
                }
            }

        } else {
            RectF mRectF = mWordInfo.getCaptionObject().getShowRectF();
            rectAnim = new RectF(mRectF.left * mOutputSize.width, mRectF.top * mOutputSize.height, mRectF.right * mOutputSize.width, mRectF.bottom * mOutputSize.height);
            angle = mWordInfo.getRotateAngle();
        }

        if (rectAnim != null) {
            mEditDragView.setData(rectAnim, angle);
        }

    }

    @Override
    public void setStickerProgress(int currentPosition, EditDragView mEditDragView, StickerInfo mStickerInfo) {
        // Positions the sticker box from the first lite object's keyframes: it snaps to a frame
        // within 50 ms, otherwise interpolates between neighbours, and otherwise falls back to the
        // sticker's stored rectOriginal and rotateAngle. The chosen pixel rect and angle are
        // written back to the sticker.
        if (mVideoHandlerListener == null || mStickerInfo == null || mEditDragView == null)
            return;

        //判断"当前时间"是否当前静态贴纸中间
        if (currentPosition < mStickerInfo.getStart() || currentPosition > mStickerInfo.getEnd())
            return;

        ArrayList<CaptionLiteObject> captionLiteObjectList = mStickerInfo.getList();

        // Only lite object 0 drives the box; other lite objects' keyframes are not read here.
        if (captionLiteObjectList.size() > 0) {

            List<AnimationObject> animationObjectList = captionLiteObjectList.get(0).getAnimationList();
            if (animationObjectList != null && animationObjectList.size() > 0) {
                mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());
                AnimationObject nextFrame = null;
                AnimationObject prevFrame = null;
                for (int i = 0; i < animationObjectList.size(); i++) {

                    float keyframeTime = animationObjectList.get(i).getAtTime() + Utils.ms2s(mStickerInfo.getStart());
                    //当前帧和关键帧误差50ms内
                    if (Math.abs(Utils.s2ms(keyframeTime) - currentPosition) < 50) {
                        // Snap example: start 1000, frame at 2.0 s and playhead 3040 give |3000 -
                        // 3040| = 40 < 50, so that frame's rect is shown exactly.
                        AnimationObject animationObject = animationObjectList.get(i);
                        RectF rectF = new RectF();

                        // Scales with mOutputSize as set from the container above.
                        rectF.left = animationObject.getRectPosition().left * mOutputSize.width;
                        rectF.right = animationObject.getRectPosition().right * mOutputSize.width;
                        rectF.top = animationObject.getRectPosition().top * mOutputSize.height;
                        rectF.bottom = animationObject.getRectPosition().bottom * mOutputSize.height;
                        // Frames store the lite angle (rotation = -mAngle with mAngle =
                        // -getAngle()), and the view and rotateAngle receive its negation.
                        mEditDragView.setData(rectF, -animationObject.getRotate());
                        mStickerInfo.setRectOriginal(rectF);
                        mStickerInfo.setRotateAngle(-animationObject.getRotate());
                        return;
                    }

                    if (Utils.ms2s(currentPosition) < keyframeTime) {
                        nextFrame = animationObjectList.get(i);
                        prevFrame = i > 0 ? animationObjectList.get(i - 1) : null;
                        break;
                    }
                    prevFrame = animationObjectList.get(i);
                }

                if (nextFrame != null && prevFrame != null) {
                    RectF beforeRect = prevFrame.getRectPosition();
                    RectF currentRect = nextFrame.getRectPosition();

                    // Same interpolation as setWordProgress, measured from the sticker start;
                    // percent 0 is the earlier frame and 1 the later one.
                    float percent = (Utils.ms2s(currentPosition - mStickerInfo.getStart()) - prevFrame.getAtTime()) / (nextFrame.getAtTime() - prevFrame.getAtTime());


                    mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());
                    RectF rectF = new RectF();
                    rectF.left = (beforeRect.left + (currentRect.left - beforeRect.left) * percent) * mOutputSize.width;
                    rectF.right = (beforeRect.right + (currentRect.right - beforeRect.right) * percent) * mOutputSize.width;
                    rectF.top = (beforeRect.top + (currentRect.top - beforeRect.top) * percent) * mOutputSize.height;
                    rectF.bottom = (beforeRect.bottom + (currentRect.bottom - beforeRect.bottom) * percent) * mOutputSize.height;
                    float angle = prevFrame.getRotate() + (nextFrame.getRotate() - prevFrame.getRotate()) * percent;
                    mEditDragView.setData(rectF, -angle);
                    mStickerInfo.setRectOriginal(rectF);
                    mStickerInfo.setRotateAngle(-angle);
                    return;
                }
            }
        }

        // Fallback: the stored pixel rect and angle are shown and set back unchanged.
        mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());
        mEditDragView.setData(mStickerInfo.getRectOriginal(), mStickerInfo.getRotateAngle());
        mStickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());
        mStickerInfo.setRotateAngle(mStickerInfo.getRotateAngle());
    }

    /**
     * 设置文字位置
     *
     * @param editDragView
     * @param wordInfoExt
     */
    @Override
    public void setWordExtProgress(int currentPosition, EditDragView editDragView, WordInfoExt wordInfoExt) {
        // Shows the WordInfoExt box. When the caption is lite and isHideDashed() is false, every
        // caption item's rect and angle goes to the view as an extra area. The key-frame list then
        // snaps within 50 ms or interpolates, and the static rect is shown only when there are no
        // frames. Angles pass unnegated because these frames store getAngle().
        if (mVideoHandlerListener == null || wordInfoExt == null || editDragView == null)
            return;
        //判断"当前时间"是否当前这段视频中间
        if (currentPosition < wordInfoExt.getStart() || currentPosition > wordInfoExt.getEnd())
            return;
        int mOutputW = mVideoHandlerListener.getContainer().getWidth();
        int mOutputH = mVideoHandlerListener.getContainer().getHeight();
        // Any other case turns the extra areas off, including a lite caption whose item list is
        // null.
        if (wordInfoExt.getCaption().isCaptionLite() && !wordInfoExt.isHideDashed()) {
            ArrayList<CaptionItem> itemArrayList = wordInfoExt.getCaption().getCaptionAll();
            if (null != itemArrayList) {
                ArrayList<AreaInfo> areaInfoArrayList = new ArrayList<AreaInfo>();
                for (CaptionItem itemObject : itemArrayList) {
                    areaInfoArrayList.add(new AreaInfo(itemObject.getShowRect(), itemObject.getAngle()));
                }
                editDragView.setOtherAreaList(areaInfoArrayList);
                editDragView.setOtherShow(true);
            } else {
                editDragView.setOtherShow(false);
            }
        } else {
            editDragView.setOtherShow(false);
        }

        //关键帧信息
        List<AnimationObject> mKeyFrameAnimateList = wordInfoExt.getCaption().getKeyFrameAnimateList();
        if (mKeyFrameAnimateList != null && mKeyFrameAnimateList.size() > 0) {
            AnimationObject nextFrame = null;
            AnimationObject prevFrame = null;
            float keyframeTime;
            for (int i = 0; i < mKeyFrameAnimateList.size(); i++) {

                keyframeTime = mKeyFrameAnimateList.get(i).getAtTime() + Utils.ms2s(wordInfoExt.getStart());
                //当前帧和关键帧误差50ms内
                if (Math.abs(Utils.s2ms(keyframeTime) - currentPosition) < 50) {
                    // The snap path scales by mOutputSize as last set; this method sets it only in
                    // the interpolation branch below. Only the view is updated here, not the
                    // caption.
                    AnimationObject animationObject = mKeyFrameAnimateList.get(i);
                    RectF rectF = new RectF();
                    rectF.left = animationObject.getRectPosition().left * mOutputSize.width;
                    rectF.right = animationObject.getRectPosition().right * mOutputSize.width;
                    rectF.top = animationObject.getRectPosition().top * mOutputSize.height;
                    rectF.bottom = animationObject.getRectPosition().bottom * mOutputSize.height;
                    editDragView.setData(rectF, animationObject.getRotate());
                    return;
                }
                if (Utils.ms2s(currentPosition) < keyframeTime) {
                    nextFrame = mKeyFrameAnimateList.get(i);
                    prevFrame = i > 0 ? mKeyFrameAnimateList.get(i - 1) : null;
                    break;
                }
                prevFrame = mKeyFrameAnimateList.get(i);
            }
            if (nextFrame != null && prevFrame != null) {
                RectF beforeRect = prevFrame.getRectPosition();
                RectF currentRect = nextFrame.getRectPosition();

                // Same interpolation as the other caption paths, measured from the caption start.
                float percent = (Utils.ms2s(currentPosition - wordInfoExt.getStart()) - prevFrame.getAtTime()) / (nextFrame.getAtTime() - prevFrame.getAtTime());

                mOutputSize.set(mOutputW, mOutputH);
                RectF rectF = new RectF();
                rectF.left = (beforeRect.left + (currentRect.left - beforeRect.left) * percent) * mOutputSize.width;
                rectF.right = (beforeRect.right + (currentRect.right - beforeRect.right) * percent) * mOutputSize.width;
                rectF.top = (beforeRect.top + (currentRect.top - beforeRect.top) * percent) * mOutputSize.height;
                rectF.bottom = (beforeRect.bottom + (currentRect.bottom - beforeRect.bottom) * percent) * mOutputSize.height;
                float angle = prevFrame.getRotate() + (nextFrame.getRotate() - prevFrame.getRotate()) * percent;
                editDragView.setData(rectF, angle);
                // The interpolated rect is normalized back and stored, and the angle goes to
                // setRotateCaption.
                wordInfoExt.setShowRectF(new RectF(rectF.left / mOutputSize.width, rectF.top / mOutputSize.height, rectF.right / mOutputSize.width, rectF.bottom / mOutputSize.height));
                wordInfoExt.getCaption().setRotateCaption(angle);
            }
            // With frames present the method ends here, even when the playhead lies outside their
            // span and nothing is shown.
            return;
        }
        //无关键帧的时候
        RectF mRectF = wordInfoExt.getShowRectF();
        RectF showRectF = new RectF(mRectF.left * mOutputW, mRectF.top * mOutputH, mRectF.right * mOutputW, mRectF.bottom * mOutputH);
        editDragView.setData(showRectF, wordInfoExt.getAngle());
        // Dividing by the same size stores the rect just read, up to float rounding.
        wordInfoExt.setShowRectF(new RectF(showRectF.left / mOutputW, showRectF.top / mOutputH, showRectF.right / mOutputW, showRectF.bottom / mOutputH));
        wordInfoExt.getCaption().setRotateCaption(wordInfoExt.getAngle());
    }


    public void setWordTemplateProgress(int currentPosition, EditDragView editDragView, WordTemplateInfo wordTemplateInfo) {
        // Template version of setWordExtProgress; the extra areas depend on isCaptionLite() alone.
        if (mVideoHandlerListener == null || wordTemplateInfo == null || editDragView == null)
            return;
        //判断"当前时间"是否当前这段视频中间
        if (currentPosition < wordTemplateInfo.getStart() || currentPosition > wordTemplateInfo.getEnd())
            return;
        int mOutputW = mVideoHandlerListener.getContainer().getWidth();
        int mOutputH = mVideoHandlerListener.getContainer().getHeight();
        if (wordTemplateInfo.getCaption().isCaptionLite()) {
            ArrayList<CaptionItem> itemArrayList = wordTemplateInfo.getCaption().getCaptionAll();
            if (null != itemArrayList) {
                ArrayList<AreaInfo> areaInfoArrayList = new ArrayList<AreaInfo>();
                for (CaptionItem itemObject : itemArrayList) {
                    areaInfoArrayList.add(new AreaInfo(itemObject.getShowRect(), itemObject.getAngle()));
                }
                editDragView.setOtherAreaList(areaInfoArrayList);
                editDragView.setOtherShow(true);
            } else {
                editDragView.setOtherShow(false);
            }
        } else {
            editDragView.setOtherShow(false);
        }

        //关键帧信息
        List<AnimationObject> mKeyFrameAnimateList = wordTemplateInfo.getCaption().getKeyFrameAnimateList();
        if (mKeyFrameAnimateList != null && mKeyFrameAnimateList.size() > 0) {
            AnimationObject nextFrame = null;
            AnimationObject prevFrame = null;
            float keyframeTime;
            for (int i = 0; i < mKeyFrameAnimateList.size(); i++) {

                keyframeTime = mKeyFrameAnimateList.get(i).getAtTime() + Utils.ms2s(wordTemplateInfo.getStart());
                //当前帧和关键帧误差50ms内
                if (Math.abs(Utils.s2ms(keyframeTime) - currentPosition) < 50) {
                    AnimationObject animationObject = mKeyFrameAnimateList.get(i);
                    RectF rectF = new RectF();
                    // As in setWordExtProgress, the snap path scales by mOutputSize as last set,
                    // and only the view is updated.
                    rectF.left = animationObject.getRectPosition().left * mOutputSize.width;
                    rectF.right = animationObject.getRectPosition().right * mOutputSize.width;
                    rectF.top = animationObject.getRectPosition().top * mOutputSize.height;
                    rectF.bottom = animationObject.getRectPosition().bottom * mOutputSize.height;
                    editDragView.setData(rectF, animationObject.getRotate());
                    return;
                }
                if (Utils.ms2s(currentPosition) < keyframeTime) {
                    nextFrame = mKeyFrameAnimateList.get(i);
                    prevFrame = i > 0 ? mKeyFrameAnimateList.get(i - 1) : null;
                    break;
                }
                prevFrame = mKeyFrameAnimateList.get(i);
            }
            if (nextFrame != null && prevFrame != null) {
                RectF beforeRect = prevFrame.getRectPosition();
                RectF currentRect = nextFrame.getRectPosition();

                float percent = (Utils.ms2s(currentPosition - wordTemplateInfo.getStart()) - prevFrame.getAtTime()) / (nextFrame.getAtTime() - prevFrame.getAtTime());

                mOutputSize.set(mOutputW, mOutputH);
                RectF rectF = new RectF();
                rectF.left = (beforeRect.left + (currentRect.left - beforeRect.left) * percent) * mOutputSize.width;
                rectF.right = (beforeRect.right + (currentRect.right - beforeRect.right) * percent) * mOutputSize.width;
                rectF.top = (beforeRect.top + (currentRect.top - beforeRect.top) * percent) * mOutputSize.height;
                rectF.bottom = (beforeRect.bottom + (currentRect.bottom - beforeRect.bottom) * percent) * mOutputSize.height;
                float angle = prevFrame.getRotate() + (nextFrame.getRotate() - prevFrame.getRotate()) * percent;
                editDragView.setData(rectF, angle);
                wordTemplateInfo.setShowRectF(new RectF(rectF.left / mOutputSize.width, rectF.top / mOutputSize.height, rectF.right / mOutputSize.width, rectF.bottom / mOutputSize.height));
                wordTemplateInfo.getCaption().setRotateCaption(angle);
            }
            return;
        }
        //无关键帧的时候
        RectF mRectF = wordTemplateInfo.getShowRectF();
        RectF showRectF = new RectF(mRectF.left * mOutputW, mRectF.top * mOutputH, mRectF.right * mOutputW, mRectF.bottom * mOutputH);
        editDragView.setData(showRectF, wordTemplateInfo.getAngle());
        wordTemplateInfo.setShowRectF(new RectF(showRectF.left / mOutputW, showRectF.top / mOutputH, showRectF.right / mOutputW, showRectF.bottom / mOutputH));
        wordTemplateInfo.getCaption().setRotateCaption(wordTemplateInfo.getAngle());
    }

    public void setDoodleProgress(int currentPosition, EditDragView editDragView, DoodleInfo mDoodleInfo) {
        // Doodle version with times in seconds. The playhead is converted once and the range check
        // uses the timeline start and end in seconds. mOutputSize is set before any branch, so the
        // snap path also scales by the current container. Interpolation writes rect and angle
        // back; the static branch updates only the view.
        float currentTime = Utils.ms2s(currentPosition);
        //判断"当前时间"是否当前这段视频中间
        if (mVideoHandlerListener == null || mDoodleInfo == null || editDragView == null ||
                currentTime < mDoodleInfo.getTimeLineStart() || currentTime > mDoodleInfo.getTimeLineEnd()) {
            return;
        }

        int mOutputW = mVideoHandlerListener.getContainer().getWidth();
        int mOutputH = mVideoHandlerListener.getContainer().getHeight();
        mOutputSize.set(mOutputW, mOutputH);
        //关键帧信息
        List<AnimationObject> mKeyFrameAnimateList = mDoodleInfo.getDoodle().getKeyFrameList();
        if (mKeyFrameAnimateList != null && mKeyFrameAnimateList.size() > 0) {
            AnimationObject nextFrame = null;
            AnimationObject prevFrame = null;
            float keyframeTime;
            for (int i = 0; i < mKeyFrameAnimateList.size(); i++) {

                keyframeTime = mKeyFrameAnimateList.get(i).getAtTime() + mDoodleInfo.getTimeLineStart();
                //当前帧和关键帧误差50ms内
                if (Math.abs(Utils.s2ms(keyframeTime) - currentPosition) < 50) {
                    AnimationObject animationObject = mKeyFrameAnimateList.get(i);
                    RectF rectF = new RectF();
                    rectF.left = animationObject.getRectPosition().left * mOutputSize.width;
                    rectF.right = animationObject.getRectPosition().right * mOutputSize.width;
                    rectF.top = animationObject.getRectPosition().top * mOutputSize.height;
                    rectF.bottom = animationObject.getRectPosition().bottom * mOutputSize.height;
                    editDragView.setData(rectF, animationObject.getRotate());
                    return;
                }
                if (Utils.ms2s(currentPosition) < keyframeTime) {
                    nextFrame = mKeyFrameAnimateList.get(i);
                    prevFrame = i > 0 ? mKeyFrameAnimateList.get(i - 1) : null;
                    break;
                }
                prevFrame = mKeyFrameAnimateList.get(i);
            }
            if (nextFrame != null && prevFrame != null) {
                RectF beforeRect = prevFrame.getRectPosition();
                RectF currentRect = nextFrame.getRectPosition();

                // Example: timeline start 2.0, frames at 0 and 3.0 and playhead 3500 give (3.5 -
                // 2.0 - 0) / 3.0 = 0.5.
                float percent = (Utils.ms2s(currentPosition) - mDoodleInfo.getTimeLineStart() - prevFrame.getAtTime()) / (nextFrame.getAtTime() - prevFrame.getAtTime());

                mOutputSize.set(mOutputW, mOutputH);
                RectF rectF = new RectF();
                rectF.left = (beforeRect.left + (currentRect.left - beforeRect.left) * percent) * mOutputSize.width;
                rectF.right = (beforeRect.right + (currentRect.right - beforeRect.right) * percent) * mOutputSize.width;
                rectF.top = (beforeRect.top + (currentRect.top - beforeRect.top) * percent) * mOutputSize.height;
                rectF.bottom = (beforeRect.bottom + (currentRect.bottom - beforeRect.bottom) * percent) * mOutputSize.height;
                float angle = prevFrame.getRotate() + (nextFrame.getRotate() - prevFrame.getRotate()) * percent;
                editDragView.setData(rectF, angle);
                mDoodleInfo.setShowRectF(new RectF(rectF.left / mOutputSize.width, rectF.top / mOutputSize.height, rectF.right / mOutputSize.width, rectF.bottom / mOutputSize.height));
                mDoodleInfo.setShowAngle(angle);
            }
            return;
        }

        //无关键帧的时候
        RectF mRectF = mDoodleInfo.getShowRectF();
        RectF showRectF = new RectF(mRectF.left * mOutputW, mRectF.top * mOutputH, mRectF.right * mOutputW, mRectF.bottom * mOutputH);
        // The static branch shows getAngle() directly, the same sense doodle frames store.
        editDragView.setData(showRectF, mDoodleInfo.getAngle());
    }


    public void setWatermarkProgress(EditDragView mEditDragView, CollageInfo mWatermarkObject) {
        // Shows a watermark clip's static rect in pixels with its negated angle; no keyframes are
        // read.
        int mOutputW = mVideoHandlerListener.getContainer().getWidth();
        int mOutputH = mVideoHandlerListener.getContainer().getHeight();
        mOutputSize.set(mOutputW, mOutputH);
        RectF mRectF = mWatermarkObject.getMediaObject().getShowRectF();
        RectF showRectF = new RectF(mRectF.left * mOutputSize.width, mRectF.top * mOutputSize.height, mRectF.right * mOutputSize.width, mRectF.bottom * mOutputSize.height);
        mEditDragView.setData(showRectF, -mWatermarkObject.getMediaObject().getShowAngle());
    }

    @Override
    public void setMoInfoProgress(int currentPosition, EditDragView mEditDragView, MOInfo mMOInfo) {
        // MOInfo box: snap within 50 ms, interpolate, or fall back to getShowRectF() at angle 0.
        // Nothing is written back to the object; the frame rotation, always 0 from
        // addKeyframeMoInfo, is negated for the view.
        if (mVideoHandlerListener == null || mMOInfo == null || mEditDragView == null)
            return;

        //判断"当前时间"是否当前这段视频中间
        if (currentPosition < mMOInfo.getStart() || currentPosition > mMOInfo.getEnd())
            return;

        List<AnimationObject> animationObjectList = mMOInfo.getObject().getAnimationList();
        if (animationObjectList != null && animationObjectList.size() > 0) {

            AnimationObject nextFrame = null;
            AnimationObject prevFrame = null;
            float keyframeTime;
            for (int i = 0; i < animationObjectList.size(); i++) {

                keyframeTime = animationObjectList.get(i).getAtTime() + Utils.ms2s(mMOInfo.getStart());
                // The snap path scales by mOutputSize as last set; it is refreshed only on the
                // interpolation and fallback paths.
                if (Math.abs(Utils.s2ms(keyframeTime) - currentPosition) < 50) {
                    AnimationObject animationObject = animationObjectList.get(i);
                    RectF rectF = new RectF();
                    rectF.left = animationObject.getRectPosition().left * mOutputSize.width;
                    rectF.right = animationObject.getRectPosition().right * mOutputSize.width;
                    rectF.top = animationObject.getRectPosition().top * mOutputSize.height;
                    rectF.bottom = animationObject.getRectPosition().bottom * mOutputSize.height;
                    mEditDragView.setData(rectF, -animationObject.getRotate());
                    return;
                }

                if (Utils.ms2s(currentPosition) < keyframeTime) {
                    nextFrame = animationObjectList.get(i);
                    prevFrame = i > 0 ? animationObjectList.get(i - 1) : null;
                    break;
                }
                prevFrame = animationObjectList.get(i);
            }

            if (nextFrame != null && prevFrame != null) {
                RectF beforeRect = prevFrame.getRectPosition();
                RectF currentRect = nextFrame.getRectPosition();

                float percent = (Utils.ms2s(currentPosition - mMOInfo.getStart()) - prevFrame.getAtTime()) / (nextFrame.getAtTime() - prevFrame.getAtTime());

                mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());
                RectF rectF = new RectF();
                rectF.left = (beforeRect.left + (currentRect.left - beforeRect.left) * percent) * mOutputSize.width;
                rectF.right = (beforeRect.right + (currentRect.right - beforeRect.right) * percent) * mOutputSize.width;
                rectF.top = (beforeRect.top + (currentRect.top - beforeRect.top) * percent) * mOutputSize.height;
                rectF.bottom = (beforeRect.bottom + (currentRect.bottom - beforeRect.bottom) * percent) * mOutputSize.height;
                float angle = prevFrame.getRotate() + (nextFrame.getRotate() - prevFrame.getRotate()) * percent;
                mEditDragView.setData(rectF, -angle);
                return;
            }
        }
        // Fallback also covers a playhead outside the keyframe span, since the loop result then
        // lacks one neighbour.
        mOutputSize.set(mVideoHandlerListener.getContainer().getWidth(), mVideoHandlerListener.getContainer().getHeight());
        RectF mRectF = mMOInfo.getShowRectF();
        RectF showRectF = new RectF(mRectF.left * mOutputSize.width, mRectF.top * mOutputSize.height, mRectF.right * mOutputSize.width, mRectF.bottom * mOutputSize.height);
        mEditDragView.setData(showRectF, 0);
    }

    /**
     * Places the view over the mask's caption rect in pixels, hides the extra areas, and applies
     * the mask angle to both the view and the caption; a mask without a caption is ignored.
     */
    public void setMaskObjectProgress(EditDragView mEditDragView, MaskObject maskObject) {
        if (mVideoHandlerListener == null || maskObject == null || mEditDragView == null)
            return;

        CaptionExtObject mCaption = maskObject.getCaption();
        if (mCaption == null) {
            return;
        }

        int mOutputW = mVideoHandlerListener.getContainer().getWidth();
        int mOutputH = mVideoHandlerListener.getContainer().getHeight();
        mEditDragView.setOtherShow(false);

        RectF mRectF = mCaption.getShowRectF();
        RectF showRectF = new RectF(mRectF.left * mOutputW, mRectF.top * mOutputH, mRectF.right * mOutputW, mRectF.bottom * mOutputH);
        mEditDragView.setData(showRectF, maskObject.getAngle());
        mCaption.setRotateCaption(maskObject.getAngle());
    }

    public static void freshFilter(FilterInfo filterInfo) {

    }

}

/*
 * Loads a Lottie JSON animation into an AEFragmentInfo, either asynchronously through a listener
 * or synchronously, and can stretch the animation so each replaceable text layer stays on screen
 * until a requested end time. Every entry point ends in loadImp, which parses the composition,
 * optionally retimes keyframes, sets the composition end frame, then walks layers and nested
 * precomps to collect, per image refId, the progress ranges where that image is visible. Retiming
 * first ranks the replaceable image layers into focus timelines. Then, for each custom text, it
 * shifts every later keyframe of all layers by the needed frame count and updates the remaining
 * timelines as it goes. The static mListAdjustedLayer is shared by all calls and is cleared at the
 * start of each text pass, so a layer name is shifted at most once per pass.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rd.lottie.LottieComposition;
import com.rd.lottie.LottieCompositionFactory;
import com.rd.lottie.LottieImageAsset;
import com.rd.lottie.model.animatable.AnimatablePathValue;
import com.rd.lottie.model.animatable.AnimatableValue;
import com.rd.lottie.model.layer.Layer;
import com.rd.lottie.value.Keyframe;
import com.rd.lottie.value.ScaleXY;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AEFragmentUtils {
    private static final String TAG = "AEFragmentUtils";
    private static final boolean enable_debug = false;

    /**
     * Receives the result of load(InputStream, ...); onEnd calls one of the two methods, and only
     * when a listener was passed.
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo info);

        /**
         * In the shown code errorType is always -9 and errorMsg is "Invalid AE fragment.", whether
         * the parser returned nothing or threw.
         */
        void onLoadFailed(int errorType, String errorMsg);
    }

    /**
     * 加载AE片段资源
     *
     * @param context  app上下文，当sourcePath为 asset:///filepath 或 asset://filepath 时需要
     * @param sourcePath 文件路径
     * @param listener 资源加载完成回调
     * @throws InvalidArgumentException 传参错误
     */
    public static void load(Context context, String sourcePath, AEFragmentListener listener) throws InvalidArgumentException {
        // Any path starting with "asset" is read from the app assets, and everything else is
        // treated as a file path. A missing context raises the unchecked IllegalArgumentException,
        // not the declared InvalidArgumentException.
        if(sourcePath.startsWith("asset")){
            if(null == context) {
                throw new IllegalArgumentException("Asset resource need context.");
            }
            String fname = sourcePath.replaceFirst("asset:///","").replaceFirst("asset://","");
            try {
                // Only a failure to open the asset is thrown from here; parsing happens later on
                // the async path, so its errors arrive through the listener.
                load(context.getAssets().open(fname),listener);
            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.",e);
            }
        }else {
            load(sourcePath,listener);
        }
    }
    /**
     * 加载AE片段资源
     *
     * @param filePath 文件路径
     * @param listener 资源加载完成回调
     * @throws InvalidArgumentException 传参错误
     */
    public static void load(String filePath, AEFragmentListener listener) throws InvalidArgumentException {
        try {
            // The opened stream is handed to the asynchronous loader and is not closed by this
            // method. A missing file raises FileNotFoundException, an IOException, which is
            // wrapped.
            load(new FileInputStream(filePath), listener);
        }catch (IOException ie){
            throw new InvalidArgumentException("AE fragment resource invalid.",ie);
        }
    }

    /**
     * 加载AE片段资源
     *
     * @param istream 资源流
     * @param listener 资源加载完成回调
     * @throws InvalidArgumentException 传参错误
     */
    public static void load(final InputStream istream, final AEFragmentListener listener) throws InvalidArgumentException {

        // A null stream is rejected at once instead of being reported through the listener.
        if (null == istream) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            // The anonymous runnable's fields carry the result from onBackground to onEnd. When
            // parsing fails, aeFragment stays null and errorCode and message describe the failure.
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                AEFragmentInfo aeFragment;
                private int errorCode;
                private String message;

                @Override
                public void onBackground() {
                    try {
                        // The async path never applies custom text timing. It passes no text list
                        // and a time of 0, so the composition keeps its parsed end frame.
                        aeFragment = loadImp(istream,null,0);
                        if (null == aeFragment) {
                            errorCode = -9;
                            message = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        // Parser exceptions are not rethrown; they end as the same -9 failure as a
                        // null composition.
                        e.printStackTrace();
                        errorCode = -9;
                        message = "Invalid AE fragment.";
                    }
                }

                @Override
                public void onEnd() {
                    // With no listener the result is dropped without any report.
                    if (null != listener) {
                        if (null != aeFragment) {
                            listener.onLoadComplete(aeFragment);
                        } else {
                            listener.onLoadFailed(errorCode, message);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while submitting the task reach here; failures inside the
            // task go to the listener.
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    /**
     * 同步加载AE片段资源
     *
     * @param filePath 文件路径
     * @return AE片段资源
     * @throws InvalidArgumentException 传参或资源解析错误
     */
    public static AEFragmentInfo loadSync(String filePath) throws InvalidArgumentException {
        // Same as the three-argument form with no custom text and time 0, which leaves the parsed
        // end frame unchanged.
        return loadSync(filePath,null,0);
    }

    /**
     * 同步加载AE片段资源
     *
     * @param filePath 文件路径
     * @param customTextInfoList 定制文字
     * @param minTime 最小时长
     * @return AE片段资源
     * @throws InvalidArgumentException 传参或资源解析错误
     */
    public static AEFragmentInfo loadSync(String filePath, List<AECustomTextInfo> customTextInfoList, float minTime) throws InvalidArgumentException {
        FileInputStream istream = null;
        try {
            // This overload opens the file itself and closes it in the finally block, unlike
            // loadSync(InputStream, ...), which leaves closing to its caller.
            istream = new FileInputStream(filePath);
            return loadSync(istream,customTextInfoList,minTime);
        } catch (IOException ie) {
            // Only the IOException message is kept; the cause is not attached.
            throw new InvalidArgumentException(ie.getMessage());
        } finally {
            if(istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 同步加载AE片段资源
     *
     * @param istream 流
     * @return AE片段资源
     * @throws InvalidArgumentException 传参或资源解析错误
     */
    public static AEFragmentInfo loadSync(InputStream istream) throws InvalidArgumentException {
        return loadSync(istream,null,0);
    }

    /**
     * 同步加载AE片段资源
     *
     * @param istream 流
     * @param customTextInfoList 定制文字
     * @param minTime 最小时长
     * @return AE片段资源
     * @throws InvalidArgumentException 传参或资源解析错误
     */
    public static AEFragmentInfo loadSync(InputStream istream, List<AECustomTextInfo> customTextInfoList, float minTime) throws InvalidArgumentException {
        if (null == istream) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            // minTime arrives as loadImp's maxTime parameter. It is a floor on the end time, in
            // the same unit as getEndTime, which loadImp multiplies by the frame rate. It is
            // raised to the latest custom text end time and becomes the composition end frame when
            // positive.
            AEFragmentInfo aeFragment = loadImp(istream,customTextInfoList,minTime);
            if (null == aeFragment) {
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
            return aeFragment;

        } catch (Exception e) {
            // Any exception from parsing or retiming is printed and reported as
            // InvalidArgumentException with no cause attached. This includes the
            // NoSuchElementException from calculateLayerFocusStartFrame.
            e.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }

    }

    /**
     * Returns null only when the parse yields no composition; otherwise it builds the fragment
     * from the composition as modified here. It does not close istream.
     */
    private static AEFragmentInfo loadImp(InputStream istream,List<AECustomTextInfo> customTextInfoList,float maxTime) {
        AEFragmentInfoImpl aeFragment = null;
        // A null value from the parse result leaves aeFragment null, which callers turn into a
        // load failure.
        final LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(istream, null).getValue();
        if(composition!=null) {
            aeFragment =  new AEFragmentInfoImpl(composition);
            List<LayerInfoImpl> layerInfos = new ArrayList<>();

            if(customTextInfoList!=null&&customTextInfoList.size()>0){
                // Gives one focus timeline per distinct replaceable text layer, in visible-start
                // order. Only the first min(texts, timelines) texts are applied, so extra entries
                // on either side are ignored.
                List<AETextFocusTimeLine> timeLineList = getLayerFocusStartFrame(composition);
                int textLayerCount = customTextInfoList.size()< timeLineList.size()?customTextInfoList.size():timeLineList.size();
                for (int j = 0; j < textLayerCount; j++) {
                    // The shared list is reset for each text so every layer can be shifted once
                    // per text; adjustTimeline depends on it being non-null.
                    if(mListAdjustedLayer==null) mListAdjustedLayer = new ArrayList<>();
                    mListAdjustedLayer.clear();
                    AECustomTextInfo info = customTextInfoList.get(j);
                    AETextFocusTimeLine timeLine = timeLineList.get(j);
                    // extendFrame is how far this text's timeline end must move to reach the
                    // requested end time. Example: frame rate 25 and getEndTime() 4 give frame
                    // 100; with a timeline end of 70, extendFrame is 100 - 70 + 1 = 31. It can be
                    // negative, which shortens the span.
                    float extendFrame = composition.getFrameRate()*(info.getEndTime()) - timeLine.getEndFrame() + 1;
                    float startFrame = timeLine.getStartFrame();
                    List<Layer> layers = composition.getLayers();
                    for (Layer layer:layers) {
                        // Every keyframe boundary strictly after startFrame moves by extendFrame
                        // across all top-level layers and nested precomps, so later content slides
                        // to follow the stretched text.
                        adjustTimeline(layer,startFrame,extendFrame);
                    }
                    // The timelines are shifted with the same strict-greater rule so later texts
                    // measure their extension against the new positions. The current timeline's
                    // start equals startFrame and stays put, while its end moves.
                    for (AETextFocusTimeLine timeLineOther:timeLineList){
                        if(timeLineOther.getStartFrame()>startFrame){
                            timeLineOther.setStartFrame(timeLineOther.getStartFrame() + extendFrame);
                        }
                        if(timeLineOther.getEndFrame()>startFrame){
                            timeLineOther.setEndFrame(timeLineOther.getEndFrame() + extendFrame);
                        }
                    }
                    // Raises the end-time floor to this text's end so the composition is long
                    // enough to show it.
                    maxTime = Math.max(maxTime, info.getEndTime());
                }
            }

            // compute progress
            float startProgress = 0;
            // Start progress is the composition's start frame as a fraction of its duration in
            // frames. For example, start 30 of 300 frames gives 0.1; it is passed on negated, so
            // layer progress is measured from the start frame.
            if(composition.getStartFrame() > 0) {
                startProgress = composition.getStartFrame() / composition.getDurationFrames();
            }

            // Negative times count as 0, and only a positive result replaces the end frame, so
            // with no texts and time 0 the parsed end frame is kept. It is set before the layer
            // walk below, so the progress values read there are taken after the change.
            float endFrame = composition.getFrameRate()*Math.max(maxTime, 0);
            if( endFrame> 0){
                composition.setEndFrame(endFrame);
            }
            for (Layer layer : composition.getLayers()) {
                // Top-level calls pass an end offset of 0, which means no end clipping.
                parseLayerProgress(layer, -startProgress,0, composition.getImages(), layerInfos);
            }


            // The composition's getRdVer() value is passed along with the collected layer list.
            aeFragment.setLayerInfos(layerInfos, composition.getRdVer());
        }
        return aeFragment;
    }

    /**
     * Recursively collects the visible ranges of image layers into layerInfos, merged by refId.
     * startOffsetProgress accumulates the negated composition start plus each enclosing precomp's
     * start progress, and an endOffsetProgress of 0 means no clip. Layer types other than image
     * and precomp are skipped.
     */
    private static void parseLayerProgress(Layer layer, float startOffsetProgress,float endOffsetProgress, Map<String, LottieImageAsset> imageAssetMap, List<LayerInfoImpl> layerInfos) {
        if (layer.getLayerType() == Layer.LayerType.IMAGE) { // image layer need parseTimeLineInfo
            // frameRate here holds the composition's getDuration() divided by 1000f, and that
            // value is stored with each LayerInfoImpl and TimeLineImpl.
            float frameRate = layer.getComposition().getDuration() / 1000f;
            float inTime = layer.getVisibleStartProgress();
            float outTime = layer.getVisibleEndProgress();
            // A positive end offset clips outTime, while 0 leaves it unchanged.
            if(endOffsetProgress > 0) {
                outTime = Math.min(endOffsetProgress, outTime);
            }

            // inTime is clamped to 0..1, but outTime is only capped at 1, so it can stay negative.
            // Example: offset -0.1 with in 0.05 and out 0.5 gives inTime 0 (from -0.05) and
            // outTime 0.4.
            inTime = Math.max(0, Math.min(1, inTime + startOffsetProgress));
            outTime =  Math.min(1, outTime + startOffsetProgress);

            String layerName;
            String refId = layer.getRefId();

            LayerInfoImpl find = null;
            // Image layers that share a refId share one LayerInfoImpl, found by linear search.
            for (LayerInfoImpl layerInfo : layerInfos) {
                if (layerInfo.getRefId().equals(refId)) {
                    find = layerInfo;
                    break;
                }
            }
            if (null == find) {
                layerName = layer.getName();
                refId = layer.getRefId();
                find = new LayerInfoImpl(layerName, refId, frameRate);
                // A new entry starts with this range. When the image asset is known, it also gets
                // a show rect of the asset's size at origin 0,0.
                find.addTimeLine(new LayerInfoImpl.TimeLineImpl(inTime, outTime, frameRate));
                LottieImageAsset asset = imageAssetMap.get(layer.getRefId());
                if (null != asset) {
                    find.setShowRectF(new RectF(0f, 0f, asset.getWidth(), asset.getHeight()));
                }
                layerInfos.add(find);
            } else {
                boolean existList = false;
                // An existing entry gains the range only if no stored range has exactly equal
                // float start and end, so repeated placements of one image at the same time are
                // kept once.
                for (AEFragmentInfo.TimeLine timeLine : find.getTimeLine()) {
                    if ((((LayerInfoImpl.TimeLineImpl) timeLine).getStartProgress() == inTime) && (((LayerInfoImpl.TimeLineImpl) timeLine).getEndProgress() == outTime)) {
                        existList = true;
                        break;
                    }
                }
                if (!existList) {
                    find.addTimeLine(new LayerInfoImpl.TimeLineImpl(inTime, outTime, frameRate));
                }
            }


        } else if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            // Children inherit the parent's offset plus this precomp's start progress, for example
            // -0.1 + 0.2 = 0.1.
            float childStartProgress =  startOffsetProgress + layer.getStartProgress();
            // An end offset of 0 stays 0 for children, so clipping applies only below a caller
            // that passed a positive value.
            float childEndProgress = endOffsetProgress;
            if(childEndProgress > 0 ) {
                childEndProgress = Math.min(layer.getVisibleEndProgress(), endOffsetProgress);
            }
            // Child layers are looked up by the precomp's refId; a null result means no children
            // are walked.
            List<Layer> precompLayer = layer.getComposition().getPrecomps(layer.getRefId());
            if (null != precompLayer) {
                for (Layer layerChild : precompLayer) {
                    parseLayerProgress(layerChild, childStartProgress, childEndProgress, imageAssetMap, layerInfos);
                }
            }
        }
    }

    /**
     * Layers already retimed in the current text pass, matched by name in adjustTimeline. The list
     * is static, so it is shared by every call of loadImp.
     */
    private static List<Layer> mListAdjustedLayer;
    /**
     * Builds one AETextFocusTimeLine per replaceable text layer, in visible-start order. Each runs
     * from its focus start to the point where the next layer appears; for the last layer it runs
     * to its own visible end.
     */
    private static List<AETextFocusTimeLine> getLayerFocusStartFrame(LottieComposition composition){
        List<AETextFocusTimeLine> timeLineList = new ArrayList<>();

        List<Layer> layerList = new ArrayList<>();
        for (Layer layer:composition.getLayers()){
            layerList.addAll(getReplaceableLayer(layer));
        }

        // remove duplicated layers
        for (int v = 0; v < layerList.size()-1; v++) {
            for (int j = layerList.size()-1; j > v; j--) {
                if(layerList.get(j).getName().equals(layerList.get(v).getName())){
                    layerList.remove(j);
                }
            }
        }

        // Sorts by the start frame of the last in/out keyframe whose start value is 1, defaulting
        // to 0. The difference is cast to int, so layers less than one frame apart compare equal
        // and keep their order in the stable sort; for example, 10.4 and 10.9 give (int) -0.5 = 0.
        Collections.sort(layerList, new Comparator<Layer>() {
            @Override
            public int compare(Layer o1, Layer o2) {
                float start1 = 0;
                float start2 = 0;
                List<? extends Keyframe> inoutKeyframes = o1.getInOutKeyframes();
                for (Keyframe keyframe:inoutKeyframes){
                    if((float)keyframe.startValue == 1){
                        start1 = keyframe.startFrame;
                    }
                }
                List<? extends Keyframe> inoutKeyframes2 = o2.getInOutKeyframes();
                for (Keyframe keyframe:inoutKeyframes2){
                    if((float)keyframe.startValue == 1){
                        start2 = keyframe.startFrame;
                    }
                }
                return (int) (start1 - start2);
            }
        });

        for (int i = 0; i < layerList.size(); i++) {
            Layer layer = layerList.get(i);
            float start = calculateLayerFocusStartFrame(layer);
            float end = 0;
            // The last layer ends where its own visible keyframe ends; every other layer ends
            // where the next layer becomes visible.
            if(i == layerList.size()-1){
                List<? extends Keyframe> inoutKeyframes = layer.getInOutKeyframes();
                for (Keyframe keyframe:inoutKeyframes){
                    if((float)keyframe.startValue == 1){
                        end = keyframe.endFrame;
                    }
                }
            }else{
                List<? extends Keyframe> inoutKeyframes = layerList.get(i+1).getInOutKeyframes();
                for (Keyframe keyframe:inoutKeyframes){
                    if((float)keyframe.startValue == 1){
                        end = keyframe.startFrame;
                    }
                }
            }

            // For the first layer the focus start is its visible start, replacing the
            // animation-based value computed above. That call still runs and can still throw.
            if(i== 0){
                List<? extends Keyframe> inoutKeyframes = layer.getInOutKeyframes();
                for (Keyframe keyframe:inoutKeyframes){
                    if((float)keyframe.startValue == 1){
                        start = keyframe.startFrame;
                    }
                }

            }
            timeLineList.add(new AETextFocusTimeLine(start,end));
        }

        return timeLineList;
    }

    /**
     * Returns image layers whose name contains "ReplaceableText" in any letter case, searching
     * nested precomps depth first; other layers contribute nothing.
     */
    private static List<Layer> getReplaceableLayer(Layer targetlayer) {
        List<Layer> list = new ArrayList<>();
        if(targetlayer.getLayerType() == Layer.LayerType.IMAGE){
            if(targetlayer.getName().toLowerCase().contains("ReplaceableText".toLowerCase())){
                list.add(targetlayer);
            }
        }
        if (targetlayer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> precompLayer = targetlayer.getComposition().getPrecomps(targetlayer.getRefId());
            if (null != precompLayer) {
                for (Layer layer:precompLayer){
                    list.addAll(getReplaceableLayer(layer));
                }
            }
        }
        return list;
    }



    /**
     * Returns the earliest end frame, after the layer's visible start, of any anchor, opacity,
     * scale, rotation or path-based position keyframe. Example: visible start 20, anchor keyframes
     * ending at 15 and 35, and an opacity keyframe ending at 30 give candidates 35 and 30, so the
     * result is 30.
     */
    private static float calculateLayerFocusStartFrame(Layer layer) {
        List<Float> frameList = new ArrayList<>();

        float start = 0;
        // case 1 :以inout为标准
        List<? extends Keyframe> inoutKeyframes = layer.getInOutKeyframes();
        // The visible start is the start frame of the last in/out keyframe whose value is 1, or 0
        // if there is none.
        for (Keyframe inoutKeyframe:inoutKeyframes){
            if((float)inoutKeyframe.startValue == 1){
                start = inoutKeyframe.startFrame;
            }
        }

        // Case 1: 以Anchor为标准
        List<Keyframe<PointF>> anchorList = layer.getTransform().getAnchorPoint().getKeyframes();
        if(anchorList!= null && anchorList.size()>0){
            for (Keyframe f : anchorList) {
                if(f.endFrame>start){
                    frameList.add(f.endFrame);
                }
            }
        }

        // Case 2: 以opacity为标准
        List<Keyframe<Integer>> opacityList = layer.getTransform().getOpacity().getKeyframes();
        if(opacityList!= null && opacityList.size()>0){
            for (Keyframe f : opacityList) {
                if(f.endFrame>start){
                    frameList.add(f.endFrame);
                }
            }
        }

        // Case 3: 以Scale为标准
        List<Keyframe<ScaleXY>> scaleList = layer.getTransform().getScale().getKeyframes();
        if(scaleList!= null && scaleList.size()>0){
            for (Keyframe f : scaleList) {
                if(f.endFrame>start){
                    frameList.add(f.endFrame);
                }
            }
        }

        if (layer.getTransform() !=null && layer.getTransform().getRotation() != null) {
            // Case 4: 以Rotation为标准
            List<Keyframe<Float>> list = layer.getTransform().getRotation().getKeyframes();
            if(list!= null && list.size()>0){
                for (Keyframe f : list) {
                    if(f.endFrame>start){
                        frameList.add(f.endFrame);
                    }
                }
            }
        }

        AnimatableValue<PointF, PointF> position = layer.getTransform().getPosition();
        // Case 5: 以position为标准
        if (position instanceof AnimatablePathValue) {
            List<Keyframe<PointF>> list = ((AnimatablePathValue) position).getKeyframes();
            for (Keyframe f : list) {
                if(f.endFrame>start){
                    frameList.add(f.endFrame);
                }
            }
        }

        // If no keyframe ends after the visible start, the list is empty and Collections.min
        // throws NoSuchElementException, which fails the whole load.
        return Collections.min(frameList);
    }


    /**
     * Shifts one layer's keyframes for one text pass and recurses into precomp children.
     * mListAdjustedLayer must be non-null before the first call.
     */
    private static void adjustTimeline(Layer layer, float startFrame, float extendFrame) {
        boolean exist = false;
        for (Layer l:mListAdjustedLayer) {
            // A layer whose name was already retimed in this pass copies that layer's frames
            // instead of being shifted again, so same-named layers end up with identical timing.
            if (l.getName().equals(layer.getName())) {
                exist = true;
                copyLayerFrame(layer,l);
                break;
            }
        }
        if(exist)
            return;
        mListAdjustedLayer.add(layer);

        List<? extends Keyframe> inoutKeyframes = layer.getInOutKeyframes();
        for (Keyframe inoutKeyframe:inoutKeyframes){
            // Only boundaries strictly after startFrame move, so a keyframe starting exactly at
            // startFrame keeps its start while its end can move. Example: with startFrame 40 and
            // extendFrame 20, a keyframe 30..60 becomes 30..80 and one at 50..70 becomes 70..90.
            if( inoutKeyframe.startFrame>startFrame){
                inoutKeyframe.startFrame = inoutKeyframe.startFrame+extendFrame;
            }
            if( inoutKeyframe.endFrame>startFrame){
                inoutKeyframe.endFrame = inoutKeyframe.endFrame+extendFrame;
            }
        }


        // Case 1: 以Anchor为标准
        List<Keyframe<PointF>> anchorList = layer.getTransform().getAnchorPoint().getKeyframes();
        // Anchor, opacity, scale, rotation and path position keyframes use the same shift rule as
        // the in/out keyframes above.
        for (Keyframe f : anchorList) {
            if( f.startFrame>startFrame){
                f.startFrame = f.startFrame+extendFrame;
            }
            if( f.endFrame>startFrame){
                f.endFrame = f.endFrame+extendFrame;
            }
        }

        // Case 2: 以opacity为标准
        List<Keyframe<Integer>> opacityList = layer.getTransform().getOpacity().getKeyframes();
        for (Keyframe f : opacityList) {
            if( f.startFrame>startFrame){
                f.startFrame = f.startFrame+extendFrame;
            }
            if( f.endFrame>startFrame){
                f.endFrame = f.endFrame+extendFrame;
            }
        }

        if (layer.getTransform().getScale() != null && layer.getTransform().getScale().getKeyframes() != null) {
            // Case 3: 以Scale为标准
            List<Keyframe<ScaleXY>> list = layer.getTransform().getScale().getKeyframes();
                for (Keyframe f : list) {
                    if( f.startFrame>startFrame){
                        f.startFrame = f.startFrame+extendFrame;
                    }
                    if( f.endFrame>startFrame){
                        f.endFrame = f.endFrame+extendFrame;
                    }
                }
        }


        if (layer.getTransform().getRotation() != null && layer.getTransform().getRotation().getKeyframes() != null) {
            // Case 4: 以Rotation为标准
            List<Keyframe<Float>> list = layer.getTransform().getRotation().getKeyframes();
                for (Keyframe f : list) {
                    if( f.startFrame>startFrame){
                        f.startFrame = f.startFrame+extendFrame;
                    }
                    if( f.endFrame>startFrame){
                        f.endFrame = f.endFrame+extendFrame;
                    }
                }
        }

        AnimatableValue<PointF, PointF> position = layer.getTransform().getPosition();
        // Case 5: 以position为标准
        if (position instanceof AnimatablePathValue) {
            List<Keyframe<PointF>> list = ((AnimatablePathValue) position).getKeyframes();
                for (Keyframe f : list) {
                    if( f.startFrame>startFrame){
                        f.startFrame = f.startFrame+extendFrame;
                    }
                    if( f.endFrame>startFrame){
                        f.endFrame = f.endFrame+extendFrame;
                    }
                }
        }

        // Children go through the same name check, so a child whose name was already seen in this
        // pass is copied rather than shifted.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> precompLayer = layer.getComposition().getPrecomps(layer.getRefId());
            if (null != precompLayer) {
                for (Layer layerChild : precompLayer) {
                    adjustTimeline(layerChild,startFrame,extendFrame);
                }
            }
        }
    }

    /**
     * Copies keyframe frames from layerT onto layer by index, up to the shorter of each pair of
     * lists, and recurses into matching precomp children. For in/out keyframes both startFrame and
     * endFrame are copied.
     */
    private static void copyLayerFrame(Layer layer, Layer layerT){
        List<? extends Keyframe> inoutKeyframes = layer.getInOutKeyframes();
        List<? extends Keyframe> inoutKeyframesT = layerT.getInOutKeyframes();
        int count = Math.min(inoutKeyframes.size(),inoutKeyframesT.size());
        for (int i = 0; i < count; i++) {
            inoutKeyframes.get(i).startFrame = inoutKeyframesT.get(i).startFrame;
            inoutKeyframes.get(i).endFrame = inoutKeyframesT.get(i).endFrame;
        }

        List<Keyframe<PointF>> listA = layer.getTransform().getAnchorPoint().getKeyframes();
        List<Keyframe<PointF>> listT = layerT.getTransform().getAnchorPoint().getKeyframes();
        count = Math.min(listA.size(),listT.size());
        for (int i = 0; i < count; i++) {
            listA.get(i).startFrame = listT.get(i).startFrame;
            listA.get(i).endFrame = listT.get(i).endFrame;
        }

        List<Keyframe<Integer>> listO = layer.getTransform().getOpacity().getKeyframes();
        List<Keyframe<Integer>> listOT = layerT.getTransform().getOpacity().getKeyframes();
        count = Math.min(listO.size(),listOT.size());
        for (int i = 0; i < count; i++) {
            listO.get(i).startFrame = listOT.get(i).startFrame;
            listO.get(i).endFrame = listOT.get(i).endFrame;
        }


        List<Keyframe<ScaleXY>> listS = layer.getTransform().getScale().getKeyframes();
        List<Keyframe<ScaleXY>> listST = layerT.getTransform().getScale().getKeyframes();
        count = Math.min(listS.size(),listST.size());
        for (int i = 0; i < count; i++) {
            listS.get(i).startFrame = listST.get(i).startFrame;
            listS.get(i).endFrame = listST.get(i).endFrame;
        }


        // Rotation is copied only when both layers have one, and position only when both are path
        // values.
        if (layer.getTransform().getRotation() != null && layerT.getTransform().getRotation() != null) {
            List<Keyframe<Float>> listR = layer.getTransform().getRotation().getKeyframes();
            List<Keyframe<Float>> listRT = layerT.getTransform().getRotation().getKeyframes();
            count = Math.min(listR.size(),listRT.size());
            for (int i = 0; i < count; i++) {
                listR.get(i).startFrame = listRT.get(i).startFrame;
                listR.get(i).endFrame = listRT.get(i).endFrame;
            }
        }


        AnimatableValue<PointF, PointF> position = layer.getTransform().getPosition();
        AnimatableValue<PointF, PointF> positionT = layerT.getTransform().getPosition();
        // Case 5: 以position为标准
        if (position instanceof AnimatablePathValue && positionT instanceof AnimatablePathValue) {
            count = Math.min(((AnimatablePathValue) position).getKeyframes().size(),((AnimatablePathValue)positionT).getKeyframes().size());
            for (int i = 0; i < count; i++) {
                ((AnimatablePathValue) position).getKeyframes().get(i).startFrame = ((AnimatablePathValue)positionT).getKeyframes().get(i).startFrame;
                ((AnimatablePathValue) position).getKeyframes().get(i).endFrame = ((AnimatablePathValue) positionT).getKeyframes().get(i).endFrame;
            }
        }

        // Precomp children are paired by list index, not by name.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> precompLayer = layer.getComposition().getPrecomps(layer.getRefId());
            List<Layer> precompLayerT = layerT.getComposition().getPrecomps(layerT.getRefId());
            if (precompLayer != null && precompLayerT != null) {
                count = Math.min(precompLayer.size(),precompLayerT.size());
                for (int i = 0; i < count; i++) {
                    copyLayerFrame(precompLayer.get(i), precompLayerT.get(i));
                }
            }
        }
    }
}

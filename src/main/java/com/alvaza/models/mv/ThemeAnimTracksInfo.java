/*
 * Parses a JSON description of an animated track and turns it into MOVE animation effects. parse
 * reads the frame width and height, the begin time and duration in seconds (stored as
 * milliseconds), a type, and a list of key points. Each key point becomes a TrackInfo holding a
 * time, a show rectangle and an optional clip rectangle, all normalized to the frame size.
 * toMediaObjects then pairs consecutive key points into animations, offset by the begin time and
 * capped at the duration. Any JSONException makes parse return null.
 */
package com.alvaza.models.mv;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeAnimTracksInfo {
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_SCROLL = "scroll";

    final int begintime;
    final int duration;

    final int width;
    final int height;
    final String type;

    /**
     * One key point, with times in milliseconds and rectangles in fractions of the frame.
     */
    private static class TrackInfo {
        int timePoint;
        float x;
        float y;
        int cx;   // center x
        int cy;   // center y
        RectF showRectangle;
        float sw; //  scale width
        float sh;
        int fadeIn;
        int fadeOut;
        RectF clipRectangle; // 可见部分的矩形
        static TrackInfo parse(int wMax,int hMax,JSONObject json) throws JSONException {
            TrackInfo info = new TrackInfo();
            info.timePoint   =(int) (1000.0 * json.getDouble("tp"));
            // JSON x and y are the centre of a frame-sized rectangle, so half the frame is
            // subtracted to get its top-left corner.
            info.x           =(float)json.getDouble("x") - wMax / 2.0f;
            info.y           =(float)json.getDouble("y") - hMax / 2.0f;
            info.cx          =json.getInt("cx");
            info.cy          =json.getInt("cy");
            info.sw          =(float)json.getDouble("sw") ;
            // A zero scale is read as 1, meaning no scaling on that axis.
            info.sw          =  (info.sw  == 0.0f)?1.0f:info.sw;
            info.sh          =(float)json.getDouble("sh") ;
            info.sh          =  (info.sh  == 0.0f)?1.0f:info.sh;
            info.showRectangle = new RectF(info.x,info.y,info.x+wMax,info.y+hMax);
            // When both scales exceed 1, the show rectangle stays frame-sized and the clip
            // rectangle is the frame shrunk by 1/sw and 1/sh around (cx, cy). Example: a 100x100
            // frame with sw=sh=2 and cx=cy=50 gives clip (25,25,75,75), normalized to
            // (0.25,0.25,0.75,0.75).
            if(info.sw>1&&info.sh>1) {
                RectF clip = new RectF(0,0,wMax,hMax);
                info.clipRectangle = new RectF(clip);
                // The matrix belongs to the MVUtil instance and keeps its last transform, so it is
                // reset before each use.
                MVUtil.getInstance().matrix .reset();
                MVUtil.getInstance().matrix.setScale(1.0f/info.sw,1.0f/info.sh, info.cx, info.cy);
                MVUtil.getInstance().matrix .mapRect(info.clipRectangle, clip);

                info.clipRectangle.left/=wMax;
                info.clipRectangle.right/=wMax;
                info.clipRectangle.top/=hMax;
                info.clipRectangle.bottom/=hMax;
            }
            else if(!(info.sw==1&&info.sh==1))
            {
                RectF clip=new RectF(info.showRectangle);
                MVUtil.getInstance().matrix.reset();
                MVUtil.getInstance().matrix.setScale(info.sw,info.sh, info.cx, info.cy);
                MVUtil.getInstance().matrix.mapRect(info.showRectangle, clip);
            }

            // Normalization happens after any scaling. Example: x from -50 to 50 on a 100-wide
            // frame becomes -0.5 to 0.5.
            info.showRectangle.left/=wMax;
            info.showRectangle.right/=wMax;
            info.showRectangle.top/=hMax;
            info.showRectangle.bottom/=hMax;
            // Fade in and fade out are given in seconds and stored as milliseconds.
            info.fadeIn      =(int) (1000.0 * json.getDouble("fi"));
            info.fadeOut     =(int) (1000.0 * json.getDouble("fo"));

            return info;
        }
    };

    final List<TrackInfo> trackInfoList;

    /**
     * Returns null when there are no key points.
     */
    public List<MediaObject2> toMediaObjects(ThemeInfo info) {
        if(trackInfoList.size()>0)
        {
            List<MediaObject2> objs=new ArrayList<>();
            int filid=0;
            // The first effect whose filter type equals buildin, ignoring case, supplies the
            // filter id for every animation; otherwise 0 is used.
            for( ThemeEffectInfo tinfo:info.getEffects())
            {
                if(FilterType.FILTER_TYPE_BUILDIN.equalsIgnoreCase(tinfo.getFilterType()))
                {
                    filid=tinfo.getBuildInFilterInt();
                    break;
                }
            }
            int i=0;
            while(i<trackInfoList.size())
            {
                // Each key point is paired with the next one, skipping pairs whose next time is 0
                // or less. Times are capped at duration and then shifted by begintime. Example:
                // begintime 1000, duration 3000 and times 0, 2000, 5000 give animations over
                // 1000..3000 and 3000..4000.
                if(i+1<trackInfoList.size()&&trackInfoList.get(i+1).timePoint>0) {
                    TrackInfo start = trackInfoList.get(i);
                    TrackInfo end = trackInfoList.get(i + 1);
                    AnimationEffects animeff = new AnimationEffects(VisualM.AnimationType.MOVE, begintime + Math.min(start.timePoint,duration), begintime + Math.min(end.timePoint,duration));
                    animeff.setShowRectangle(start.showRectangle,end.showRectangle);
                    animeff.setClipRectangle(start.clipRectangle,end.clipRectangle);
                    animeff.setFilterType(filid);
                    // Fade in comes from the starting key point and fade out from the ending one.
                    animeff.setFadeInOut(start.fadeIn,end.fadeOut);
                    objs.add(animeff);
                }
                i++;
            }
            return objs;
        }
        return null;
    }

    private ThemeAnimTracksInfo(int begin,int duration,int w,int h,String type,List<TrackInfo> tp)
    {
        this.begintime=begin;
        this.duration=duration;
        this.width=w;
        this.height=h;
        // A null or empty type falls back to normal.
        this.type= TextUtils.isEmpty(type) ? TYPE_NORMAL:type;
        this.trackInfoList=tp;
    }

    public  static  ThemeAnimTracksInfo parse(JSONObject json)
    {
        try {
            // A missing tracks, w, h, begintime, duration or type key throws JSONException, which
            // is caught below.
            JSONArray tracks = json.getJSONArray("tracks");
            int w=json.getInt("w");
            int h=json.getInt("h");

            List<TrackInfo> temp=new ArrayList<>();
            for(int i=0;tracks!=null&&i<tracks.length();i++)
            {
                TrackInfo trackinfo= TrackInfo.parse(w, h,tracks.getJSONObject(i));
                if(trackinfo!=null)
                    temp.add(trackinfo);

            }


            // Begin time and duration are converted from seconds to milliseconds, truncated toward
            // zero.
            return new ThemeAnimTracksInfo(
                    (int)(json.getDouble("begintime")*1000),
                    (int)(1000.0 * json.getDouble("duration")),
                    w,
                    h,
                    json.getString("type"),
                    temp
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Describes one MV theme package kept in a local directory, with a name, head and tail durations
 * and a parsed ThemeInfo. The id is derived from the local path, and the icon comes from the
 * theme. The aspect ratio is probed from the first usable effect video and cached. exists() treats
 * the package as present only when the directory holds at least two entries.
 */
package com.alvaza.models.mv;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.util.List;

public class MVInfoImp implements MVInfo{


    private String localPath;
    private String name;
    private ThemeInfo theme;

    private float headDuration = 0;
    private float lastDuration = 0;
    /**
     * -1 marks the aspect ratio as not yet found; getAspectRatio writes here only on success.
     */
    private float mAsp=-1;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int getId() {
        // The String hash of the path serves as the id, so equal paths give equal ids; a null or
        // empty path gives -1.
        return TextUtils.isEmpty(localPath)?-1:localPath.hashCode();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return theme!=null?theme.getIcon():null;
    }

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    @Override
    public float getAspectRatio() {
        // Any value other than -1 is a result cached by an earlier call.
        if(mAsp!=-1)
            return mAsp;
        if(theme!=null) {
            List<ThemeEffectInfo> list = theme.getEffects();
            if (list != null) {
                // Effects are scanned in order. The first one whose file exists, whose media probe
                // returns a positive value and whose filter is mask or screen decides the ratio;
                // all other effects are passed over.
                for (int i = 0; i < list.size(); i++) {
                    ThemeEffectInfo info = list.get(i);
                    String p = info.getPath();
                    if(FileUtils.isExist(p)){
                        VideoConfig config = new VideoConfig();
                        if (BaseVirtual.getMediaInfo(p, config) > 0) {
                            String f = info.getFilter();
                            // A mask video counts only half its width. Example: 1280x720 gives
                            // 640/720, about 0.889, while a screen video of the same size gives
                            // about 1.778.
                            if(TextUtils.equals(Filter.FILTER_MASK,f))
                                return  mAsp=config.getVideoWidth() / 2.0f / config.getVideoHeight();
                            else if (TextUtils.equals(Filter.FILTER_SCREEN,f))
                                return mAsp=(float)config.getVideoWidth() / config.getVideoHeight();
                        }
                    }
                }
            }
        }
        // When no effect qualifies, 1 is returned without caching, so later calls probe the files
        // again.
        return 1;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean exists() {
        // Needs localPath to be set. A plain file, an empty or one-entry directory, or a listing
        // that returns null all give false.
        File temp=new File(localPath);
        if(temp.isDirectory()){
            String[] list=temp.list();
            if(list!=null){
                return list.length>=2;
            }
        }
        return false;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }
}

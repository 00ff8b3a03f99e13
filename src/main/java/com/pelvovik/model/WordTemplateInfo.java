package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.text.TextUtils;

import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字模板: a caption made from a text template (sort, resource and local folder), with the url
 * and icon it was listed with. Everything else is a caption as WordInfoExt keeps it; the template
 * folder stands where a bubble's would.
 */
public class WordTemplateInfo extends WordInfoExt {

    private String mUrl;
    private String mIcon;

    public WordTemplateInfo(String category, String resourceId, String localPath) {
        super();
        setBubble(category, resourceId, localPath);
    }

    protected WordTemplateInfo(Parcel in) {
        super(in);
        mUrl = in.readString();
        mIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUrl);
        dest.writeString(mIcon);
    }

    public static final Creator<WordTemplateInfo> CREATOR = new Creator<WordTemplateInfo>() {
        @Override
        public WordTemplateInfo createFromParcel(Parcel in) {
            return new WordTemplateInfo(in);
        }

        @Override
        public WordTemplateInfo[] newArray(int size) {
            return new WordTemplateInfo[size];
        }
    };

    @Override
    public WordTemplateInfo copy() {
        WordTemplateInfo info = new WordTemplateInfo(getCategory(), getResourceId(), getLocalPath());
        copyTo(info);
        info.mUrl = mUrl;
        info.mIcon = mIcon;
        return info;
    }

    public String getLocalPath() {
        return getBubblePath();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setUrl(String url, String icon) {
        mUrl = url;
        mIcon = icon;
    }

    public void setCv(boolean cv) {
        setCV(cv);
    }

    /**
     * Places the template and fills its labels in order, one text each; labels are added when
     * there are more texts than labels.
     */
    public void setTemplate(RectF showRectF, List<String> contentList) {
        if (showRectF != null && !showRectF.isEmpty()) {
            getCaption().setOriginalRectF(null, showRectF);
        }
        if (contentList == null) {
            return;
        }
        ArrayList<CaptionItem> items = getCaption().getCaptionAll();
        for (int i = 0; i < contentList.size(); i++) {
            if (items == null || i >= items.size()) {
                getCaption().addLabel(new CaptionItem());
                items = getCaption().getCaptionAll();
            }
            String content = contentList.get(i);
            if (!TextUtils.isEmpty(content)) {
                items.get(i).setTextContent(content);
            }
        }
    }
}

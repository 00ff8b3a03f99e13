/*
 * Describes one category tab and travels between components as a Parcelable. writeToParcel and the
 * Parcel constructor share a fixed order of ten string fields. copy gives a separate object whose
 * fields can be changed without touching the source; the fields are immutable strings, so sharing
 * them is enough. Three constructors cover name-only tabs, icon-only tabs and an empty one for the
 * setters.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sort (category tab) of an online resource list: id, names, type and the icons shown checked
 * and unchecked.
 */
public class ISortApi implements Parcelable {
    private String id;
    private String name;
    private String nameEn;
    private String appkey;
    private String type;
    private String icon;
    private String iconChecked;
    private String iconUnchecked;
    private String updatetime;
    private String bgColor;

    /**
     * All ten fields start null.
     */
    public ISortApi() {
    }

    /**
     * Icons and every other field stay null; the tab is known only by id and name.
     */
    public ISortApi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A sort shown by its icons only.
     */
    public ISortApi(String id, String iconChecked, String iconUnchecked) {
        // Name stays null, so getName returns null for tabs built this way.
        this.id = id;
        this.iconChecked = iconChecked;
        this.iconUnchecked = iconUnchecked;
    }

    /**
     * Reads the ten strings in the order writeToParcel writes them. Since every field is a string,
     * a misordered pair would not fail but would swap values, such as the checked and unchecked
     * icons.
     */
    protected ISortApi(Parcel in) {
        id = in.readString();
        name = in.readString();
        nameEn = in.readString();
        appkey = in.readString();
        type = in.readString();
        icon = in.readString();
        iconChecked = in.readString();
        iconUnchecked = in.readString();
        updatetime = in.readString();
        bgColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as such and come back null in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(appkey);
        dest.writeString(type);
        dest.writeString(icon);
        dest.writeString(iconChecked);
        dest.writeString(iconUnchecked);
        dest.writeString(updatetime);
        dest.writeString(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISortApi> CREATOR = new Creator<ISortApi>() {
        @Override
        public ISortApi createFromParcel(Parcel in) {
            return new ISortApi(in);
        }

        @Override
        public ISortApi[] newArray(int size) {
            return new ISortApi[size];
        }
    };

    /**
     * Copies all ten fields by hand. A new field must also be added here, as well as to both
     * parcel methods, or copies and unparceled tabs will lose it.
     */
    public ISortApi copy() {
        ISortApi api = new ISortApi(id, name);
        api.nameEn = nameEn;
        api.appkey = appkey;
        api.type = type;
        api.icon = icon;
        api.iconChecked = iconChecked;
        api.iconUnchecked = iconUnchecked;
        api.updatetime = updatetime;
        api.bgColor = bgColor;
        return api;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public String getIconUnchecked() {
        return iconUnchecked;
    }

    public void setIconUnchecked(String iconUnchecked) {
        this.iconUnchecked = iconUnchecked;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}

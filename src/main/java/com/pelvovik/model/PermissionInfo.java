package com.pelvovik.model;

/**
 * A permission the screen asks for, with the icon, title and memo shown to explain it.
 */
public class PermissionInfo {
    private final int mIcon;
    private final String mPermission;
    private final String mTitle;
    private final String mMemo;

    public PermissionInfo(int icon, String permission, String title, String memo) {
        mIcon = icon;
        mPermission = permission;
        mTitle = title;
        mMemo = memo;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getPermission() {
        return mPermission;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMemo() {
        return mMemo;
    }
}

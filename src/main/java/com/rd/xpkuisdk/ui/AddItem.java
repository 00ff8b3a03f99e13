/*
 * Describes a transition between two images: its type (-1 meaning random), its duration and an
 * order number. applyTransition resolves the type, looks up a TransitionEffect in
 * VideoEditActivity.editorTabs, and builds the Transition from the two images. Only order, type,
 * duration and transition go through the Parcel.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpkuisdk.VideoEditActivity;
import com.rd.xpkuisdk.model.TransitionEffect;

/**
 * 用于表示转场信息
 */
public class AddItem implements Parcelable {
    /**
     * -1 means "pick randomly" when applyTransition runs.
     */
    public int transitionType = -1;// 转场信息
    public int duration = 1000;//转场时长
    /**
     * Carried only through the Parcel and the setter or byte constructor.
     */
    private int order;//转场序号
    /**
     * Stays null until applyTransition finds an effect for the type.
     */
    public Transition transition = null;//转场

    public AddItem() {
        //默认是随机转场
        transitionType = (int) (Math.random() * 11);
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }


    public void applyTransition(int type, ImageObject image1, ImageObject image2, Context context) {
        transitionType = type;
        //指定随机转场
        if (transitionType == -1) {
            // Math.random() returns [0,1), so times 11 and truncated gives 0 to 10; for example,
            // 0.95 gives 10.
            transitionType = (int) (Math.random() * 11);
        }

        //图片为空，取消转场
        if (image1 == null || image2 == null) {
            // Forces type 0 whenever either image is missing.
            transitionType = 0;
        }

        // If no effect is registered for the type, transition keeps its earlier value.
        TransitionEffect tef = VideoEditActivity.editorTabs.get(transitionType);

        if (tef != null) {
            // Type 10 is capped at 1100; for example, a duration of 1500 is built as 1100, while
            // 1000 stays 1000.
            if (transitionType == 10 && duration > 1100) {
                transition = tef.createTransition(image1, image2, 1100, context.getAssets());
            } else {
                transition = tef.createTransition(image1, image2, duration, context.getAssets());
            }
        }

    }



    public void applyCurrentTransition(ImageObject im1, ImageObject im2, Context context) {
        applyTransition(transitionType, im1, im2, context);
    }


    public AddItem(int type, int duration) {
        this.transitionType = type;
        this.duration = duration;
    }

    /**
     * Starts with type 0 rather than a random type.
     */
    public AddItem(byte order) {
        this.order = order;
        this.transitionType = 0;
    }

    public int describeContents() {
        return 0;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    /**
     * Field order must match the Parcel constructor below.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeInt(transitionType);
        dest.writeInt(duration);
        dest.writeParcelable(transition, 0);
    }


    private AddItem(Parcel in) {
        order = in.readInt();
        transitionType = in.readInt();
        duration = in.readInt();
        transition = in.readParcelable(Transition.class.getClassLoader());
    }

    public static final Parcelable.Creator<AddItem> CREATOR = new Parcelable.Creator() {
        public AddItem createFromParcel(Parcel in) {
            return new AddItem(in);
        }

        public AddItem[] newArray(int size) {
            return new AddItem[size];
        }

    };
}

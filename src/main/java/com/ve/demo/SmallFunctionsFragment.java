/*
 * Fragment showing one page of the home function menu, chosen by an id string argument.
 * newInstance stores the id in the arguments, onAttach reads it back into mId and onCreateView
 * picks the layout from it, so the fragment must be created through newInstance. onMenu maps a
 * clicked view id to one method of the OnClickMenu listener set with setOnClickMenu; with no
 * listener set it only logs.
 */
package com.ve.demo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.base.BaseV4Fragment;

public class SmallFunctionsFragment extends BaseV4Fragment {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String ICON = "icon";

    private String mId;

    //item的点击事件
    private OnClickMenu mOnClickMenu;

    /**
     * The id travels in the arguments Bundle, which the fragment keeps when it is rebuilt.
     */
    public static SmallFunctionsFragment newInstance(String id) {
        SmallFunctionsFragment fragment = new SmallFunctionsFragment();
        Bundle args = new Bundle();
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getString(ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "0" picks small_functions_layout and "1" picks small_functions_layout1; any other id
        // inflates nothing here and returns whatever mRoot already holds.
        if (mId.equals("0")) {
            mRoot = inflater.inflate(R.layout.small_functions_layout, container, false);
        } else if (mId.equals("1")) {
            mRoot = inflater.inflate(R.layout.small_functions_layout1, container, false);
        }
        return mRoot;
    }

    /**
     * 首页功能菜单的点击事件
     */
    public void onMenu(int id) {
        // Logs at error level on every call, even when no listener is set.
        Log.e(TAG, "onMenu===>: " + id);
        if (null == mOnClickMenu) {
            return;
        }
        // Ids are compared in order and at most one listener method runs; the collage id calls
        // onPip, and an unmatched id calls nothing.
        if (id == R.id.live_room) {
            mOnClickMenu.onLiveRoom();
        } else if (id == R.id.kadian) {
            mOnClickMenu.onKadian();
        } else if (id == R.id.transition) {
            mOnClickMenu.onTransition();
        } else if (id == R.id.toning) {
            mOnClickMenu.onToning();
        } else if (id == R.id.speed) {
            mOnClickMenu.onSpeed();
        } else if (id == R.id.dubbing) {
            mOnClickMenu.onDubbing();
        } else if (id == R.id.cover) {
            mOnClickMenu.onCover();
        } else if (id == R.id.word) {
            mOnClickMenu.onWord();
        } else if (id == R.id.sticker) {
            mOnClickMenu.onSticker();
        } else if (id == R.id.filter) {
            mOnClickMenu.onFilter();
        } else if (id == R.id.effect) {
            mOnClickMenu.onEffect();
        } else if (id == R.id.collage) {
            mOnClickMenu.onPip();
        } else if (id == R.id.graffiti) {
            mOnClickMenu.onGraffiti();
        } else if (id == R.id.division) {
            mOnClickMenu.onDivision();
        } else if (id == R.id.picture_gif) {
            mOnClickMenu.onPictureGif();
        } else if (id == R.id.video_gif) {
            mOnClickMenu.onVideoGif();
        } else if (id == R.id.watermark_removal) {
            mOnClickMenu.onWatermarkRemoval();
        } else if (id == R.id.watermark) {
            mOnClickMenu.onWatermark();
        } else if (id == R.id.beauty) {
            mOnClickMenu.onBeauty();
        }
    }



    /**
     * Replaces any earlier listener; passing null makes onMenu only log.
     */
    public void setOnClickMenu(OnClickMenu mOnClickMenu) {
        this.mOnClickMenu = mOnClickMenu;
    }

    /**
     * One callback per home-menu feature; the implementer decides what each feature opens.
     */
    public interface OnClickMenu {
        void onLiveRoom();
        void onKadian(); // 卡点
        void onTransition(); // 转场
        void onToning();
        void onSpeed(); // 变速
        void onDubbing(); // 配音
        void onCover(); // 封面
        void onWord(); // 文字
        void onSticker(); // 贴纸
        void onFilter(); // 滤镜
        void onEffect(); // 特效
        void onPip(); // 画中画
        void onGraffiti(); // 涂鸦
        void onDivision();
        void onPictureGif(); // 图片gif
        void onVideoGif(); // 视频gif
        void onWatermarkRemoval(); // 水印去除
        void onWatermark(); // 添加水印
        void onBeauty(); // 美颜
        void onSetUp(); // 设置
    }
}

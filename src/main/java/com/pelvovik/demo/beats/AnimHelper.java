/*
 * Picks a requested number of random animations of one kind (in, out or repeat) and delivers them
 * together to the Context, which must implement OnAnimListener. The constructor starts loading the
 * category list; onSort keeps only the three known categories, tags them with types 1, 2 and 3 and
 * asks for each category's animations, which onData caches by field. getRandom then picks from the
 * cached list, and randomAnim either uses an animation at once or downloads and unzips it first.
 * Every pick ends in exactly one animSuccess call, either real or a "none" placeholder, so the
 * batch is reported once all picks are in, even when some downloads are still running.
 */
package com.pelvovik.demo.beats;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.listener.OnAnimListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimHelper {
    private final SortModelEx mAnimModelEx;
    private final HashMap<Long, AnimInfo> mDownList = new HashMap<>();
    private final ArrayList<ISortApi> mSortApiList = new ArrayList<>();
    private final HashMap<String, List<AnimInfo>> mAnimList = new HashMap<>();

    private int mNumAnim = 0;
    private final ArrayList<AnimInfo> mRandomList = new ArrayList<>();

    private final Context mContext;
    private final OnAnimListener mListener;

    public AnimHelper(final Context context) {
        mContext = context;
        // Throws ClassCastException if the context does not implement OnAnimListener.
        mListener = (OnAnimListener) context;
        UIConfiguration uiConfiguration =
                SdkEntry.getSdkService().getUIConfig();
        mAnimModelEx =
                new SortModelEx(context, uiConfiguration.mResTypeUrl,
                        uiConfiguration.transitionUrl,
                        "animate", new SortModel.SortAndDataCallBack<AnimInfo>() {
                    @Override
                    public void onSort(ArrayList<ISortApi> mSortApiModel) {
                        mSortApiList.clear();
                        for (ISortApi sort : mSortApiModel) {
                            // Categories are matched by their displayed names, renamed and given
                            // the numeric type that getRandom later compares against; any other
                            // category is dropped.
                            if (context.getString(R.string.edit_menu_in).equals(sort.getName())) {
                                sort.setName(context.getString(R.string.edit_menu_anim_in));
                                sort.setType(String.valueOf(1));
                            } else if (context.getString(R.string.edit_menu_out).equals(sort.getName())) {
                                sort.setName(context.getString(R.string.edit_menu_anim_out));
                                sort.setType(String.valueOf(2));
                            } else if (context.getString(R.string.edit_menu_group).equals(sort.getName())) {
                                sort.setName(context.getString(R.string.edit_menu_anim_repeat));
                                sort.setType(String.valueOf(3));
                            } else {
                                continue;
                            }
                            mSortApiList.add(sort);
                        }

                        for (ISortApi sort : mSortApiList) {
                            mAnimModelEx.getNewAnim(sort.getId(), Integer.parseInt(sort.getType()));
                        }
                    }

                    @Override
                    public void onData(List<AnimInfo> mAnimInfo, String field) {
                        // getRandom looks lists up by the sort's type string, so these cached
                        // lists are only found when field carries that same value.
                        mAnimList.put(field, mAnimInfo);
                    }


                    @Override
                    public void onFailed(String errCode) {

                    }
                });
        // Loading is asynchronous; until onSort and onData have run, getRandom finds no list and
        // just closes the loading dialog.
        mAnimModelEx.getApiSort();
    }

    /**
     * A nonzero mNumAnim means a batch is still waiting for results, so a new request is ignored
     * rather than mixed into it.
     */
    public void getRandom(int numAnim, int type) {
        if (mNumAnim > 0) {
            return;
        }

        List<AnimInfo> animList = null;
        for (ISortApi sort : mSortApiList) {
            if (Integer.parseInt(sort.getType()) == type) {
                animList = mAnimList.get(sort.getType());
                break;
            }
        }

        if (null != animList) {
            mNumAnim = numAnim;

            mRandomList.clear();
            // Each call contributes one result, immediately or after a download; e.g. numAnim 3
            // with two downloaded picks reports once the third download finishes or fails.
            for (int i = 0; i < numAnim; i++) {
                randomAnim(animList);
            }
        } else {
            SysAlertDialog.cancelLoadingDialog();
        }
    }

    private void randomAnim(List<AnimInfo> animList) {
        // 随机生成一个整数
        if (animList.size() > 0) {
            // Index is uniform in 0..size-1. An empty list, a null entry, or an undownloaded entry
            // with no network all fall through to the placeholder.
            int imgIndex = (int) (Math.random() * animList.size());
            AnimInfo anim = animList.get(imgIndex);
            if (null != anim) {
                if (anim.isDownloaded()) {
                    animSuccess(anim);
                    return;
                } else {
                    if (CoreUtils.checkNetworkInfo(mContext) != 0) {
                        downLoad(anim);
                        return;
                    }
                }
            }
        }

        animFail();
    }

    /**
     * The placeholder still counts toward mNumAnim so a failed pick cannot leave the batch waiting
     * forever.
     */
    private void animFail() {
        animSuccess(new AnimInfo(mContext.getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
    }

    /**
     * The listener receives this helper's own list, which the next getRandom call clears;
     * resetting mNumAnim unlocks getRandom.
     */
    private void animSuccess(AnimInfo anim) {
        mRandomList.add(anim);
        if (mRandomList.size() >= mNumAnim) {
            mListener.randomAnimList(mRandomList);
            mNumAnim = 0;
        }
    }

    private void downLoad(AnimInfo anim) {
        // The same animation picked twice in one batch while still downloading gets a placeholder
        // for the second pick instead of a second download.
        if (mDownList.containsValue(anim)) {
            // 正在下载中
            animFail();
            return;
        }

        // The hashCode serves as the download id and the map key, so each callback can find its
        // animation again by pid.
        long pid = anim.hashCode();
        mDownList.put(pid, anim);
        String tmpPath =
                PathUtils.getDownloadZip(MD5.getMD5(anim.getName()));
        DownLoadUtils downLoad =
                new DownLoadUtils(mContext, pid, anim.getInternetFile(), tmpPath);
        downLoad.DownFile(new IDownListener() {

            @Override
            public void onProgress(long pid, int progress) {

            }

            @Override
            public void onFailed(long pid, int error) {
                mDownList.remove(pid);
                animFail();
            }

            @Override
            public void Finished(long pid, String path) {
                // 下载完毕
                AnimInfo down = mDownList.remove(pid);
                if (null == down) {
                    animFail();
                } else {
                    downFinished(down, path);
                }
            }

            @Override
            public void Canceled(long pid) {
                mDownList.remove(pid);
                animFail();
            }
        });
    }

    /**
     * Unpacks the archive into the animation's local folder and removes the zip; an IOException
     * turns the pick into a placeholder and leaves it marked as not downloaded.
     */
    private void downFinished(AnimInfo anim, String localPath) {
        try {
            FileUtils
                    .unzip(localPath, anim.getLocalFilePath());
            FileUtils.deleteAll(localPath);
        } catch (IOException e) {
            animFail();
            return;
        }

        anim.setDownloaded(true);

        animSuccess(anim);
    }
}

/*
 * Picks a requested number of random transitions from remotely listed categories and hands them as
 * one list to an OnTransitionListener. Construction starts the loading: the SortModelEx callback
 * stores the category list, requests each category's transitions and files them by category id in
 * mTransitionList. getRandom then draws one transition per slot. A transition already on disk or
 * built in is resolved at once, and a missing one is downloaded (and unzipped when it is an
 * archive) before it is resolved. Any miss is filled with TransitionManager's own random
 * transition. Every slot ends in successTransition, which delivers the list once it holds the
 * requested count.
 */
package com.pelvovik.demo.beats;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.listener.OnTransitionListener;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransitionHelper {
    /**
     * Downloads in flight, keyed by the id passed to DownLoadUtils, which the download callbacks
     * use to find the item again.
     */
    private final HashMap<Long, TransitionInfo> mDownList = new HashMap<>();
    private final ArrayList<ISortApi> mSortApiList = new ArrayList<>();
    /**
     * Transitions per category id, filled by onData; randomTransition reads it, so draws made
     * before data arrives fall back to failTransition.
     */
    private final HashMap<String, List<TransitionInfo>> mTransitionList = new HashMap<>();
    private final SortModelEx mTransitionModelEx;

    private final Context mContext;
    private final OnTransitionListener mListener;

    /**
     * Slots requested by the current getRandom call; nonzero while a batch is still open and reset
     * to 0 when it is delivered.
     */
    private int mNumTransition = 0;
    private final ArrayList<Transition> mRandomList = new ArrayList<>();

    /**
     * The context is cast to OnTransitionListener here, so a context that does not implement it
     * throws ClassCastException; use the two-argument constructor in that case.
     */
    public TransitionHelper(Context contxet) {
        this.mContext = contxet;
        this.mListener = (OnTransitionListener) contxet;

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        mTransitionModelEx = new SortModelEx(contxet, uiConfiguration.mResTypeUrl, uiConfiguration.transitionUrl, "transition", new SortModel.SortAndDataCallBack<TransitionInfo>() {
            @Override
            public void onSort(ArrayList<ISortApi> sortApis) {
                // Clearing before adding makes a repeated category callback replace the list
                // rather than append to it; a null list leaves no categories.
                mSortApiList.clear();
                if (sortApis != null) {
                    mSortApiList.addAll(sortApis);
                }
                for (ISortApi sortApi : mSortApiList) {
                    // One request per category; each result comes back through onData with the
                    // same id.
                    mTransitionModelEx.getTransition(contxet, sortApi.getId());
                }
            }

            @Override
            public void onData(List<TransitionInfo> list, String sortId) {
                mTransitionList.put(sortId, list);
            }

            @Override
            public void onFailed(String error) {

            }
        });
        // Starts the load chain: categories first, then each category's transitions via onSort.
        mTransitionModelEx.getApiSort(uiConfiguration.mMinVerTransition);
    }

    /**
     * Same loading as the one-argument constructor, but the listener is passed in separately
     * instead of being cast from the context.
     */
    public TransitionHelper(Context contxet, OnTransitionListener listener) {
        this.mContext = contxet;
        this.mListener = listener;

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        mTransitionModelEx = new SortModelEx(contxet, uiConfiguration.mResTypeUrl, uiConfiguration.transitionUrl, "transition", new SortModel.SortAndDataCallBack<TransitionInfo>() {
            @Override
            public void onSort(ArrayList<ISortApi> sortApis) {
                mSortApiList.clear();
                if (sortApis != null) {
                    mSortApiList.addAll(sortApis);
                }
                for (ISortApi sortApi : mSortApiList) {
                    mTransitionModelEx.getTransition(contxet, sortApi.getId());
                }
            }

            @Override
            public void onData(List<TransitionInfo> list, String sortId) {
                mTransitionList.put(sortId, list);
            }

            @Override
            public void onFailed(String error) {

            }
        });
        mTransitionModelEx.getApiSort(uiConfiguration.mMinVerTransition);
    }

    /**
     * Ignored while an earlier batch is still collecting, so each open request yields one list.
     * With numTransition 0 or less no slot is drawn and the listener is not called.
     */
    public void getRandom(int numTransition) {
        if (mNumTransition > 0) { //正在下载
            return;
        }
        this.mNumTransition = numTransition;
        // The same list instance is handed to the listener, so clearing it here also empties the
        // list a previous caller received.
        mRandomList.clear();
        for (int i = 0; i < numTransition; i++) {
            // Each call fills exactly one slot, either at once or later when its download ends, so
            // the batch completes only after all n slots are filled.
            randomTransition();
        }
    }

    private void randomTransition() {
        // Both the categories and at least one transition list must be loaded; otherwise the slot
        // gets a fallback transition.
        if (mSortApiList.size() > 0 && mTransitionList.size() > 0) {
            int index_sort = (int) (Math.random() * mSortApiList.size());
            ISortApi sortApi = mSortApiList.get(index_sort);
            List<TransitionInfo> list = mTransitionList.get(sortApi.getId());
            if (list != null && list.size() > 0) {
                int index_transition = (int) (Math.random() * list.size());
                TransitionInfo transitionInfo = list.get(index_transition);
                // Only a local or built-in file can be resolved straight away; if fixTransition
                // reports an error, control falls through to the fallback.
                if (transitionInfo.isExistFile(mContext) || transitionInfo.isBuiltIn()) {
                    Transition transition = TransitionManager.getInstance().fixTransition(mContext, transitionInfo, transitionInfo.getId());
                    if (!transition.isIsError()) {
                        successTransition(transition);
                        return;
                    }
                } else {
                    // With no network the slot falls back instead of waiting.
                    if (CoreUtils.checkNetworkInfo(mContext) != 0) {
                        downLoad(transitionInfo);
                        return;
                    }
                }
            }
        }
        failTransition();
    }

    /**
     * Fills the slot with TransitionManager's own random transition, so a failed draw still counts
     * toward the batch.
     */
    private void failTransition() {
        successTransition(TransitionManager.getInstance().getRandom(mContext));
    }

    private void successTransition(Transition transition) {
        mRandomList.add(transition);
        // Example: getRandom(3) delivers once the third transition arrives, whatever mix of
        // immediate results, downloads and fallbacks produced them.
        if (mRandomList.size() >= mNumTransition) {
            mListener.randomList(mRandomList);
            mNumTransition = 0;
        }
    }

    private void downLoad(final TransitionInfo itemInfo) {
        // An item that is already downloading counts as a miss for this slot, so two slots never
        // wait on one download.
        if (mDownList.containsValue(itemInfo)) {
            failTransition();
        } else {
            // The item's hashCode, widened to long, serves as both the download id and the map
            // key.
            long key = itemInfo.hashCode();
            mDownList.put(key, itemInfo);

            DownLoadUtils load = new DownLoadUtils(mContext, key, itemInfo.getFile(), getTransitionPath(itemInfo));

            load.DownFile(new IDownListener() {
                @Override
                public void Finished(long id, String localUrl) {
                    // Recovers the item through the id the download reports and drops it from the
                    // in-flight map.
                    TransitionInfo transitionInfo = mDownList.remove(id);
                    downFinished(transitionInfo, localUrl);
                }

                @Override
                public void Canceled(long id) {
                    mDownList.remove(id);
                    failTransition();
                }

                @Override
                public void onFailed(long id, int errId) {
                    mDownList.remove(id);
                    failTransition();
                }

                @Override
                public void onProgress(long id, int progress) {

                }
            });
        }
    }

    /**
     * The extension comes from the file name, checked in the order glsl, jpg, then zip for
     * anything else. The base name is the MD5 of the URL, so the same item always maps to the same
     * path. Example: a file name containing "glsl" gives the transition directory plus
     * "/<md5>.glsl".
     */
    private String getTransitionPath(TransitionInfo itemInfo) {
        String TransitionPath;
        String transitionPath;
        if (itemInfo.getFile().toLowerCase().contains("glsl".toLowerCase())) {
            transitionPath = ".glsl";
        } else if (itemInfo.getFile().toLowerCase().contains("jpg".toLowerCase())) {
            transitionPath = ".jpg";
        } else {
            transitionPath = ".zip";
        }
        TransitionPath = PathUtils.getRdTransitionPath() + "/" + MD5.getMD5(itemInfo.getUrl())
                + transitionPath;
        return TransitionPath;
    }

    private void downFinished(TransitionInfo transitionInfo, String localUrl) {
        // Recomputed from the same inputs as in downLoad, so it shows whether the download was
        // saved as a zip.
        String TransitionPath = getTransitionPath(transitionInfo);
        if (TransitionPath.toLowerCase().contains("zip".toLowerCase())) {
            String unzipPath = localUrl;
            try {
                // Extracts into a folder under the transition directory, named after the archive
                // path's hash code.
                String outputDir = PathUtils.getFilePath(PathUtils.getRdTransitionPath(),
                        String.valueOf(localUrl.hashCode()));
                unzipPath = FileUtils.unzip(localUrl, outputDir);
                File[] files = new File(unzipPath).listFiles();
                if (files != null) {
                    // The archive is deleted only after extraction produced a listable folder.
                    FileUtils.deleteAll(localUrl);
                    boolean glsl = false;
                    // The content type is chosen by first match, in this order: a glsl file, a
                    // nested zip, a json file, then a jpg or jfif image.
                    for (File file : files) {
                        if (file.getName().toLowerCase().contains("glsl")) {
                            unzipPath = unzipPath + file.getName();
                            glsl = true;
                            transitionInfo.setGlsl();
                            break;
                        }
                    }
                    if (!glsl) {
                        boolean isZip = false;
                        for (File file : files) {
                            if (file.getName().toLowerCase().contains("zip")) {
                                isZip = true;
                                transitionInfo.setJson();
                                // A nested zip is extracted into the same output folder, and its
                                // result becomes the local path.
                                unzipPath = FileUtils.unzip(PathUtils.getFilePath(file), outputDir);
                                break;
                            }
                        }
                        if (!isZip) {
                            for (File file : files) {
                                if (file.getName().toLowerCase().contains("json")) {
                                    isZip = true;
                                    transitionInfo.setJson();
                                    break;
                                }
                            }
                        }
                        if (!isZip) {
                            for (File file : files) {
                                if (file.getName().toLowerCase().contains("jpg")
                                        || file.getName().toLowerCase().contains("jfif")) {
                                    transitionInfo.setJpg();
                                    unzipPath = unzipPath + file.getName();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // On failure the path stays localUrl or whatever the first unzip returned, and the
                // transition is still resolved below.
                e.printStackTrace();
            }
            localUrl = unzipPath;
        }
        // For non-zip downloads localUrl is still the downloaded file itself.
        transitionInfo.setLocalPath(localUrl);
        //刷新
        Transition transition = TransitionManager.getInstance().fixTransition(mContext, transitionInfo, transitionInfo.getId());
        // Either branch fills the slot, so the batch count still advances when resolution fails.
        if (!transition.isIsError()) {
            successTransition(transition);
        } else {
            failTransition();
        }
    }
}

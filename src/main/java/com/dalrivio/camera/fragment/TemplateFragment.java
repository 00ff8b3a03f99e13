/*
 * Runs the camera's template picker: it fetches template categories through AESortModel and builds
 * one RecorderTempFragment page per category. A horizontal tab strip and the pager are kept in
 * step in both directions. Data for the first category is fetched next, and its first template
 * becomes mCurrentAEInfo. loadInitAETemplate parses a local copy on a worker if one exists, then
 * initAETemp either downloads the template and re-enters itself with the parsed file, or loads it
 * and calls apply. apply drives segmentation, maximum record time, the template button icon and
 * particles through TemplateListener, which should be set before any template is applied.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.ui.ExtViewPager;
import com.dalrivio.camera.utils.AETemplateUtils;
import com.dalrivio.camera.utils.RecorderAETemplateUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TemplateFragment extends BaseFragment {
    private View mRoot;
    public static final int NAME_ALL = 0;
    public static final int NAME_BACK = 1;
    public static final int NAME_SWITCH_CAMERA = 2;
    public static final int NAME_DELAY = 3;
    public static final int NAME_FLASH = 4;
    public static final int NAME_FILTER = 5;
    public static final int NAME_MUSIC = 6;
    public static final int NAME_SETTING = 7;
    public static final int NAME_FULL_SCREEN = 8;
    public static final int NAME_BEAUTIFY = 9;
    public static final int NAME_TEMPLATE = 10;

    /**
     * Source-only marker for int parameters that take the NAME_ constants; it has no members and
     * does not restrict values at compile time by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Name {
    }

    private static final String TAG = "TemplateFragment";
    private DataPageAdapter pageAdapter;
    private FragmentManager mFragmentManager;
    /**
     * True only when a template came in through the arguments; initAETemp uses it once and then
     * clears it.
     */
    private boolean mIsSameStyle;
    private NetWorkConfiguration mUIConfig;
    private static final String CONFIGURATION = "configuration";
    private static final String AE_TEMPLATE_INFO = "aetemplateinfo";
    /**
     * Toggled by the voice button and forced back to false by release; setMusicStreamMute applies
     * it to the music stream and the icon.
     */
    private boolean mMute = false;
    private String mTypeUrl;
    private String mDataUrl;
    private AudioManager mAudioManager;
    private ImageView mIvVoice;
    private TemplateListener mTemplateListener;
    /**
     * Written by the background parse, the download callback and page selection, so it always
     * holds the most recently chosen or parsed template.
     */
    private AETemplateInfo mCurrentAEInfo;//当前应用的
    private AETemplateInfo mAETemplateInfo;//跳转下个界面传过来的
    private RecyclerView mRvSort;
    private SortAdapter mSortAdapter;

    private ExtViewPager mViewPager;
    private ArrayList<ISortApi> mSortList = new ArrayList<>();
    private AESortModel mSortModel;
    /**
     * Recorded in onData so the download callback can refresh the first page after the first
     * template arrives.
     */
    private String mFirstSortId;//第一分类
    private String mFirstDownUrl;//首个模板的下载url

    /**
     * aeTemplateInfo may be null, which means no preset template; onCreate derives mIsSameStyle
     * from that.
     */
    public static TemplateFragment newInstance(NetWorkConfiguration configuration, AETemplateInfo aeTemplateInfo) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CONFIGURATION, configuration);
        bundle.putParcelable(AE_TEMPLATE_INFO, aeTemplateInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle that newInstance sets.
        mUIConfig = getArguments().getParcelable(CONFIGURATION);
        mAETemplateInfo = getArguments().getParcelable(AE_TEMPLATE_INFO);
        mIsSameStyle = mAETemplateInfo != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_preview_template_layout, container, false);
        mFragmentManager = getChildFragmentManager();
        // mUIConfig must be non-null here; both URLs are handed to AESortModel and to every page.
        mTypeUrl = mUIConfig.mTypeUrl;
        mDataUrl = mUIConfig.mAppDataUrl;
        // initView must run first because loadSort uses mRvSort and mViewPager.
        initView();
        loadSort();
        setEnabled(NAME_MUSIC, SdkEntry.getSdkService().getCameraConfig().enablePlayMusic);
        return mRoot;
    }

    private void initView() {
        mRvSort = (RecyclerView) byId(R.id.rv_sort);
        mViewPager = (ExtViewPager) byId(R.id.view_pager_temp);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mIvVoice = (ImageView) byId(R.id.btnVoiceSwitch);
        // Each tap flips the mute flag, then applies it to the stream and swaps the icon.
        mIvVoice.setOnClickListener(view -> {
            mMute = !mMute;
            setMusicStreamMute();
        });
        byId(R.id.btnTempClose).setOnClickListener(view -> {
            if (mTemplateListener != null) {
                mTemplateListener.onSure();
            }
        });
    }

    /**
     * Mutes or unmutes the device music stream and keeps the button icon matched to mMute;
     * mIvVoice must already exist, so this needs the view to be created.
     */
    private synchronized void setMusicStreamMute() {
        if (mAudioManager != null)
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mMute);
        mIvVoice.setImageResource(mMute ? R.drawable.vecamera_recorder_voice_no : R.drawable.vecamera_recorder_voice);
    }

    private void loadSort() {
        mSortAdapter = new SortAdapter(getContext(), Glide.with(this));
        // A click on a tab moves the pager to the same index; the page listener in initViewPager
        // handles the reverse direction.
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener((position, view) -> {
            mViewPager.setCurrentItem(position);
        });

        // The fetch chain is onSort first, then onData for the first category only; null or empty
        // results are ignored, which leaves the pager and the current template untouched.
        mSortModel = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> data) {
                // Replaces the category list before the pager and adapter are built from it.
                if (data != null && data.size() > 0) {
                    mSortList.clear();
                    mSortList.addAll(data);
                    initViewPager();
                    //加载第一个分类的数据
                    mSortModel.getRecorderAE(data.get(0).getId());
                }
            }

            @Override
            public void onData(List apiData, String sortId) {
                // The first entry of the returned list becomes the template to apply, and its URL
                // is kept to recognise the matching download later.
                if (apiData != null && apiData.size() > 0) {
                    mFirstSortId = sortId;//记录当前第一个分类
                    mCurrentAEInfo = (AETemplateInfo) apiData.get(0);
                    mFirstDownUrl = mCurrentAEInfo.getUrl();
                    //下载首个AE模板
                    loadInitAETemplate();
                }
            }

            @Override
            public void onSuccess(List data) {

            }

            @Override
            public void onFailed() {

            }
        }, mTypeUrl, mDataUrl, "recorderAE");
        // Starts the chain; nothing is shown until onSort delivers categories.
        mSortModel.getApiSort();
    }

    private void initViewPager() {
        // Fills the tab strip from the same list the page adapter reads, so tab index equals page
        // index.
        mSortAdapter.addAll(mSortList, 0);
        pageAdapter = new DataPageAdapter(mFragmentManager);
        mViewPager.setAdapter(pageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the tab highlight and scrolls the strip so a swipe keeps the selected tab
                // visible.
                mSortAdapter.setCurrent(position);
                mRvSort.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // An offscreen limit equal to the page count keeps every category page alive, so
        // updateItem and clearChecked can reach pages that are not on screen.
        mViewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    /**
     * Only the first preprocess entry decides; for example [segment, other] starts segmentation,
     * while an empty or null list stops it.
     */
    private void startSegmentation() {
        List<PreProcessInfo> processInfoList = mCurrentAEInfo.getProcessInfoList();
        if (processInfoList != null && processInfoList.size() > 0 && processInfoList.get(0).isSegment()) {
            // Calls the listener without a null check, so it must already be set.
            mTemplateListener.getBeautyModel().startSegmentation();
        } else {
            stopSegmentation();
        }
    }

    private void stopSegmentation() {
        mTemplateListener.getBeautyModel().stopSegmentation();
    }

    /**
     * Forwards the fragment lifecycle to the beauty model, but only once a listener is attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mTemplateListener != null) {
            mTemplateListener.getBeautyModel().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTemplateListener != null) {
            mTemplateListener.getBeautyModel().onPause();
        }
    }

    /**
     * Releases the beauty model, recycles the template loader, stops segmentation, restores sound
     * and the icon, and then drops the preset template.
     */
    public void release() {
        if (mTemplateListener != null) {
            mTemplateListener.getBeautyModel().release();
        }
        RecorderAETemplateUtils.recycle();
        if (mTemplateListener != null) {
            stopSegmentation();
        }
        mMute = false;
        setMusicStreamMute();
        mAETemplateInfo = null;
    }

    /**
     * Read only while mIsSameStyle is still true, that is, before the first initAETemp pass has
     * run.
     */
    public void setAETemplateInfo(AETemplateInfo info) {
        this.mAETemplateInfo = info;
    }

    /**
     * Starts or stops segmentation to match the template, passes its duration in milliseconds as
     * the recording limit and its icon to the host, then loads particles.
     */
    private void apply(AETemplateInfo aeTemplateInfo) {
        startSegmentation();
        if (mTemplateListener != null) {
            mTemplateListener.setRecordVideoMaxTime(aeTemplateInfo.getDurationMs());
            mTemplateListener.setTempBtn(aeTemplateInfo.getIconPath());
        }
        //是否有粒子
        loadParticle();
    }

    /**
     * The worker only replaces mCurrentAEInfo when a parse succeeds; if the file is missing or
     * parsing throws, the list entry stays current. In both cases initAETemp then downloads or
     * loads it.
     */
    private void loadInitAETemplate() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Copied into a local first so the list entry's metadata survives being
                // overwritten below.
                AETemplateInfo itemInfo = mCurrentAEInfo;
                //已下载则直接解析
                String aeFile = RecorderTempFragment.getAEFilePath(itemInfo);
                File file = new File(aeFile);
                if (file.exists()) {
                    try {
                        AETemplateInfo info = AETemplateUtils.parseAE(aeFile);
                        if (info != null) {
                            info.setName(itemInfo.getName());
                            info.setIconPath(itemInfo.getIconPath());
                            info.setZipFile(aeFile);
                            info.setUrl(itemInfo.getUrl());
                            info.setUpdatetime(itemInfo.getUpdatetime());
                            //应用当前特效
                            mCurrentAEInfo = info;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                initAETemp();
            }
        });
    }

    /**
     * Returns null when no template has been chosen yet.
     */
    public Music getMusic() {
        if (mCurrentAEInfo != null)
            return mCurrentAEInfo.getMusic();
        return null;
    }

    /**
     * Without a template only particles are loaded. Otherwise an empty data path counts as not
     * downloaded and starts a download. A filled data path is loaded and applied.
     */
    public void initAETemp() {
        if (mCurrentAEInfo == null) {
            loadParticle();
            return;
        }
        /*同款默认加载同款模板*/
        if (mIsSameStyle) {
            if (mAETemplateInfo != null)
                mCurrentAEInfo = mAETemplateInfo;
            // once: its download comes back here parsed, and is applied then
            mIsSameStyle = false;
        }
        if (TextUtils.isEmpty(mCurrentAEInfo.getDataPath())) {
            //未下载
            //检测当前是否有网络
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) return;
            String localPath = RecorderTempFragment.getAEFilePath(mCurrentAEInfo);
            // Kept so that Finished can compare by identity and skip applying a download the user
            // has since moved away from.
            AETemplateInfo downloadingInfo = mCurrentAEInfo;
            // The download id is the URL's hash code, so the same URL always maps to the same id.
            DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), downloadingInfo.getUrl().hashCode(), downloadingInfo.getUrl(), localPath);
            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void onProgress(long downId, int progress) {
                }

                @Override
                public void Finished(long downId, String filename) {
                    File dir = new File(localPath);
                    // Only the first template's download refreshes page 0, using the category id
                    // recorded in onData.
                    if (TextUtils.equals(mFirstDownUrl, downloadingInfo.getUrl()) &&
                            pageAdapter != null && pageAdapter.fragments.size() > 0) {
                        pageAdapter.fragments.get(0).updateItem(mFirstSortId);
                    }
                    if (dir.exists() && mCurrentAEInfo == downloadingInfo) {
                        // While this template is still current, this re-parses the downloaded file
                        // and runs initAETemp again with the result. If parsing fails,
                        // mCurrentAEInfo becomes null and the second pass only loads particles.
                        mCurrentAEInfo = initNextAETemplate(dir.getAbsolutePath(), downloadingInfo);
                        initAETemp();
                    }
                }

                @Override
                public void Canceled(long downId) {

                }

                @Override
                public void onFailed(long downId, int errorState) {

                }
            });
        } else {
            // A template with a data path is loaded and then applied; load failures are ignored
            // and leave the previous state in place.
            RecorderAETemplateUtils.load(mCurrentAEInfo, new RecorderAETemplateUtils.LoadListener() {
                @Override
                public void onLoadComplete(AETemplateInfo item) {
                    apply(item);
                }

                @Override
                public void onLoadFailed(String errStr) {
                }
            });
        }
    }

    private void loadParticle() {
        if (mTemplateListener != null) {
            mTemplateListener.loadParticle();
        }
    }

    /**
     * Copies name, icon, URL and update time from the list entry onto the parsed template and
     * records the file as its zip path; it returns null when parsing yields nothing or throws.
     */
    private AETemplateInfo initNextAETemplate(String aeFile, AETemplateInfo info) {
        try {
            AETemplateInfo aeInfo = AETemplateUtils.parseAE(aeFile);
            if (aeInfo != null) {
                aeInfo.setName(info.getName());
                aeInfo.setIconPath(info.getIconPath());
                aeInfo.setZipFile(aeFile);
                aeInfo.setUrl(info.getUrl());
                aeInfo.setUpdatetime(info.getUpdatetime());
                return aeInfo;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void resetUI() {
        setEnabled(NAME_ALL, true);
    }

    /**
     * Pausing calls load with nulls; resuming re-runs initAETemp on the current template, which
     * may download again if it still has no data path.
     */
    public void pause(boolean isPause) {
        if (isPause) {
            RecorderAETemplateUtils.load(null, null);
        } else {
            initAETemp();
        }
    }

    /**
     * All pages are created up front in category order, so page index, tab index and mSortList
     * index stay aligned.
     */
    private class DataPageAdapter extends FragmentPagerAdapter {

        private ArrayList<RecorderTempFragment> fragments = new ArrayList<>();

        DataPageAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < mSortList.size(); i++) {
                RecorderTempFragment fragment = RecorderTempFragment.newInstance(mDataUrl, mSortList.get(i).getId());
                // A pick on any page becomes the current template, is applied, and triggers
                // clearChecked across all pages with the picking page's category id.
                fragment.setListener((info, sortId) -> {
                    mCurrentAEInfo = info;
                    apply(mCurrentAEInfo);
                    clearChecked(sortId);
                });
                fragments.add(fragment);
            }
        }

        private void clearChecked(String sortId) {
            // Every page gets the call, including the one that made the pick.
            for (RecorderTempFragment fragment : fragments) {
                fragment.clearChecked(sortId);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSortList.get(position).getName();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Works only after onCreateView has inflated mRoot.
     */
    private View byId(int id) {
        return mRoot.findViewById(id);
    }

    public void setTemplateListener(TemplateListener listener) {
        this.mTemplateListener = listener;
    }

    public void setEnabled(@Name int name, boolean enable) {

    }

    /**
     * Callbacks into the host screen; getBeautyModel is called on every lifecycle, segmentation
     * and release step.
     */
    public interface TemplateListener {

        void setTempBtn(String icon);

        //加载粒子
        void loadParticle();

        void onSure();

        void onVolume();

        BeautyModel getBeautyModel();

        /**
         * Receives the template duration in milliseconds.
         */
        void setRecordVideoMaxTime(int maxTime);
    }
}

/*
 * Hosts the editor's music panel: a horizontal category strip above a ViewPager2 whose first page
 * lists local audio and whose other pages list cloud sound categories. When both URLs are given,
 * categories come from a SortModel. When either URL is empty, only the local entry exists and the
 * strip is hidden. Category taps and page swipes are kept in step through setChecked and the
 * page-change callback. A chosen clip, from a page listener or from an activity result carrying a
 * Scene, goes through addMusic. It builds a SoundInfo at the current playhead and passes it to the
 * VideoHandlerListener if one is held, otherwise to the OnMusicListener.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.MusicSignActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.fragment.LocalFragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.CloudAuthorizationInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * description: 编辑音乐面板
 */
public class MusicFragment extends BaseFragment {
    /**
     * url
     */
    private static final String TYPE_URL = "type";

    /**
     * Bundle keys written by newInstance and read back in onAttach; both sides must use the same
     * constants.
     */
    private static final String DATA_URL = "data";
    private static final String AUTHORIZATION = "authorization";
    private final static String ENABLE_CALLBACK = "enableCallback";
    /**
     * viewpager2
     */
    private ViewPager2 mViewpager;
    /**
     * 标题
     */
    private RecyclerView mRvSortSound;
    /**
     * type url
     */
    private String mTypeUrl;

    /**
     * When non-null and the layout is not the pad one, authorization() builds the artist credit
     * line and the sign link from this.
     */
    private CloudAuthorizationInfo authorizationInfo;
    /**
     * data url
     */
    private String mDataUrl;
    /**
     * adapter
     */
    private SortAdapter mSortAdapter;
    /**
     * 分类集合
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    /**
     * Fallback receiver used by addMusic and onBackPressed only when mListener is null.
     */
    private OnMusicListener mMusicListener;
    /**
     * Editor host, set through setListener or taken from the attaching context; addMusic and
     * onBackPressed prefer it over mMusicListener.
     */
    private VideoHandlerListener mListener;
    private CustomLoadingView mLoadingView;
    private SortModel mSortModel;
    /**
     * Index of the page last passed to setChecked, used to pause the previous page on a switch and
     * to pause or start the current page when this fragment is hidden or shown.
     */
    private int mCurFragmentItem;
    private MPageAdapter mPagerAdapter;
    /**
     * Read from the UI config in onCreateView; it picks the layout, suppresses the credit line in
     * authorization() and skips onSelectData after music is added.
     */
    private boolean isPad = false;

    /***
     * 1.创建MusicFragment
     * @param type 地址
     * @return MusicFragment
     */
    public static MusicFragment newInstance(String type, String data, CloudAuthorizationInfo authorization) {
        // Defaults enableCallback to false, so a host context that implements VideoHandlerListener
        // is kept as the listener.
        return newInstance(type, data, authorization, false);
    }

    public static MusicFragment newInstance(String type, String data, CloudAuthorizationInfo authorization, boolean enableCallback) {
        MusicFragment fragment = new MusicFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TYPE_URL, type);
        bundle.putString(DATA_URL, data);
        // With enableCallback true, onAttach clears mListener, so results go to the
        // OnMusicListener instead.
        bundle.putBoolean(ENABLE_CALLBACK, enableCallback);
        bundle.putParcelable(AUTHORIZATION, authorization);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setListener(VideoHandlerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the host implements the interface, this replaces any listener set earlier through
        // setListener.
        if (context instanceof VideoHandlerListener)
            this.mListener = (VideoHandlerListener) context;
        Bundle args = getArguments();
        if (args != null) {
            mTypeUrl = args.getString(TYPE_URL);
            mDataUrl = args.getString(DATA_URL);
            authorizationInfo = args.getParcelable(AUTHORIZATION);
            // Runs after the context check, so enableCallback clears a listener taken from the
            // context or set earlier; a setListener call after attach would set one again.
            if (args.getBoolean(ENABLE_CALLBACK)) {
                mListener = null;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before init(), because authorization() and addMusic read isPad.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_music, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_music, container, false);
        }

        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_music);
        // Unlike addMusic and onBackPressed, the sure button gives mMusicListener priority over
        // mListener.
        $(R.id.btnSure).setOnClickListener(v -> {
            if (null != mMusicListener)
                mMusicListener.onCancel();
            else if (mListener != null) {
                mListener.onSure(false);
            }
        });
        // initView must come first, because init() uses mRvSortSound and mLoadingView, which it
        // looks up.
        initView();
        init();
        return mRoot;
    }

    private void init() {
        // Without an activity nothing below runs, so mSortAdapter and mPagerAdapter stay null.
        if (null != getActivity()) {
            mRvSortSound.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mSortAdapter = new SortAdapter(Glide.with(this));
            // Category indexes match page indexes one to one, so a tap moves the pager to the same
            // index.
            mSortAdapter.setOnItemClickListener((position, data) -> setChecked(position));
            mRvSortSound.setAdapter(mSortAdapter);

            // Local-only case: only the local page exists, so the strip, its divider and the
            // loading view are hidden.
            if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
                mLoadingView.setVisibility(View.GONE);
                mRvSortSound.setVisibility(View.GONE);
                $(R.id.edit_line).setVisibility(View.GONE);
                mISortApis.clear();
                mISortApis.add(new ISortApi("-1", getString(R.string.local)));
                mSortAdapter.addAll(mISortApis, 0);
                initViewPager();
            } else {
                // The callback fills mISortApis and builds the pager once getApiSort delivers
                // categories or a failure.
                mSortModel = new SortModel(getContext(), mTypeUrl, mDataUrl, "cloud_music", new SortModel.SortCallBack() {
                    // 获取数据回调 sortApis是分类的集合
                    @Override
                    public void onSort(ArrayList<ISortApi> sortApis) {
                        mISortApis.clear();
                        // The local entry with id "-1" always comes first, so cloud categories
                        // start at index 1.
                        mISortApis.add(new ISortApi("-1", getString(R.string.local)));
                        if (sortApis != null && sortApis.size() > 0) {
                            mISortApis.addAll(sortApis);
                        }
                        mSortAdapter.addAll(mISortApis, 1);

                        if (mISortApis.size() <= 0) {
                            onFailed(getString(R.string.data_null));
                        } else
                            initViewPager();
                    }

                    //获取数据失败回调(下载失败或者加载数据失败) reason 失败原因
                    @Override
                    public void onFailed(String reason) {
                        // A network error falls back to the local-only layout by calling onSort
                        // with null. Any other reason keeps the loading view up with the message,
                        // and its reload calls getApiSort again.
                        if (mContext.getString(R.string.please_check_network).equals(reason)) {
                            mLoadingView.setVisibility(View.GONE);
                            mRvSortSound.setVisibility(View.GONE);
                            $(R.id.edit_line).setVisibility(View.GONE);
                            onSort(null);

                        } else {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.loadError(reason);
                        }
                    }
                });
                mSortModel.getApiSort();
            }

            // Runs in both branches, after the category request has been started.
            authorization();
        }
    }

    private void initView() {
        mRvSortSound = (RecyclerView) $(R.id.rv_sort_sound);
        mViewpager = (ViewPager2) $(R.id.viewpager);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setHideCancel(true);

        // Reload returns false when there is no model, which is the case in the local-only branch.
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mSortModel != null) {
                    mSortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    private void initViewPager() {
        // Builds one page per entry of mISortApis, so the list must be complete before this runs.
        mPagerAdapter = new MPageAdapter(this);
        mViewpager.setAdapter(mPagerAdapter);
        // Keeps every page alive off screen, so switching categories does not recreate them.
        mViewpager.setOffscreenPageLimit(mISortApis.size());
        // Reset before setChecked so that the old-page pause targets index 0.
        mCurFragmentItem = 0;
        // Opens the first cloud category when there is one, otherwise the local page; with local,
        // A and B the pager opens at index 1.
        int index = mISortApis.size() <= 1 ? 0 : 1;
        setChecked(index);
        mRvSortSound.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so swipes do not update the strip while this fragment is
        // paused.
        mViewpager.registerOnPageChangeCallback(mPageChangeCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewpager.unregisterOnPageChangeCallback(mPageChangeCallback);
    }

    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Mirrors a swipe onto the strip and scrolls the strip to keep the checked category in
            // view.
            mSortAdapter.setChecked(position);
            mRvSortSound.smoothScrollToPosition(position);
        }
    };

    /**
     * 选中
     */
    private void setChecked(int position) {
        // Skips the move when the pager is already on that page, as on a first call with index 0.
        if (mViewpager.getCurrentItem() != position) {
            mViewpager.setCurrentItem(position, true);
        }
        if (mPagerAdapter != null)
            mPagerAdapter.setChecked(mCurFragmentItem, position);
        // Updated last so that the adapter call above still sees the old index.
        mCurFragmentItem = position;
    }

    /**
     * Creates every page fragment up front from mISortApis and returns those same instances from
     * createFragment, so a list index is also a page index.
     */
    private class MPageAdapter extends FragmentStateAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public MPageAdapter(@NonNull Fragment fragment) {
            super(fragment);
            // Id of the first cloud category; only that page hides the shared loading view when it
            // reports its id through the callback.
            String targetSortId = null;
            for (int i = 0; i < mISortApis.size(); i++) {
                ISortApi iSortApi = mISortApis.get(i);
                if ("-1".equals(iSortApi.getId())) {
                    LocalFragment localFragment = LocalFragment.newInstance();
                    localFragment.setListener(new LocalFragment.OnLocalListener() {
                        @Override
                        public void onMusic(AudioMusicInfo info) {
                            addMusic(info);
                        }

                        @Override
                        public void onVideo(String path) {
                            // A video picked on the local page opens the trim screen with
                            // CODE_FOR_LOCAL_VIDEO_MUSIC.
                            try {
                                MediaObject mediaObject = new MediaObject(getContext(), path);
                                TrimMediaActivity.onMusictTrim(getContext(), mediaObject, EditStaticCode.CODE_FOR_LOCAL_VIDEO_MUSIC);
                            } catch (InvalidArgumentException e) {
                                // An invalid path only logs the stack trace and no trim screen
                                // opens.
                                e.printStackTrace();
                            }
                        }

                    });
                    fragments.add(localFragment);
                } else {
                    CloudSoundFragment soundFragment = new CloudSoundFragment();
                    if (targetSortId == null)
                        targetSortId = iSortApi.getId();
                    soundFragment.setSound(iSortApi.getId(), mDataUrl,"cloud_music");

                    soundFragment.setListener(new OnSelectionListener() {
                        @Override
                        public void onSelection(AudioMusicInfo info) {
                            addMusic(info);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // Copied into an effectively final local for the lambda; every cloud page
                    // compares against the same first id.
                    String finalTargetSortId = targetSortId;
                    soundFragment.setListener(sortId -> {
                        if (TextUtils.equals(sortId, finalTargetSortId)) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                    fragments.add(soundFragment);
                }
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in the constructor rather than a new one.
            return fragments.get(position);
        }

        public void setChecked(int oldCheck, int newChecked) {
            // Out-of-range indexes make this a no-op, so no page lifecycle call happens.
            if (oldCheck < 0 || oldCheck >= fragments.size())
                return;
            if (newChecked < 0 || newChecked >= fragments.size())
                return;

            Fragment oldFragment = fragments.get(oldCheck);
            if (oldFragment != null)
                oldFragment.onPause();
            Fragment newFragment = fragments.get(newChecked);
            if (newFragment != null)
                newFragment.onResume();
        }

        /**
         * Called by onHiddenChanged to pause only the current page.
         */
        public void onPause(int mCurFragmentItem) {
            if (mCurFragmentItem < 0 || mCurFragmentItem >= fragments.size())
                return;
            fragments.get(mCurFragmentItem).onPause();
        }

        public void onStart(int mCurFragmentItem) {
            if (mCurFragmentItem < 0 || mCurFragmentItem >= fragments.size())
                return;
            fragments.get(mCurFragmentItem).onStart();
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    private void addMusic(AudioMusicInfo info) {
        // A null info skips the insert, but the panel is still closed through onSure or onCancel
        // below.
        if (info != null) {
            int position = 0;
            int duration = info.getEnd();
            if (null != mListener) {
                position = mListener.getCurrentPosition();

                // Clamps the clip so it never runs past the end of the timeline. The first term is
                // where the untrimmed clip would end if placed at the playhead. For example, start
                // 1000, end 5000, position 8000 and timeline length 10000 give min(12000, 10000) -
                // 8000 + 1000 = 3000, so the trim end becomes 3000. The clamp only applies when a
                // VideoHandlerListener supplies the position and length; otherwise the position stays 0
                // and the trim end stays the clip end.
                duration = Math.min(info.getEnd() + position - info.getStart(), mListener.getDuration()) - position + info.getStart();
            }
            String name = info.getName();
            SoundInfo media = new SoundInfo();
            media.setName(name);
            media.setTrimStart(info.getStart());
            media.setTrimEnd(duration);
            media.setStart(position);
            // The timeline span keeps the trimmed length: position 8000 with trim 1000 to 3000
            // gives 8000 to 10000.
            media.setEnd(position + media.getTrimEnd() - media.getTrimStart());
            // The same id is passed to onSelectData below to select the new clip.
            media.setId(Utils.getRandomId());
            media.setPath(info.getPath());
            if (null != mListener) {
                // Adds the clip through the host's param handler; on non-pad layouts the new clip
                // is then selected by its id.
                mListener.getParamHandler().addMusic(media, true);
                if (!isPad)
                    mListener.onSelectData(media.getId());
            } else if (null != mMusicListener) {
                mMusicListener.onAddMusic(media);
            }
        }
        // Runs whether or not a clip was added, closing the panel through whichever listener is
        // set.
        if (null != mListener)
            mListener.onSure(false);
        else if (null != mMusicListener)
            mMusicListener.onCancel();
    }


    private void authorization() {
        if (authorizationInfo != null && !isPad) {
            ((ViewStub) $(R.id.vStubSign)).inflate();
            TextView yun_artist = (TextView) $(R.id.yun_artist);
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(authorizationInfo.getArtist())) {
                builder.append(authorizationInfo.getArtist());
            }
            // The "@" separator is added only when both artist and home title are present: artist
            // "A" and title "B" give "A@B".
            if (!TextUtils.isEmpty(authorizationInfo.getHomeTitle())) {
                if (builder.length() > 0) {
                    builder.append("@");
                }
                builder.append(authorizationInfo.getHomeTitle());
            }
            String text = builder.toString().trim();
            // Only the text after the first "@" becomes a link to the home URL; for "A@B" the span
            // covers "B".
            if (text.contains("@")) {
                SpannableString spannableString = new SpannableString(text);

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.transparent_white));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // A tap does nothing when the home URL is empty.
                        if (!TextUtils.isEmpty(authorizationInfo.getHomeUrl())) {
                            Uri uri = Uri.parse(authorizationInfo.getHomeUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                }, text.indexOf("@") + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Log.e(TAG, "spannableString===>: " + spannableString);
                yun_artist.setText(spannableString);
                // LinkMovementMethod is needed for ClickableSpan taps to fire.
                yun_artist.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                yun_artist.setText(text);
                Log.e(TAG, "text===>: " + text);
            }
            // The whole authorization title becomes one link that opens MusicSignActivity with the
            // authorization URL, if that URL is not empty.
            if (!TextUtils.isEmpty(authorizationInfo.getAuthorizationTitle())) {
                TextView tvSignTitle = (TextView) $(R.id.yun_sign);
                String title = authorizationInfo.getAuthorizationTitle();
                SpannableString spannableString = new SpannableString(title);

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.transparent_white));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        if (!TextUtils.isEmpty(authorizationInfo.getAuthorizationUrl())) {
                            MusicSignActivity.onSign(getContext(), authorizationInfo.getAuthorizationUrl());
                        }
                    }
                }, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvSignTitle.setText(spannableString);
                Log.e(TAG, "spannableString===>: " + spannableString);
                tvSignTitle.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public int onBackPressed() {
        if (null != mListener) {
            mListener.onSure(false);
            return -1;
        } else if (null != mMusicListener) {
            mMusicListener.onCancel();
            return -1;
        }
        return super.onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes hide and show on to the current page only, chosen by mCurFragmentItem.
        if (hidden) {
            if (mPagerAdapter != null)
                mPagerAdapter.onPause(mCurFragmentItem);
        } else {
            if (mPagerAdapter != null)
                mPagerAdapter.onStart(mCurFragmentItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model exists only when both URLs were given, hence the null check.
        if (mSortModel != null) {
            mSortModel.recycle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result carrying a Scene is accepted, whatever the requestCode, and only its first
        // media object is used.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if (null != scene) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                if (mediaObject != null) {
                    String path = mediaObject.getMediaPath();
                    String name;
                    // A URI path is first resolved to an absolute path, so the name is always the
                    // last path segment: "/a/b/song.mp3" gives "song.mp3".
                    if (UriUtils.isUri(path)) {
                        String absolutePath = com.alvaza.utils.UriUtils.getAbsolutePath(requireContext(), path);
                        name = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
                    } else {
                        name = path.substring(path.lastIndexOf("/") + 1);
                    }
                    AudioMusicInfo info =
                            new AudioMusicInfo(path, name, Utils.s2ms(mediaObject.getTrimStart()), Utils.s2ms(mediaObject.getTrimEnd()), Utils.s2ms(mediaObject.getDuration()));
                    addMusic(info);
                }
            }
        }
    }

    public void setMusicListener(OnMusicListener listener) {
        this.mMusicListener = listener;
    }


    /**
     * Receiver for hosts without a VideoHandlerListener: onAddMusic gets the built SoundInfo and
     * onCancel closes the panel.
     */
    public interface OnMusicListener {
        void onAddMusic(SoundInfo info);

        void onCancel();
    }

}

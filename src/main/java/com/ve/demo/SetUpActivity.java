/*
 * Settings screen opened for a result, with language and track choices, two document links, the
 * cache size and the version number. Language and track each use a LanguagAdapter list that
 * replaces the main setUp panel while visible, and mClose1 closes whichever list is open. The
 * track choice lives in isDleuxe, which survives recreation through the saved state, and the
 * language index lives in language; both go back with RESULT_OK only when mClose is tapped.
 * Picking a different language changes the app language and recreates the activity, which rebuilds
 * all views through initVew.
 */
package com.ve.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.ve.demo.utils.MyGlideModule;
import com.ve.demo.utils.Util;

/**
 * 描述：设置
 */
public class SetUpActivity extends BaseActivity {

    public static final String TRACK = "track";
    public static final String LANGUAGE = "language";
    private int language;

    /**
     * Casts the context to Activity, so callers must pass an Activity; its onActivityResult gets
     * the TRACK and LANGUAGE extras when the screen closes through mClose.
     */
    public static void onSetUp(Context context, int requestCode, boolean isDleuxe) {
        Intent intent = new Intent(context, SetUpActivity.class);
        intent.putExtra(TRACK, isDleuxe);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private ImageView mClose;
    private ImageView mClose1;
    private RelativeLayout mLanguage;
    private RelativeLayout mTrack;
    private RelativeLayout mPrivacyClause;
    private RelativeLayout mCleanCache;
    private RelativeLayout mUserAgreement;
    private RelativeLayout mApplyForPermission;
    private RelativeLayout mInformation;

    private TextView mTvLanguage;
    private TextView mTvTrack;
    private RecyclerView mRcLanguage;
    private RecyclerView mRcTrack;
    private TextView mTvVersionNumber;
    private TextView mTvCleanCache;
    private LanguagAdapter mTrackAdapter;
    private LanguagAdapter mLanguagAdapter;
    /**
     * Handler on the main looper whose callback returns false, so posted work runs normally; it
     * delays the cache-size refresh after clearing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), message -> false);

    /**
     * 标识隐私政策
     */
    public static final String PRIVACY = "http://docs.example/preview/sdk/android/privacy.html";
    /**
     * 标识用户协议
     */
    public static final String AGREEMENT = "https://docs.example/preview/sdk/android/agreement.html";

    /**
     * Starts as the saved state or, failing that, the TRACK extra gives it and changes when a track row is clicked.
     * It is returned when the screen closes.
     */
    private boolean isDleuxe = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        // The intent is read first and the saved state overrides it: for example, the intent says
        // true, the user picks row 0 and rotates, and the saved false wins.
        isDleuxe = getIntent().getBooleanExtra(TRACK, true);
        if (savedInstanceState != null) {
            isDleuxe = savedInstanceState.getBoolean(TRACK, isDleuxe);
        }
        initVew();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TRACK, isDleuxe);
    }

    private void initVew() {
        mClose = $(R.id.close);
        mClose1 = $(R.id.close1);
        mLanguage = $(R.id.rlLanguage);
        mTrack = $(R.id.rlTrack);
        mPrivacyClause = $(R.id.rlPrivacyClause);
        mCleanCache = $(R.id.rlCleanCache);
        mUserAgreement = $(R.id.rlUserAgreement);
        mApplyForPermission = $(R.id.rlApplyForPermission);
        mInformation = $(R.id.rlInformation);

        mTvLanguage = $(R.id.tvLanguage);
        mTvTrack = $(R.id.tvTrack);
        mRcLanguage = $(R.id.rcLanguage);
        mRcTrack = $(R.id.rcTrack);
        mTvVersionNumber = $(R.id.tvVersionNumber);
        mTvCleanCache = $(R.id.tvCleanCache);

        mTvVersionNumber.setText(Util.getVersionNew());

        mRcLanguage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mLanguagAdapter = new LanguagAdapter(this, getResources().getStringArray(R.array.language));
        mRcLanguage.setAdapter(mLanguagAdapter);
        int currentLanguage = ChangeLanguageHelper.getAppLanguage(this);
        // the language handed back is the saved one until another is picked (a pick remakes the screen)
        language = currentLanguage;
        // Stored values 1 and 2 check the same row index; 0 or any other value checks row 0.
        if (currentLanguage == 1) {
            mLanguagAdapter.setChecked(1);
        }else if (currentLanguage == 2){
            mLanguagAdapter.setChecked(2);
        }else{
            mLanguagAdapter.setChecked(0);
        }

        // Shows the label of the language row just checked.
        mTvLanguage.setText(mLanguagAdapter.getSelect());

        mRcTrack.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        String[] track = getResources().getStringArray(R.array.track);
        mTrackAdapter = new LanguagAdapter(this, track);
        mRcTrack.setAdapter(mTrackAdapter);
        // A track choice of true checks row 1; false checks row 0.
        // R.array.track needs at least two entries.
        mTrackAdapter.setChecked(isDleuxe ? 1 : 0);
        mTvTrack.setText(isDleuxe ? track[1] : track[0]);

        showCache();

        mLanguagAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // language takes the clicked row before any recreation, so closing without a
                // language change still reports the tapped row.
                language = position;
                mTvLanguage.setText((String) item);
                if (position == 1) {
                    onChangeAppLanguage(1);
                }else if(position==2){
                    onChangeAppLanguage(2);
                }else{
                    onChangeAppLanguage(0);
                }
            }
        });

        mTrackAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                mTvTrack.setText((String) item);
                // Row 1 means true; any other row means false.
                isDleuxe = position == 1;
            }
        });

        $(R.id.llSetUp).setOnClickListener(view -> {

        });

        mClose.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra(TRACK, isDleuxe);
            intent.putExtra(LANGUAGE, language);
            setResult(RESULT_OK, intent);
            finish();
        });

        mClose1.setOnClickListener(view -> {
            // The language list is checked first; whichever visible list is found is hidden and
            // the main panel comes back.
            if (mRcLanguage.getVisibility() == View.VISIBLE) {
                mRcLanguage.setVisibility(View.GONE);
                $(R.id.setUp).setVisibility(View.VISIBLE);
            } else if (mRcTrack.getVisibility() == View.VISIBLE) {
                mRcTrack.setVisibility(View.GONE);
                $(R.id.setUp).setVisibility(View.VISIBLE);
            }
            // The back icon is hidden again so only mClose remains until a list is reopened.
            mClose1.setVisibility(View.GONE);
        });

        mLanguage.setOnClickListener(view -> {
            mClose1.setVisibility(View.VISIBLE);
            $(R.id.setUp).setVisibility(View.GONE);
            mRcLanguage.setVisibility(View.VISIBLE);
        });

        mTrack.setOnClickListener(view -> {
            mClose1.setVisibility(View.VISIBLE);
            mRcTrack.setVisibility(View.VISIBLE);
            $(R.id.setUp).setVisibility(View.GONE);
        });

        mPrivacyClause.setOnClickListener(view -> {
            Intent intent = new Intent();
            // The VIEW action with a web URI hands the page to whichever app handles it.
            intent.setAction("android.intent.action.VIEW");
            Uri url = Uri.parse(PRIVACY);
            intent.setData(url);
            startActivity(intent);
        });

        mUserAgreement.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri url = Uri.parse(AGREEMENT);
            intent.setData(url);
            startActivity(intent);
        });

        mCleanCache.setOnClickListener(view -> clickClearCache());

        mApplyForPermission.setOnClickListener(view -> {


        });

        mInformation.setOnClickListener(view -> {


        });

    }

    /**
     * 改变应用内语言
     * @param index 语言索引
     */
    private void onChangeAppLanguage(int index) {
        // Recreates only on a real change: current language 1 and a tap on row 1 do nothing, while
        // a tap on row 2 switches and rebuilds the screen.
        int currLanguage = ChangeLanguageHelper.getCurrentLanguage();
        if (index != currLanguage) {
            ChangeLanguageHelper.changeAppLanguage(this, index);
            recreate();
        }
    }

    /**
     * 显示清理的大小
     */
    private void showCache() {
        // Adds the SDK's size to the Glide cache size; the sum is treated as bytes below.
        showCache(SdkEntry.getSize() + MyGlideModule.getGlideCacheSize(this));
    }

    /**
     * 显示清理的大小
     */
    private void showCache(long fileSize) {
        // Bytes to megabytes: 3,145,728 bytes gives 3.0.
        float size = fileSize * 1f / 1024f / 1024f;
        // Guards against the size text view not being set yet.
        if (null != mTvCleanCache) {
            mTvCleanCache.setText(getString(R.string.cache_size, size));
        }
    }

    /**
     * 点击清除缓存
     */
    private void clickClearCache() {
        // The toast and the new size appear one second later on the main looper, so the size shown
        // is whatever remains after that delay.
        SdkEntry.clearThumbNail();
        mHandler.postDelayed(() -> {
            onToast(getString(R.string.clear_success));
            showCache();
        }, 1000);
    }
}

/*
 * Hosts a pager with one WebMusicFragment and takes its results as broadcasts.
 * MusicActionReceiver, registered only between onResume and onPause, updates the title, the
 * confirm button and the selected AudioMusicInfo according to the action name. returnResult sends
 * the selection back with result -1 and finishes; back finishes with result 0 instead.
 * MusicManager and AudioPlayerManager are initialised in onCreate and released in onDestroy.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.xpkuisdk.manager.AudioPlayerManager;
import com.rd.xpkuisdk.manager.MusicManager;
import com.rd.xpkuisdk.fragment.WebMusicFragment;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.ui.ExtViewPagerNoScroll;

import java.util.ArrayList;

public class WebMusicActivity extends BaseActivity {
    /**
     * Value of Context.RECEIVER_NOT_EXPORTED, used on API 33 and later so that other apps cannot
     * reach the receiver.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Set from the 是否显示 extra of the 隐藏控制按钮 broadcast; true until that broadcast arrives.
     */
    private boolean showButton = true;
    private MusicPagerAdapter pagerAdapter;
    TextView titleView;
    private ExtButton confirmButton;
    ExtViewPagerNoScroll viewPager;
    private MusicActionReceiver musicReceiver;
    private IntentFilter intentFilter;
    private WebMusicFragment musicFragment;
    /**
     * Latest music sent by a webmusicinfo or item_add broadcast. It stays null until one arrives,
     * and returnResult sends whatever is held.
     */
    private AudioMusicInfo selectedMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.musicReceiver = new MusicActionReceiver();
        // These five actions match the branches in MusicActionReceiver.onReceive; any other action
        // is only logged.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("完成按钮");
        this.intentFilter.addAction("标题栏");
        this.intentFilter.addAction("webmusicinfo");
        this.intentFilter.addAction("隐藏控制按钮");
        this.intentFilter.addAction("item_add");
        this.pageName = getString(R.string.strMusic);
        // These managers are released again in onDestroy.
        MusicManager.getInstance().init(this);
        AudioPlayerManager.getInstance().init(this);
        setContentView(R.layout.rd_music_activity);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.titleView.setText(R.string.strMusicWeb);
        // The confirm button starts hidden and blank until a 完成按钮 broadcast shows it and sets its
        // text.
        this.confirmButton = (ExtButton) findViewById(R.id.btnRight);
        this.confirmButton.setBackgroundResource(0);
        this.confirmButton.setText("");
        this.confirmButton.setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WebMusicActivity.this.onBackPressed();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WebMusicActivity.this.returnResult();
            }
        });
        this.viewPager = (ExtViewPagerNoScroll) findViewById(R.id.vp_);
        this.viewPager.setCompactHeight();
        this.pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Clears existing listeners so this one is the only page listener.
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Only page 0 resets the title; other positions leave it as it is.
                switch (position) {
                    case 0:
                        WebMusicActivity.this.titleView.setText(R.string.strMusicWeb);
                        break;
                    default:
                        break;
                }
                // Calls setCurrentItem only when the pager is not already on that page.
                if (WebMusicActivity.this.viewPager.getCurrentItem() != position) {
                    WebMusicActivity.this.viewPager.setCurrentItem(position);
                }
            }
        });
        this.viewPager.setCurrentItem(0);
        getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        // API 33 and later need the export flag; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.musicReceiver, this.intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.musicReceiver, this.intentFilter);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so broadcasts reach the activity only while it is
        // in the foreground.
        unregisterReceiver(this.musicReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.musicReceiver = null;
        MusicManager.getInstance().release();
        AudioPlayerManager.getInstance().release();
    }

    /**
     * Sends selectedMusic under the key "musicinfo....." with result code -1, the value of
     * RESULT_OK, and then closes.
     */
    protected final void returnResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("musicinfo.....", this.selectedMusic);
        setResult(-1, returnIntent);
        finish();
    }

    private final class MusicActionReceiver extends BroadcastReceiver {
        private MusicActionReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The sent title is shown only while page index 1 is current; on any other page the
            // default web-music title is restored.
            if (action.equals("标题栏")) {
                String title = intent.getStringExtra("内容");
                if (WebMusicActivity.this.viewPager.getCurrentItem() == 1) {
                    WebMusicActivity.this.titleView.setText(title);
                } else {
                    WebMusicActivity.this.titleView.setText(R.string.strMusicWeb);
                }
            } else if (action.equals("完成按钮")) {
                String content = intent.getStringExtra("内容");
                WebMusicActivity.this.confirmButton.setVisibility(View.VISIBLE);
                WebMusicActivity.this.confirmButton.setText(content);
                // Only the exact text 完成 enables the button in white. Any other text shows it
                // greyed and disabled.
                if (TextUtils.equals(content, "完成")) {
                    WebMusicActivity.this.confirmButton.setTextColor(WebMusicActivity.this.getResources().getColor(R.color.rd_white_default));
                    WebMusicActivity.this.confirmButton.setEnabled(true);
                } else {
                    WebMusicActivity.this.confirmButton.setTextColor(WebMusicActivity.this.getResources().getColor(R.color.rd_gray_T2));
                    WebMusicActivity.this.confirmButton.setEnabled(false);
                }
            } else if (action.equals("webmusicinfo")) {
                WebMusicActivity.this.selectedMusic = (AudioMusicInfo) intent.getParcelableExtra("内容");
            } else if (action.equals("隐藏控制按钮")) {
                WebMusicActivity.this.showButton = intent.getBooleanExtra("是否显示", true);
            } else if (action.equals("item_add")) {
                WebMusicActivity.this.selectedMusic = (AudioMusicInfo) intent.getParcelableExtra("内容");
                WebMusicActivity.this.returnResult();
            } else {
                Log.d("weizhi ...", intent.getAction());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result 0 is RESULT_CANCELED; the activity finishes directly instead of calling
        // super.onBackPressed.
        setResult(0);
        finish();
    }

    /**
     * Holds a fixed list with a single fragment, created in the constructor, which also keeps it
     * in musicFragment.
     */
    private final class MusicPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public MusicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            WebMusicActivity.this.musicFragment = new WebMusicFragment();
            this.fragments.add(WebMusicActivity.this.musicFragment);
        }

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }
}

package com.ve.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.manager.UIConfiguration;

import java.util.ArrayList;

/**
 * 首页：功能菜单（两页小功能）与底部选项卡
 */
public class MainActivity extends BaseActivity implements SmallFunctionsFragment.OnClickMenu {

    private static final int REQUEST_SET_UP = 100;
    private static final int REQUEST_ALBUM = 101;
    private static final int REQUEST_EDIT = 102;
    private static final int REQUEST_LIVE_ROOM = 103;
    private static final int REQUEST_MUSIC = 104;
    private static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path";
    private static final String EDIT_RESULT = "edit_result";

    private final SmallFunctionsFragment[] mFunctions = {SmallFunctionsFragment.newInstance("0"),
            SmallFunctionsFragment.newInstance("1")};
    private ViewPager2 mVpFunctions;
    private TabView mTabEdit;
    private TabView mTabTemplate;
    private TemplateFragment mTemplateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (SmallFunctionsFragment fragment : mFunctions) {
            fragment.setOnClickMenu(this);
        }
        mVpFunctions = findViewById(R.id.vp_functions);
        mVpFunctions.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return mFunctions[position];
            }

            @Override
            public int getItemCount() {
                return mFunctions.length;
            }
        });
        mTabEdit = findViewById(R.id.tab_edit);
        mTabTemplate = findViewById(R.id.tab_template);
        mTabEdit.setOnClickListener(v -> onTab(true));
        mTabTemplate.setOnClickListener(v -> onTab(false));
        findViewById(R.id.tv_set_up).setOnClickListener(v -> onSetUp());
        onTab(true);
    }

    private void onTab(boolean edit) {
        mTabEdit.setSelected(edit);
        mTabTemplate.setSelected(!edit);
        mVpFunctions.setVisibility(edit ? View.VISIBLE : View.GONE);
        if (edit) {
            if (mTemplateFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(mTemplateFragment).commitAllowingStateLoss();
            }
        } else if (mTemplateFragment == null) {
            mTemplateFragment = TemplateFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_home_content, mTemplateFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(mTemplateFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // 模板页显示时，返回键交给它 (关闭搜索结果，或交给当前页)
        if (mTemplateFragment != null && mTemplateFragment.isVisible()) {
            mTemplateFragment.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 选择媒体，再进入编辑
     */
    private void onSelectMedia() {
        startActivityForResult(SelectMediaActivity.createIntent(this, SelectMediaActivity.TYPE_ALL, 0, 0, false), REQUEST_ALBUM);
    }

    private void onEdit(ArrayList<String> media) {
        if (!SdkEntry.editMedia(this, media, true, REQUEST_EDIT)) {
            onToast(R.string.home_sdk_invalid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            ArrayList<String> media = data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
            if (media != null && !media.isEmpty()) {
                onEdit(media);
            }
        } else if (requestCode == REQUEST_EDIT || requestCode == TemplateFragment.CODE_EDIT || requestCode == REQUEST_MUSIC) {
            onToast(getString(R.string.home_export_done, data.getStringExtra(EDIT_RESULT)));
        } else if (requestCode == REQUEST_LIVE_ROOM) {
            String path = data.getStringExtra(INTENT_KEY_VIDEO_PATH);
            if (data.getBooleanExtra("continue_editing", false)) {
                ArrayList<String> media = new ArrayList<>();
                media.add(path);
                onEdit(media);
            } else {
                onToast(getString(R.string.home_export_done, path));
            }
        } else if (requestCode == REQUEST_SET_UP) {
            // 剪辑方式 (简易/多轨) 交给编辑 SDK；语言已由设置页切换
            SdkEntry.getSdkService().initConfiguration(SdkEntry.getSdkService().getExportConfig(),
                    new UIConfiguration.Builder().setDeluxe(data.getBooleanExtra(SetUpActivity.TRACK, true)).get());
        }
    }

    /**
     * 功能菜单点击（布局中 android:onClick），交给当前页的 SmallFunctionsFragment
     */
    public void onMenu(View view) {
        mFunctions[mVpFunctions.getCurrentItem()].onMenu(view.getId());
    }

    @Override
    public void onLiveRoom() {
        LiveRoomActivity.newInstance(this, REQUEST_LIVE_ROOM);
    }

    @Override
    public void onKadian() {
        MusicActivity.newInstance(this, REQUEST_MUSIC);
    }

    @Override
    public void onTransition() {
        onSelectMedia();
    }

    @Override
    public void onToning() {
        onSelectMedia();
    }

    @Override
    public void onSpeed() {
        onSelectMedia();
    }

    @Override
    public void onDubbing() {
        onSelectMedia();
    }

    @Override
    public void onCover() {
        onSelectMedia();
    }

    @Override
    public void onWord() {
        onSelectMedia();
    }

    @Override
    public void onSticker() {
        onSelectMedia();
    }

    @Override
    public void onFilter() {
        onSelectMedia();
    }

    @Override
    public void onEffect() {
        onSelectMedia();
    }

    @Override
    public void onPip() {
        onSelectMedia();
    }

    @Override
    public void onGraffiti() {
        onSelectMedia();
    }

    @Override
    public void onDivision() {
        onSelectMedia();
    }

    @Override
    public void onPictureGif() {
        onSelectMedia();
    }

    @Override
    public void onVideoGif() {
        onSelectMedia();
    }

    @Override
    public void onWatermarkRemoval() {
        onSelectMedia();
    }

    @Override
    public void onWatermark() {
        onSelectMedia();
    }

    @Override
    public void onBeauty() {
        onSelectMedia();
    }

    @Override
    public void onSetUp() {
        SetUpActivity.onSetUp(this, REQUEST_SET_UP, SdkEntry.getSdkService().getUIConfig().isDeluxe());
    }
}

package com.ve.demo;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.activity.BaseActivity;

/**
 * 首页：功能菜单（两页小功能）与底部选项卡
 */
public class MainActivity extends BaseActivity implements SmallFunctionsFragment.OnClickMenu {

    private static final int REQUEST_SET_UP = 100;

    private final SmallFunctionsFragment[] mFunctions = {SmallFunctionsFragment.newInstance("0"),
            SmallFunctionsFragment.newInstance("1")};
    private ViewPager2 mVpFunctions;
    private TabView mTabEdit;
    private TabView mTabTemplate;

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
    }

    /**
     * 功能菜单点击（布局中 android:onClick），交给当前页的 SmallFunctionsFragment
     */
    public void onMenu(View view) {
        mFunctions[mVpFunctions.getCurrentItem()].onMenu(view.getId());
    }

    @Override
    public void onLiveRoom() {
    }

    @Override
    public void onKadian() {
    }

    @Override
    public void onTransition() {
    }

    @Override
    public void onToning() {
    }

    @Override
    public void onSpeed() {
    }

    @Override
    public void onDubbing() {
    }

    @Override
    public void onCover() {
    }

    @Override
    public void onWord() {
    }

    @Override
    public void onSticker() {
    }

    @Override
    public void onFilter() {
    }

    @Override
    public void onEffect() {
    }

    @Override
    public void onPip() {
    }

    @Override
    public void onGraffiti() {
    }

    @Override
    public void onDivision() {
    }

    @Override
    public void onPictureGif() {
    }

    @Override
    public void onVideoGif() {
    }

    @Override
    public void onWatermarkRemoval() {
    }

    @Override
    public void onWatermark() {
    }

    @Override
    public void onBeauty() {
    }

    @Override
    public void onSetUp() {
        SetUpActivity.onSetUp(this, REQUEST_SET_UP, true);
    }
}

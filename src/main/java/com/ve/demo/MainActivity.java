/*
 * Runs the home screen: a two-page pager of feature menus, the draft list from DraftData, a
 * template fragment added on first use, and a backup fragment laid over the whole content view.
 * Feature taps mostly open media selection, which leads to SdkEntry.editMedia. Screens started
 * here report back through onActivityResult, routed by request code. Backup callbacks from
 * DraftBackupClient drive the UploadFragment, so that fragment must already exist when backupDraft
 * runs.
 */
package com.ve.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.DraftData;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.draft.DraftUpload;
import com.pelvovik.demo.draft.UploadFragment;
import com.pelvovik.demo.draft.UploadListener;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.gson.Gson;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.ve.demo.backup.DraftBackupClient;
import com.ve.demo.dialog.DraftMenuDialog;
import com.ve.demo.dialog.DraftRenameDialog;

import java.util.ArrayList;

/**
 * 首页：功能菜单（两页小功能）、草稿列表（点击弹出草稿菜单，备份页 UploadFragment）与底部选项卡
 */
public class MainActivity extends BaseActivity implements SmallFunctionsFragment.OnClickMenu, UploadListener {

    /**
     * Each started screen gets its own code so onActivityResult can route its result;
     * TemplateFragment.CODE_EDIT is routed there too, so none of these may equal it.
     */
    private static final int REQUEST_SET_UP = 100;
    private static final int REQUEST_ALBUM = 101;
    private static final int REQUEST_EDIT = 102;
    private static final int REQUEST_LIVE_ROOM = 103;
    private static final int REQUEST_MUSIC = 104;
    private static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path";
    private static final String EDIT_RESULT = "edit_result";

    /**
     * The pager adapter returns these two instances instead of building new ones, so the click
     * listener set in onCreate is on every page it shows.
     */
    private final SmallFunctionsFragment[] mFunctions = {SmallFunctionsFragment.newInstance("0"),
            SmallFunctionsFragment.newInstance("1")};
    private ViewPager2 mVpFunctions;
    private TabView mTabEdit;
    private TabView mTabTemplate;
    private TemplateFragment mTemplateFragment;
    private View mTvBackup;
    private RecyclerView mRvDraft;
    private DraftAdapter mDraftAdapter;
    private DraftMenuDialog mMenuDialog;
    private DraftRenameDialog mRenameDialog;
    private UploadFragment mUploadFragment;
    private DraftBackupClient mBackupClient;
    /**
     * 首页显示的语言 (ChangeLanguageHelper)
     */
    private int mLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so onActivityResult can compare it with the language the
        // settings screen returns and recreate only when it differs.
        mLanguage = ChangeLanguageHelper.getAppLanguage(this);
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
        mTvBackup = findViewById(R.id.tv_draft_backup);
        mTvBackup.setOnClickListener(v -> onBackupPage());
        mRvDraft = findViewById(R.id.rv_draft);
        mRvDraft.setLayoutManager(new LinearLayoutManager(this));
        mDraftAdapter = new DraftAdapter();
        mDraftAdapter.setOnItemClickListener((position, item) -> onDraftMenu((ShortVideoInfoImp) item));
        mRvDraft.setAdapter(mDraftAdapter);
        mBackupClient = new DraftBackupClient(this);
        // Starting on the edit tab leaves the template fragment uncreated; it is built only when
        // its tab is first chosen.
        onTab(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 编辑返回后草稿可能已变
        onRefreshDraft();
    }

    /**
     * Reloads every draft from the database; the adapter copies the list and redraws every row.
     * This runs on each resume, delete and rename.
     */
    private void onRefreshDraft() {
        mDraftAdapter.addAll(DraftData.getInstance().queryAll());
    }

    /**
     * Edit views are switched with GONE so they free their space. The template fragment is added
     * on the first switch to its tab and afterwards only shown or hidden, so its state lasts
     * across tab changes. commitAllowingStateLoss lets a tab tap that comes after state saving go
     * ahead without an exception.
     */
    private void onTab(boolean edit) {
        mTabEdit.setSelected(edit);
        mTabTemplate.setSelected(!edit);
        mVpFunctions.setVisibility(edit ? View.VISIBLE : View.GONE);
        mTvBackup.setVisibility(edit ? View.VISIBLE : View.GONE);
        mRvDraft.setVisibility(edit ? View.VISIBLE : View.GONE);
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

    /**
     * The backup page is checked first because it sits over the whole content view, above the
     * template; the default handling runs only when neither page is visible.
     */
    @Override
    public void onBackPressed() {
        // 备份页显示时，返回键交给它 (它再通过 onBack 关闭)
        if (mUploadFragment != null && mUploadFragment.isVisible()) {
            mUploadFragment.onBackPressed();
            return;
        }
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
        // The picker's result returns as REQUEST_ALBUM, and its media list goes to onEdit.
        startActivityForResult(SelectMediaActivity.createIntent(this, SelectMediaActivity.TYPE_ALL, 0, 0, false), REQUEST_ALBUM);
    }

    private void onEdit(ArrayList<String> media) {
        if (!SdkEntry.editMedia(this, media, true, REQUEST_EDIT)) {
            onToast(R.string.home_sdk_invalid);
        }
    }

    /**
     * 草稿菜单：导出与编辑都在编辑界面打开草稿 (导出在那里)，重命名，删除
     */
    private void onDraftMenu(ShortVideoInfoImp info) {
        // The dialog is kept in a field so its own listener can dismiss it. create() fills the
        // field before show(), so it is set before any tap can arrive.
        mMenuDialog = new DraftMenuDialog.Builder(this).setListener(new DraftMenuDialog.OnClickMenuListener() {
            @Override
            public void onExport() {
                mMenuDialog.dismiss();
                onEditDraft(info);
            }

            @Override
            public void onEdit() {
                mMenuDialog.dismiss();
                onEditDraft(info);
            }

            @Override
            public void onDelete() {
                mMenuDialog.dismiss();
                // The draft is deleted by id, then the list is reloaded from the database rather
                // than edited in place.
                DraftData.getInstance().delete(info.getId());
                onRefreshDraft();
            }

            @Override
            public void onRename() {
                mMenuDialog.dismiss();
                onRenameDraft(info);
            }
        }).create();
        mMenuDialog.show();
    }

    private void onEditDraft(ShortVideoInfoImp info) {
        if (!SdkEntry.editDraft(this, info.getId(), REQUEST_EDIT)) {
            onToast(R.string.home_sdk_invalid);
        }
    }

    private void onRenameDraft(ShortVideoInfoImp info) {
        // The field starts with the displayed name, so an unnamed draft offers its creation time
        // as the name.
        mRenameDialog = new DraftRenameDialog.Builder(this).setName(DraftAdapter.getName(info))
                .setListener(new DraftRenameDialog.OnClickRenameListener() {
                    @Override
                    public void cancel() {
                        mRenameDialog.dismiss();
                    }

                    @Override
                    public void changeName(String name) {
                        mRenameDialog.dismiss();
                        // The new name is set on the in-memory draft first, then DraftManager
                        // persists it, and the reload reads it back from the database.
                        info.setName(name);
                        DraftManager.getInstance().update(info, true);
                        onRefreshDraft();
                    }
                }).create();
        mRenameDialog.show();
    }

    /**
     * 备份页：列出全部草稿 (已列出的保留其备份状态)
     */
    private void onBackupPage() {
        // commitNow attaches the fragment synchronously, so addUploadList below reaches a fragment
        // that is already added. android.R.id.content places it over the entire screen, tabs
        // included.
        if (mUploadFragment == null) {
            mUploadFragment = UploadFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mUploadFragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().show(mUploadFragment).commitNow();
        }
        ArrayList<DraftUpload> list = new ArrayList<>();
        for (ShortVideoInfoImp info : DraftData.getInstance().queryAll()) {
            list.add(new DraftUpload(info));
        }
        mUploadFragment.addUploadList(list);
    }

    @Override
    public void onBack() {
        // Hiding keeps the fragment and its upload state, so the next onBackupPage shows the same
        // instance again.
        getSupportFragmentManager().beginTransaction().hide(mUploadFragment).commitAllowingStateLoss();
    }

    /**
     * 备份服务：上传草稿的 json，返回进度与它的备份 id
     */
    @Override
    public void backupDraft(ShortVideoInfoImp info) {
        // The draft is sent as JSON from the shared Gson, together with its current UBid. On
        // success the draft is marked as backed up only on this object, and the returned id
        // reaches the fragment before uploadEnd. On failure the code and message are passed
        // through.
        mBackupClient.upload(info.getUBid(), Gson.getInstance().getGson().toJson(info), new DraftBackupClient.Callback() {
            @Override
            public void onProgress(float progress) {
                mUploadFragment.setProgress(progress);
            }

            @Override
            public void onSuccess(String id) {
                info.setBackup(true);
                mUploadFragment.setUbid(id);
                mUploadFragment.uploadEnd(true, 0, null);
            }

            @Override
            public void onFailed(int code, String msg) {
                mUploadFragment.uploadEnd(false, code, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, is dropped for every request code, so closing
        // settings without OK changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            ArrayList<String> media = data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
            if (media != null && !media.isEmpty()) {
                onEdit(media);
            }
        } else if (requestCode == REQUEST_EDIT || requestCode == TemplateFragment.CODE_EDIT || requestCode == REQUEST_MUSIC) {
            // a book saved as a draft (draft_edit) instead is listed with the drafts
            if (data.hasExtra(EDIT_RESULT)) {
                // Only a result that carries EDIT_RESULT is announced, with its value filled into
                // the export-done message.
                onToast(getString(R.string.home_export_done, data.getStringExtra(EDIT_RESULT)));
            }
        } else if (requestCode == REQUEST_LIVE_ROOM) {
            // With continue_editing set, the returned path becomes a one-item list for the editor.
            // Otherwise it is only reported as exported.
            String path = data.getStringExtra(INTENT_KEY_VIDEO_PATH);
            if (data.getBooleanExtra("continue_editing", false)) {
                ArrayList<String> media = new ArrayList<>();
                media.add(path);
                onEdit(media);
            } else {
                onToast(getString(R.string.home_export_done, path));
            }
        } else if (requestCode == REQUEST_SET_UP) {
            // 剪辑方式 (简易/多轨) 交给编辑 SDK；语言已由设置页切换，变了时首页重建以显示它
            SdkEntry.getSdkService().initConfiguration(SdkEntry.getSdkService().getExportConfig(),
                    DemoApplication.uiConfig(this, data.getBooleanExtra(SetUpActivity.TRACK, true)));
            // The language extra defaults to the current value, so a missing extra counts as
            // unchanged. For example, mLanguage 1 with a returned 2 leads to the template removal
            // and recreate below.
            if (data.getIntExtra(SetUpActivity.LANGUAGE, mLanguage) != mLanguage) {
                // 重建后回到剪辑页：模板页不随之恢复 (它的列表页只在新建时设监听)
                if (mTemplateFragment != null) {
                    // The synchronous commit finishes the removal before recreate(), so the
                    // fragment is not part of the state the new activity restores.
                    getSupportFragmentManager().beginTransaction().remove(mTemplateFragment).commitNowAllowingStateLoss();
                }
                recreate();
            }
        }
    }

    /**
     * 功能菜单点击（布局中 android:onClick），交给当前页的 SmallFunctionsFragment
     */
    public void onMenu(View view) {
        // The page now in view is found by the pager's current index and given the tapped view's
        // id.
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

    /**
     * Every feature from transition through beauty opens the same media picker without passing on
     * which feature was chosen, so each one ends at the same editor entry.
     */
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
        // The current UI config's deluxe flag is passed in, and the settings result returns under
        // REQUEST_SET_UP.
        SetUpActivity.onSetUp(this, REQUEST_SET_UP, SdkEntry.getSdkService().getUIConfig().isDeluxe());
    }
}

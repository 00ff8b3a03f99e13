/*
 * Shows a list of drafts to back up and uploads them one at a time, keeping a numeric statue on
 * each DraftUpload entry in the adapter. startUpload takes item 0 into mDraftUpload, and
 * uploadDraft then either skips it, hands it to the listener's backupDraft, or asks through the
 * onUpload dialog whether to keep its UBid. The host reports back through setUbid, setProgress and
 * uploadEnd, and uploadEnd calls nextUpload to pick the following entry. mIsUploadEnd is false
 * while the listener is working and gates when the backup button may be re-enabled.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.database.DraftData;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LineProView;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份页面
 */
public class UploadFragment extends BaseFragment {
    private RecyclerView mRvUpload;
    private UploadAdapter mBackAdapter;
    private Button mBtnBackup;
    private TextView mTvUpload;
    private LineProView mProView;
    /**
     * True when no backup is waiting on the listener; set false just before backupDraft and back
     * to true only when nextUpload finds nothing left to run.
     */
    private boolean mIsUploadEnd = true;

    /**
     * Records whether a dialog button was pressed, so that cancelling the dialog re-enables the
     * backup button only when no choice was made.
     */
    private boolean mUploadSelect = false;

    /**
     * Set through setUploadListener or, in onAttach, from a host context that implements
     * UploadListener; it must be non-null before any button or back press fires.
     */
    private UploadListener mUploadListener;

    public static UploadFragment newInstance() {
        UploadFragment fragment = new UploadFragment();
        return fragment;
    }

    public void setUploadListener(UploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UploadListener) {
            mUploadListener = (UploadListener) context;
        }
    }

    @Override
    public void initView(View rootView) {
        $(R.id.btnClose).setOnClickListener(v -> mUploadListener.onBack());
        TextView textView = $(R.id.tvTitle);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.vemultitrack_backup));
        $(R.id.btnExport).setVisibility(View.GONE);
        mBtnBackup = $(R.id.btn_backup);
        mBtnBackup.setOnClickListener(v -> startUpload());

        mRvUpload = $(R.id.rv_upload);
        mRvUpload.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mBackAdapter = new UploadAdapter(getContext(), Glide.with(this));
        mRvUpload.setAdapter(mBackAdapter);
        // Any change the adapter reports triggers a recount of the prompt and the button state.
        mBackAdapter.setListener(this::statistics);
        mTvUpload = $(R.id.tv_prompt);
        mProView = $(R.id.progress);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft_upload;
    }

    /**
     * 添加备份草稿
     */
    public void addUploadList(List<DraftUpload> list) {
        if (list != null && list.size() > 0) {
            // Works on a copy of the adapter's list and matches drafts by info id, so repeated
            // calls update entries instead of duplicating them.
            List<DraftUpload> newList = new ArrayList<>(mBackAdapter.getInfoList());
            for (DraftUpload backup : list) {
                boolean bFind = false;
                for (int i = 0; i < newList.size(); i++) {
                    DraftUpload upload = newList.get(i);
                    if (upload.getInfo().getId() == backup.getInfo().getId()) {
                        // With an incoming draft marked isBackup and not isUpload, or an existing
                        // entry at statue 1, the statue stays; any other match, for example one at
                        // statue 3, goes back to 0.
                        int statue = upload.getStatue();
                        //已备份且无需更新，或正在备份中时保持状态，其他情况重置为等待备份
                        boolean isNeedUpdate = (backup.getInfo().isBackup() && !backup.getInfo().isUpload()) || statue == 1 ? false : true;
                        if (isNeedUpdate) {
                            upload.setStatue(0);
                        }
                        // Pushing i to the end ends the inner loop, so only the first entry with
                        // the same id is updated.
                        i = newList.size();
                        bFind = true;
                        // The matched entry always takes the incoming info, even when its statue
                        // is kept.
                        upload.setInfo(backup.getInfo());
                    }
                }
                // Drafts not already listed are appended after the existing entries.
                if (!bFind) {
                    newList.add(backup);
                }
            }
            mBackAdapter.addAllData(newList);
            statistics();
        }
    }

    /**
     * 更新完成保存草稿的用户标识
     */
    public void setUbid(String ubid) {
        // The UBid is stored on the entry currently being uploaded; if no run is active it is
        // dropped.
        if (mDraftUpload != null) {
            mDraftUpload.getInfo().setUBid(ubid);
            DraftData.getInstance().update(mDraftUpload.getInfo());
        }
    }

    /**
     * 上传结束
     */
    public void uploadEnd(boolean success, int code, String msg) {
        // Relies on mDraftUpload still pointing at the entry the result belongs to.
        mProView.setVisibility(View.INVISIBLE);
        if (success) {
            ShortVideoInfoImp info = mDraftUpload.getInfo();
            // On success the upload flag on the info is cleared and persisted before the entry is
            // marked statue 2.
            info.setUpload(false);
            DraftManager.getInstance().update(info);
            mDraftUpload.setStatue(2);
        } else {
            // For code -2 the stored UBid is cleared and persisted, so the next attempt on this
            // draft goes through backupDraft without a UBid, and the message is prefixed with a
            // prompt string.
            if (code == -2) {
                ShortVideoInfoImp info = mDraftUpload.getInfo();
                info.setUBid(null);
                DraftManager.getInstance().update(info);
                msg = getString(R.string.vemultitrack_draft_upload_none) + "(" + msg + ")";
            }
            // A failed entry gets statue 3; a later nextUpload pass may turn it into 4 to retry
            // it.
            mDraftUpload.setStatue(3);
        }
        mDraftUpload.setMsg(msg);
        statistics();
        // Each finished upload chains straight into choosing the next entry.
        nextUpload();
    }

    public void setProgress(float progress) {
        mProView.setVisibility(View.VISIBLE);
        // progress is a fraction of the whole; with a max of 100, 0.25 draws 25.
        mProView.setProgress(mProView.getMaxProgress() * progress);
    }

    public boolean isUploading() {
        return !mIsUploadEnd;
    }


    private void startUpload() {
        statistics();
        mBtnBackup.setEnabled(false);
        // Always starts from the first list entry; entries already done are skipped inside
        // uploadDraft.
        mDraftUpload = mBackAdapter.getItem(0);
        uploadDraft();
    }

    private DraftUpload mDraftUpload;

    /**
     * 更新草稿
     */
    private void uploadDraft() {
        // With no current entry, control goes straight to nextUpload to pick one.
        if (mDraftUpload == null) {
            nextUpload();
            return;
        }
        ShortVideoInfoImp shortVideoInfo = mDraftUpload.getInfo();
        if (shortVideoInfo.isBackup() && !shortVideoInfo.isUpload()) {//已更新，跳过
            // A draft already backed up with no pending change is reported as a success without
            // contacting the listener.
            uploadEnd(true, 0, null);
            return;
        }
        // 还没创建用户，就去进行用户草稿上传
        if (TextUtils.isEmpty(shortVideoInfo.getUBid())) {
            mIsUploadEnd = false;
            mUploadListener.backupDraft(shortVideoInfo);
            mDraftUpload.setStatue(1);
            mBackAdapter.notifyDataSetChanged();
        } else {
            // A draft that already has a UBid needs the user's choice before its upload can start.
            onUpload();
        }
    }

    /**
     * Counts finished entries (success or fail) and statue 4 entries to refresh the prompt and
     * decide what to upload next.
     */
    private void nextUpload() {
        int success = 0;
        int fail = 0;
        int uploading = 0;
        List<DraftUpload> infoList = mBackAdapter.getInfoList();
        for (DraftUpload backup : infoList) {
            if (backup.isSuccess()) {
                success++;
            } else if (backup.isFail()) {
                fail++;
            } else if (backup.getStatue() == 4) {
                uploading++;
            }
        }
        String msg = String.format(getString(R.string.vemultitrack_upload_prompt), success + fail, mBackAdapter.getItemCount(), success, fail);
        mTvUpload.setText(msg);
        mBackAdapter.notifyDataSetChanged();
        // Assumes entries are handled in list order: with 5 items, 2 successes, 1 failure and
        // nothing at 4, upload is 3 and the item at index 3 comes next.
        int upload = success + fail + uploading;
        // Once every entry has been counted, the list is scanned again to find leftover work.
        if (upload >= mBackAdapter.getItemCount()) {
            DraftUpload next = null;
            DraftUpload failNext = null;
            for (DraftUpload item : infoList) {
                int statue = item.getStatue();
                // When idle, entries at statue 3 are moved to 4 and the first entry already at 4
                // is remembered. The last entry at 0 becomes next. An entry moved from 3 in this
                // pass is not picked until a later pass.
                if (mIsUploadEnd) {
                    if (statue == 4) { //准备备份，则再次备份
                        if (failNext == null) {
                            failNext = item;
                        }
                    } else if (statue == 3) {// 失败则重新备份
                        item.setStatue(4);
                    } else if (statue == 0) {// 是否存在需要备份，则再次备份
                        next = item;
                    }
                } else {
                    // While a backup is still pending, the first entry at statue 4 or 0 is taken.
                    if (statue == 4) {
                        next = item;
                        break;
                    } else if (statue == 0) {
                        next = item;
                        break;
                    }
                }
            }
            // An entry still waiting at 0 wins over a retry candidate.
            if (next != null)
                failNext = next;
            // With nothing left to run, the current entry is cleared, the run is marked ended and
            // the button is enabled again.
            if (failNext == null) {
                mDraftUpload = null;
                mIsUploadEnd = true;
                mBtnBackup.setEnabled(true);
            } else {
                mDraftUpload = failNext;
                uploadDraft();
            }
        } else {
            mDraftUpload = mBackAdapter.getItem(upload);
            uploadDraft();
        }
    }

    /**
     * Called before the views exist (through the adapter listener), hence the adapter null check.
     */
    private void statistics() {
        if (mBackAdapter == null) return;
        int success = 0;
        int fail = 0;
        List<DraftUpload> infoList = mBackAdapter.getInfoList();
        for (DraftUpload backup : infoList) {
            if (backup.isSuccess()) {
                success++;
            } else if (backup.isFail()) {
                fail++;
            }
        }
        String msg = String.format(getString(R.string.vemultitrack_upload_prompt), success + fail, mBackAdapter.getItemCount(), success, fail);
        mTvUpload.setText(msg);
        if (mIsUploadEnd) {
            // The button is only touched when idle, and stays enabled while any entry is neither
            // success nor fail; with 4 items and 3 finished it is enabled.
            mBtnBackup.setEnabled(mBackAdapter.getItemCount() > success + fail);
        }
    }


    /**
     * 草稿上传
     */
    public void onUpload() {
        mUploadSelect = false;
        Dialog dialog = SysAlertDialog.createAlertDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_upload_prompt_title),
                getString(R.string.vemultitrack_draft_upload_new), R.color.confirm_exits, (dialogInterface, which) -> {
                    mUploadSelect = true;
                    dialogInterface.dismiss();
                    mIsUploadEnd = false;
                    ShortVideoInfoImp info = mDraftUpload.getInfo();
                    info.setUBid(null);
                    mUploadListener.backupDraft(info);
                    mDraftUpload.setStatue(1);
                    mBackAdapter.notifyDataSetChanged();
                }, getString(R.string.vemultitrack_draft_upload_cover), R.color.cancel, (dialogInterface, which) -> {
                    mUploadSelect = true;
                    dialogInterface.dismiss();
                    mIsUploadEnd = false;
                    ShortVideoInfoImp info = mDraftUpload.getInfo();
                    mUploadListener.backupDraft(info);
                    mDraftUpload.setStatue(1);
                    mBackAdapter.notifyDataSetChanged();
                }, false, null);
        // Cancelling by back or outside touch without choosing re-enables the button, and the
        // entry keeps its statue.
        dialog.setOnCancelListener(dialogInterface -> {
            if (mUploadSelect == false)
                mBtnBackup.setEnabled(true);
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public int onBackPressed() {
        // The listener is told first, then the base class's result is returned unchanged.
        mUploadListener.onBack();
        return super.onBackPressed();
    }
}

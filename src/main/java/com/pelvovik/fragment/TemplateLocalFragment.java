/*
 * Shows the template folders found in two places, the parent of the save-template path and the
 * download-template directory, in a two-column grid. The grid reloads off the main thread on every
 * resume. mPaths holds each shown folder in the same order as the adapter's list, so a delete at a
 * position removes both the folder and its item. A tap reads the template into TemplateManager and
 * then asks the host to open it. A long press enters edit mode, which makes taps do nothing; edit
 * mode ends on back or when the list becomes empty.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.TemplateAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的模板: the templates made here and those downloaded. A tap uses one (the host opens it to fill
 * with media); a long press turns on editing, which lets them be deleted; with none there are the
 * buttons to make one or to download one.
 */
public class TemplateLocalFragment extends BaseFragment {

    private AEPageListener mListener;
    private TemplateAdapter mAdapter;
    /**
     * Kept parallel to the adapter's list: index i in both refers to the same folder. load fills
     * both in one main-thread step, and onDelete removes from both.
     */
    private final ArrayList<String> mPaths = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * While true, taps do nothing. setEdit copies this flag to the adapter.
     */
    private boolean mIsEdit = false;

    public static TemplateLocalFragment newInstance() {
        return new TemplateLocalFragment();
    }

    public void setListener(AEPageListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_template_local, container, false);
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new TemplateAdapter(getContext(), Glide.with(this));
        mAdapter.setListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TemplateShowInfo item) {
                if (!mIsEdit && item != null) {
                    onUse(item.getLocalPath());
                }
            }

            @Override
            public void onDelete(int position) {
                // Positions outside mPaths are ignored, which also avoids deleting a folder for an
                // index that no longer exists.
                if (position < 0 || position >= mPaths.size()) {
                    return;
                }
                // The folder is removed recursively from disk before the lists are updated.
                FileUtils.deleteAll(new File(mPaths.remove(position)));
                List<TemplateShowInfo> list = mAdapter.getList();
                // The adapter's list is checked separately before removing the item at the same
                // index.
                if (position < list.size()) {
                    list.remove(position);
                }
                mAdapter.notifyDataSetChanged();
                showEmpty();
            }
        });
        recyclerView.setAdapter(mAdapter);
        // A long press on a template turns on delete mode.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnLongClickListener(v -> {
                    setEdit(true);
                    return true;
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        $(R.id.btnMake).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMake();
            }
        });
        $(R.id.btnDown).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDown();
            }
        });
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes templates made or downloaded elsewhere appear when the
        // user comes back.
        load();
    }

    private void onUse(String path) {
        onUse(this, path, () -> {
            if (mListener != null) {
                mListener.onUse();
            }
        });
    }

    /**
     * Reads the template (made, or downloaded on TemplateWebFragment) into TemplateManager; the page's host then
     * opens it to be filled with media.
     */
    static void onUse(Fragment page, String path, Runnable use) {
        // If the page was detached before the callback arrives, nothing is shown. A false result
        // means the template could not be read and shows an error; otherwise the host's action
        // runs.
        TemplateManager.getInstance().setLocalPath(path, result -> {
            if (!page.isAdded()) {
                return;
            }
            if (!result) {
                SysAlertDialog.showAutoHideDialog(page.getContext(), "", page.getString(R.string.error_format), Toast.LENGTH_SHORT);
            } else {
                use.run();
            }
        });
    }

    private void setEdit(boolean edit) {
        mIsEdit = edit;
        mAdapter.setEdit(edit);
    }

    /**
     * Reads the template folders (made and downloaded).
     */
    private void load() {
        ThreadPoolUtils.execute(() -> {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<TemplateShowInfo> list = new ArrayList<>();
            // Made templates are searched in the parent directory of the path returned by
            // getSaveTemplate(null).
            File saveDir = new File(PathUtils.getSaveTemplate(null)).getParentFile();
            File downDir = new File(PathUtils.getDownTemplate());
            for (File dir : new File[]{saveDir, downDir}) {
                // Only subdirectories count. A null from listFiles, such as for a missing
                // directory, skips that place.
                File[] files = dir == null ? null : dir.listFiles(File::isDirectory);
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    TemplateInfo templateInfo = new TemplateInfo();
                    // A folder whose info cannot be read is skipped before anything is added, so
                    // mPaths and the list stay aligned.
                    if (!templateInfo.readInfo(file.getAbsolutePath())) {
                        continue;
                    }
                    TemplateBase base = templateInfo.getBase();
                    TemplateShowInfo info = new TemplateShowInfo();
                    info.setId(file.getName());
                    info.setName(base.mName);
                    info.setDescription(base.mDescription);
                    info.setCover(base.getCoverPath(file.getAbsolutePath()));
                    info.setFile(file.getAbsolutePath());
                    info.setLocalPath(file.getAbsolutePath());
                    paths.add(file.getAbsolutePath());
                    list.add(info);
                }
            }
            mHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                // mPaths and the adapter list are replaced together on the main thread to keep
                // their indexes matched.
                mPaths.clear();
                mPaths.addAll(paths);
                mAdapter.setList(list);
                showEmpty();
                if (mListener != null) {
                    mListener.onComplete();
                }
            });
        });
    }

    private void showEmpty() {
        boolean empty = mPaths.isEmpty();
        $(R.id.llEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
        ((TextView) $(R.id.tvEmpty)).setText(R.string.template_local_none);
        if (empty) {
            // Edit mode ends when the last template is gone, so back is no longer taken by this
            // page.
            setEdit(false);
        }
    }

    /**
     * @return 0 when editing was left, -1 otherwise
     */
    public int onBackPressed() {
        if (mIsEdit) {
            setEdit(false);
            return 0;
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Drops a pending load result so it cannot touch views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public interface AEPageListener {

        /**
         * Make a template
         */
        void onMake();

        /**
         * Go and download one
         */
        void onDown();

        /**
         * The templates were read
         */
        void onComplete();

        /**
         * A template was chosen and read (TemplateManager): open it to fill with media
         */
        void onUse();
    }
}

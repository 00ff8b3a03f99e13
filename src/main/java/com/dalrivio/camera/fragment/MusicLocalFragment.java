/*
 * Lists the audio on the device in a ListView through LocalMusicAdapter, and lets the user import
 * a file through the system document picker. Either way a MusicData goes to the
 * OnSelectionListener given to setListener. Loading is lazy: the first onResume after the view is
 * created calls getMusic, which scans on a background thread. The scan fills `list` with a header
 * node followed by one node per existing file, then sends NOTIFY to the Handler so the adapter is
 * refilled there. onDestroyView cancels the scan and resets the lazy flag, so a recreated view
 * loads again.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.utils.UriUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.LocalMusicAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.camera.model.MusicItems;

import java.io.File;
import java.util.ArrayList;

public class MusicLocalFragment extends BaseFragment {
    private LocalMusicAdapter mMusicAdapter;
    private MusicItems mAllLocalMusicItems;
    /**
     * Filled on the worker thread while holding its own lock; the NOTIFY handler reads it without
     * taking the lock.
     */
    private final ArrayList<LocalMusicAdapter.TreeNode> list = new ArrayList<>();
    private CloudSoundFragment.OnSelectionListener mSelectListener;
    /**
     * Passed to the adapter on each refresh, and reset to "" when its file no longer exists.
     */
    private String mLastMusic = "";
    private ListView mListView;
    private String mLocalMusic = null;

    /**
     * Counters stamped onto each node: every node in one load shares the same section position,
     * and the list position rises by one per node in the order the nodes are added.
     */
    private int mSectionPosition = 0;
    private int mListPosition = 0;
    private ActivityResultLauncher<String[]> mMusicContracts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "LocalMusicFragment";

        mLocalMusic = getString(R.string.vecamera_local_music);

        // Registered in onCreate because registerForActivityResult has to be called before the
        // fragment is started. The picked Uri is turned into a file path; only an existing file is
        // passed on, and any exception is shown as a toast.
        mMusicContracts = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            Context context = getContext();
            if (uri != null && mSelectListener != null && context != null) {
                try {
                    String path = UriUtils.getUriLegacyPath(context, uri);
                    File file = new File(path);
                    if (file.exists()) {
                        MusicData musicData = new MusicData(path);
                        mSelectListener.onSelection(musicData);
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // A new item source is made for each view, so a scan cancelled in onDestroyView does not
        // carry over to the next view.
        mAllLocalMusicItems = new MusicItems(getContext());

        mRoot = inflater.inflate(R.layout.vecamera_local_music, container, false);
        init();
        return mRoot;
    }

    private void init() {
        Context mContext = getContext();
        mListView = (ListView) $(R.id.expandable_mymusic);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            mMusicAdapter.onItemClick(view, position, false);
            // When the tapped row is the last visible one but not the final row, a scroll to it is
            // posted; for example, with 10 rows and rows 0 to 5 visible, tapping row 5 scrolls to
            // it.
            if (position == mListView.getLastVisiblePosition() &&
                    position < mMusicAdapter.getCount() - 1) {
                mListView.post(() -> mListView.smoothScrollToPosition(position));
            }
        });

        mMusicAdapter = new LocalMusicAdapter(mContext);
        // The listener reaches the adapter only if setListener ran before the view was created.
        if (null != mSelectListener) {
            mMusicAdapter.setSoundListener(mSelectListener);
        }
        mListView.setAdapter(mMusicAdapter);

        // The import button is hidden when CoreUtils.hasKitKat() is false, since the OpenDocument
        // picker needs API 19.
        if (!CoreUtils.hasKitKat()) {
            $(R.id.btnImport).setVisibility(View.GONE);
        } else {
            $(R.id.btnImport).setOnClickListener(v -> {
                if (mMusicContracts != null) {
                    mMusicContracts.launch(new String[]{"audio/*"});
                }
            });
        }
    }

    private final int CLEAR = 1;
    private final int NOTIFY = 2;
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment, so these cases run there, not on the scan thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CLEAR:
                    mMusicAdapter.clear();
                    break;
                case NOTIFY:
                    mMusicAdapter.setCanAutoPlay(false);
                    // A remembered path whose file has been deleted is dropped before the list is
                    // handed to the adapter.
                    if (!TextUtils.isEmpty(mLastMusic) && !new File(mLastMusic).exists()) {
                        mLastMusic = "";
                    }
                    mMusicAdapter.replace(list, mLastMusic);
                    mMusicAdapter.setListView(mListView);

                    // A size of 1 or less means only the header node is present, so the
                    // empty-state view is shown.
                    if (list.size() <= 1) {
                        mRoot.findViewById(R.id.rl_none_music).setVisibility(View.VISIBLE);
                    } else {
                        mRoot.findViewById(R.id.rl_none_music).setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void getMusic() {
        // CLEAR is queued before the worker starts, so the adapter is emptied before the NOTIFY
        // from this load is handled.
        mHandler.sendEmptyMessage(CLEAR);

        ThreadPoolUtils.executeEx(() -> {
            // The lock keeps two overlapping loads from clearing and appending to the list at the
            // same time.
            synchronized (list) {
                list.clear();
                mSectionPosition = 0;
                mListPosition = 0;
                // Every node in this load gets section position 2; the header takes list position
                // 0 and the songs take 1, 2, 3 and so on.
                mSectionPosition += 2;
                LocalMusicAdapter.TreeNode treeNode = new LocalMusicAdapter.TreeNode();
                treeNode.childs = null;
                treeNode.type = 1;
                treeNode.text = mLocalMusic;
                treeNode.tag = 2;
                treeNode.sectionPosition = mSectionPosition;
                treeNode.listPosition = mListPosition++;
                if (mMusicAdapter != null) {
                    mMusicAdapter.addTreeNode(treeNode);
                }
                list.add(treeNode);
                scanLoadMusic(1, null);
                // NOTIFY is sent while the lock is still held, but it is handled later, once the
                // lock has been released.
                mHandler.sendEmptyMessage(NOTIFY);
            }
        });
    }

    /**
     * The parameter named list hides the field, which is why the field is written as this.list
     * further down.
     */
    private void scanLoadMusic(int type, ArrayList<String> list) {
        mAllLocalMusicItems.loadMusicItems(type, list);
        File file;
        for (int i = 0; i < mAllLocalMusicItems.size(); i++) {
            MusicItem musicItem = mAllLocalMusicItems.get(i);
            String path = musicItem.getPath();
            // Content URIs are turned into file paths so that the existence check below works on a
            // real file.
            if (path.startsWith("content")) {
                Uri uri = Uri.parse(path);
                String uriPath = UriUtils.getUriLegacyPath(getContext(), uri);
                file = new File(uriPath);
            } else {
                file = new File(musicItem.getPath());
            }
            if (!file.exists()) {
                file.delete();
                // A missing item is removed and i is stepped back so the item that shifts into its
                // slot is not skipped; with A, B, C and B missing, B is removed at i=1, i drops to
                // 0, and the loop then checks C at 1.
                mAllLocalMusicItems.remove(i);
                i--;
                continue;
            }
            MusicData data = new MusicData(file.getAbsolutePath());
            data.setDuration(musicItem.getDuration());
            data.setName(musicItem.getTitle());
            LocalMusicAdapter.TreeNode treeNode = new LocalMusicAdapter.TreeNode();
            treeNode.childs = data;
            treeNode.tag = 2;
            treeNode.type = 0;
            treeNode.sectionPosition = mSectionPosition;
            treeNode.listPosition = mListPosition++;
            if (mMusicAdapter != null) {
                mMusicAdapter.addTreeNode(treeNode);
            }
            this.list.add(treeNode);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Assumes onCreateView has already run and created the adapter.
        mMusicAdapter.onStart();
    }

    protected boolean mIsLazyLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag makes the scan run once per view, not on every resume.
        if (!mIsLazyLoaded) {
            mIsLazyLoaded = true;
            getMusic();
        }
    }

    @Override
    public void onPause() {
        if (null != mMusicAdapter) {
            mMusicAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        mMusicAdapter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mAllLocalMusicItems) {
            // Tells any running scan to stop, since its results would be for a view that no longer
            // exists.
            mAllLocalMusicItems.setIsCancel(true);
        }
        mIsLazyLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMusicAdapter.onDestroy();
        // Removes any pending CLEAR or NOTIFY so that neither touches the adapter or views after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setListener(CloudSoundFragment.OnSelectionListener listener) {
        mSelectListener = listener;
    }


}

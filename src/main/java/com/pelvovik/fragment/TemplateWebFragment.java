/*
 * Shows one category of online templates, or the results of a search, in a two-column grid and
 * acts on a tap. onCreateView builds the grid and asks SortModel for the list, passing the
 * category id and, for the search id only, the words searched for. Each arriving template whose
 * unpacked folder already exists is marked local. A tap on a book template only tells the host to
 * open the editor. Any other tap goes through download, which fetches the zip, unpacks it on a
 * worker thread and hands the folder to onUse. The host hears of these events only after
 * setListener has given a listener.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.TemplateAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.SearchHelper;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线模板: the templates of one category (or of a search). A picture book template opens the
 * book editor; another is downloaded into the local templates and then used as a local one.
 */
public class TemplateWebFragment extends BaseFragment {

    /**
     * Argument keys: newInstance writes them and onCreateView reads them back, so the two must use
     * the same keys.
     */
    private static final String KEY_URL = "template_url";
    private static final String KEY_SORT = "template_sort";
    private static final String KEY_BOOK = "template_book";
    private static final String KEY_DELUXE = "template_deluxe";

    /**
     * Host callbacks; may be null, and each call site checks it first.
     */
    private AEPageListener mListener;
    private SortModel mSortModel;
    private TemplateAdapter mAdapter;
    private TextView mTvState;
    /**
     * Read from the arguments in onCreateView; it picks the api type sent to SortModel and whether
     * a tap opens the editor or downloads.
     */
    private boolean mIsBook;
    /**
     * Lets only one download or unpack run at a time: set just before the request, cleared when
     * unpacking ends or the download is canceled.
     */
    private boolean mDownloading = false;

    /**
     * @param sortApi  the category (id "search" with the name as the words searched for)
     * @param isBook   picture book templates
     * @param isDeluxe the deluxe layout: names hidden
     */
    public static TemplateWebFragment newInstance(String dataUrl, ISortApi sortApi, boolean isBook, boolean isDeluxe) {
        // Every setting travels in the arguments bundle, so Android can hand the same values to a
        // recreated fragment.
        TemplateWebFragment fragment = new TemplateWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, dataUrl);
        bundle.putParcelable(KEY_SORT, sortApi);
        bundle.putBoolean(KEY_BOOK, isBook);
        bundle.putBoolean(KEY_DELUXE, isDeluxe);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(AEPageListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_template_web, container, false);
        Bundle args = getArguments();
        mIsBook = args.getBoolean(KEY_BOOK);
        ISortApi sortApi = args.getParcelable(KEY_SORT);
        mTvState = $(R.id.tvState);
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new TemplateAdapter(getContext(), Glide.with(this));
        mAdapter.setHideName(args.getBoolean(KEY_DELUXE));
        mAdapter.setListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TemplateShowInfo item) {
                // A null item is ignored. Book templates are not downloaded here; the host is only
                // told to open the editor.
                if (item == null) {
                    return;
                }
                if (mIsBook) {
                    if (mListener != null) {
                        mListener.onEdit();
                    }
                } else {
                    download(item);
                }
            }

            @Override
            public void onDelete(int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        mTvState.setText(R.string.loading);
        // The api type chosen here from mIsBook is passed again to getTemplate below, and the two
        // must agree.
        mSortModel = new SortModel(getContext(), "", args.getString(KEY_URL), mIsBook ? "templateapi_books" : "templateapi",
                new SortModel.DataCallBack() {
                    @Override
                    public void onData(List list, String id) {
                        List<TemplateShowInfo> data = new ArrayList<>();
                        for (Object o : list) {
                            TemplateShowInfo info = (TemplateShowInfo) o;
                            String local = PathUtils.getDownTemplate(info.getFile());
                            if (FileUtils.isExist(local)) {
                                info.setLocalPath(local);
                            }
                            data.add(info);
                        }
                        mAdapter.setList(data);
                        // The state text stays visible only for an empty list and then reads as no
                        // data; its text is set even while hidden.
                        mTvState.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        mTvState.setText(R.string.data_null);
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // The state view keeps the visibility it had from onCreateView and now
                        // shows the no-data text; the host hears onComplete here too, just as
                        // after data.
                        mTvState.setText(R.string.data_null);
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                    }
                });
        // a search sends its words
        boolean search = sortApi != null && SearchHelper.SEARCH_CLOUD_ID.equals(sortApi.getId());
        // The id is empty when no category was given; words go along only for the search id, and
        // null otherwise.
        mSortModel.getTemplate(sortApi == null ? "" : sortApi.getId(), mIsBook ? "templateapi_books" : "templateapi",
                search ? sortApi.getName() : null);
        return mRoot;
    }

    /**
     * Downloads and unpacks a template into the local templates.
     */
    private void download(TemplateShowInfo info) {
        // The checks run in order: a running download drops the tap, an already unpacked template
        // is used at once, and a template with no file url is ignored. For example, a second tap
        // while a zip downloads returns at the first check.
        if (mDownloading) {
            return;
        }
        if (!TextUtils.isEmpty(info.getLocalPath())) {
            onUse(info.getLocalPath());
            return;
        }
        if (TextUtils.isEmpty(info.getFile())) {
            return;
        }
        // Set before the request starts, so a quick second tap is caught by the first check.
        mDownloading = true;
        onToast(getString(R.string.dialog_download_ing));
        // The zip is saved at the path PathUtils.getDownloadZip gives for the file url, then
        // unpacked into the folder that onData checks for.
        new DownLoadUtils(getContext(), 0, info.getFile(), PathUtils.getDownloadZip(info.getFile())).DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long flag, int progress) {
            }

            @Override
            public void Finished(long flag, String localPath) {
                // Unpacking runs in the thread pool: onBackground fills mPath and onEnd reads it.
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    private String mPath;

                    @Override
                    public void onBackground() {
                        try {
                            // Any exception leaves mPath null, which onEnd reports as a failed
                            // download.
                            mPath = FileUtils.unzip(localPath, PathUtils.getDownTemplate(info.getFile()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEnd() {
                        // Cleared before the isAdded check, so the flag is reset even if the
                        // fragment has left its host.
                        mDownloading = false;
                        if (!isAdded()) {
                            return;
                        }
                        if (TextUtils.isEmpty(mPath)) {
                            onToast(getString(R.string.download_failed));
                        } else {
                            // The path is kept on the item, so a later tap takes the local branch
                            // in download.
                            info.setLocalPath(mPath);
                            onToast(getString(R.string.template_downloaded));
                            onUse(mPath);
                        }
                    }
                });
            }

            @Override
            public void Canceled(long flag) {
                mDownloading = false;
            }
        });
    }

    /**
     * A downloaded template is used as a local one is: read, then the host opens it to be filled with media.
     */
    private void onUse(String path) {
        // Reading and opening the template are left to TemplateLocalFragment.onUse; the host's
        // onUse is reached only through the callback given here.
        TemplateLocalFragment.onUse(this, path, () -> {
            if (mListener != null) {
                mListener.onUse();
            }
        });
    }

    /**
     * @return -1: nothing of the page to close
     */
    public int onBackPressed() {
        return -1;
    }

    @Override
    public void onDestroy() {
        // Releases the model when the fragment is destroyed; nulling the field makes the release
        // happen once.
        if (mSortModel != null) {
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }

    public interface AEPageListener {

        /**
         * The templates arrived (or failed)
         */
        void onComplete();

        /**
         * A picture book template was chosen: open the book editor
         */
        void onEdit();

        /**
         * A downloaded template was chosen and read (TemplateManager): open it to fill with media
         */
        void onUse();
    }
}

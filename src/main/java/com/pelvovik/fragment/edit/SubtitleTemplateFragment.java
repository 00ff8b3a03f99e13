/*
 * Loads the template categories, shows the first one in a child selection page, and turns a
 * tapped, downloaded template into a WordTemplateInfo on the timeline. The package is unzipped
 * next to its local file, its config.json gives texts and a place, and the template is registered,
 * drawn and added through the param handler. mCurrentInfo is the template being edited: the input
 * row shows and changes its caption text, and the drag handler is told to edit it. mIsChange makes
 * the first change record an undo step; onSure saves the draft only then and always ends the edit.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 字幕模板: a tap puts a caption template at the play position; its text is changed in the input
 * row. A template already there is edited with onEditWordTemplate.
 */
public class SubtitleTemplateFragment extends BaseFragment {

    private static final String KEY_TYPE_URL = "template_type_url";
    private static final String KEY_URL = "template_url";
    private static final String TYPE = "text_template";
    /**
     * A new template lasts this long (ms).
     */
    private static final int NEW_DURATION = 3000;

    private VideoHandlerListener mListener;
    private EditDragHandler mDragHandler;
    private SortModel mSortModel;
    private DataSelectionFragment mPage;
    /**
     * The template the input row edits; null when none, which disables the input.
     */
    private WordTemplateInfo mCurrentInfo;
    private EditText mEtInput;
    private TextView mTvState;
    /**
     * True once an undo step was recorded for this edit; onSure and onEditWordTemplate reset it.
     */
    private boolean mIsChange = false;

    public static SubtitleTemplateFragment newInstance(String typeUrl, String url) {
        SubtitleTemplateFragment fragment = new SubtitleTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    public void setDragHandler(EditDragHandler dragHandler) {
        mDragHandler = dragHandler;
    }

    /**
     * Edits a template already on the video.
     */
    public void onEditWordTemplate(WordTemplateInfo info) {
        mCurrentInfo = info;
        // The next change to this template records its own undo step.
        mIsChange = false;
        // Does nothing before the view exists; onCreateView calls showCurrent later.
        showCurrent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_template, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_text_template);
        $(R.id.btnSure).setOnClickListener(v -> onSure());
        mTvState = $(R.id.tvState);
        mEtInput = $(R.id.etInput);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText from showCurrent also lands here, but the text then equals the caption,
                // so nothing happens; only a real edit records a step, sets the text and redraws.
                if (mCurrentInfo != null && !TextUtils.equals(s, mCurrentInfo.getCaption().getText())) {
                    onChange();
                    mCurrentInfo.setText(s.toString());
                    mCurrentInfo.refresh(false);
                }
            }
        });
        String typeUrl = getArguments() == null ? null : getArguments().getString(KEY_TYPE_URL);
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        mTvState.setText(R.string.loading);
        mSortModel = new SortModel(getContext(), typeUrl, url, TYPE, new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // Only the first category is shown; an empty list, or a callback after the
                // fragment was removed, shows the no-data text instead.
                if (list.isEmpty() || !isAdded()) {
                    mTvState.setText(R.string.data_null);
                    return;
                }
                mTvState.setVisibility(View.GONE);
                showPage(url, list.get(0));
            }

            @Override
            public void onFailed(String error) {
                mTvState.setText(R.string.data_null);
            }
        });
        mSortModel.getApiSort();
        showCurrent();
        return mRoot;
    }

    private void showPage(String url, ISortApi sortApi) {
        mPage = DataSelectionFragment.newInstance(TYPE, url, sortApi, 0, true, 1);
        mPage.setListener(new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi api) {
                ICategoryApi item = (ICategoryApi) object;
                // No local path means not downloaded: the download starts and a later tap adds the
                // template.
                if (TextUtils.isEmpty(item.getLocalPath())) {
                    mPage.onDown(position);
                    return;
                }
                mPage.setCheckItem(api.getId(), position);
                addTemplate(api.getId(), item);
            }

            @Override
            public void onData(int index, ArrayList items) {
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.flData, mPage).commitAllowingStateLoss();
    }

    private void addTemplate(String category, ICategoryApi item) {
        // Unzipped once into a folder beside the package file; an existing folder is reused as it
        // is, and an unzip error shows a toast and adds nothing.
        String dir = item.getLocalPath() + "_dir";
        try {
            if (!new File(dir).exists()) {
                FileUtils.unzip(item.getLocalPath(), dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onToast(getString(R.string.add_failed));
            return;
        }
        int start = mListener.getCurrentPosition();
        int end = Math.min(start + NEW_DURATION, mListener.getDuration() - mListener.getParamHandler().getThemeLast());
        // With the play position at 9950 ms, a 10000 ms video and no theme end, end is 10000 and
        // the 50 ms range is under the 100 ms minimum, so nothing is added.
        if (end - start < 100) {
            onToast(getString(R.string.add_failed));
            return;
        }
        mListener.onVideoPause();
        // An undo step is recorded for every template added, whether or not the edit already had
        // one.
        mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_text_template), EditStaticCode.MODE_TEXT_STICKER);
        if (mCurrentInfo != null) {
            // Another template takes the place of the one edited.
            start = mCurrentInfo.getStart();
            end = mCurrentInfo.getEnd();
            // The old template's caption is taken off the video and its entry removed before the
            // new one is added in its time range.
            mCurrentInfo.getCaption().removeListLiteObject();
            mListener.getParamHandler().deleteWordTemplateInfo(mCurrentInfo);
        }
        WordTemplateInfo info = new WordTemplateInfo(category, item.getId(), dir);
        // The template gets its video, time range and texts before its caption is registered and
        // drawn.
        info.setVirtualVideo(mListener.getEditorVideo(), mListener.getEditor());
        info.setTimeline(start, end);
        readTemplate(info, dir);
        info.registeredCaption();
        info.refresh(false);
        mListener.getParamHandler().addWordTemplateInfo(info, true);
        mCurrentInfo = info;
        // Set here so typing into the new template adds no second undo step.
        mIsChange = true;
        showCurrent();
    }

    /**
     * The package's config.json: its texts ("text", one label each; the hint when it gives none) and its place
     * ("rect": left, top, right, bottom, 0-1).
     */
    private void readTemplate(WordTemplateInfo info, String dir) {
        ArrayList<String> texts = new ArrayList<>();
        RectF rect = null;
        // getConfigPath can give null; otherwise the file is read from the folder it was found in,
        // which may lie below dir.
        String config = PathUtils.getConfigPath(dir, "config.json");
        if (config != null) {
            try {
                JSONObject json = new JSONObject(PathUtils.readFile(new File(config).getParent(), "config.json"));
                JSONArray text = json.optJSONArray("text");
                for (int i = 0; text != null && i < text.length(); i++) {
                    texts.add(text.optString(i));
                }
                JSONArray place = json.optJSONArray("rect");
                // Only a rect of four values is used; anything else leaves rect null.
                if (place != null && place.length() == 4) {
                    rect = new RectF((float) place.optDouble(0), (float) place.optDouble(1),
                            (float) place.optDouble(2), (float) place.optDouble(3));
                }
            } catch (JSONException e) {
                // A broken file keeps the texts read before the error and the rect if it was
                // already built.
                e.printStackTrace();
            }
        }
        if (texts.isEmpty()) {
            // A template always gets at least one text.
            texts.add(getString(R.string.subtitle_hint));
        }
        info.setTemplate(rect, texts);
    }

    private void showCurrent() {
        if (mEtInput == null) {
            return;
        }
        String text = mCurrentInfo == null ? "" : mCurrentInfo.getCaption().getText();
        mEtInput.setText(text);
        // The input works only while a template is being edited.
        mEtInput.setEnabled(mCurrentInfo != null);
        if (mDragHandler != null && mCurrentInfo != null) {
            // The drag handler edits the same template on the video.
            mDragHandler.editNewWord(mCurrentInfo);
        }
    }

    private void onChange() {
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_text_template), EditStaticCode.MODE_TEXT_STICKER);
        }
    }

    /**
     * Done: the template stays, the draft is kept.
     */
    public void onSure() {
        if (mIsChange) {
            // The draft is saved only after a change; the drag handler saves whatever it holds
            // either way.
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_TEXT_STICKER);
        }
        if (mDragHandler != null) {
            mDragHandler.onSave();
        }
        mIsChange = false;
        // Cleared before showCurrent, so emptying the input does not count as a change.
        mCurrentInfo = null;
        showCurrent();
        mListener.onSure(false);
    }

    @Override
    public int onBackPressed() {
        onSure();
        return -1;
    }

    @Override
    public void onDestroy() {
        // The model is null when the view was never created or it was already recycled.
        if (mSortModel != null) {
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }
}

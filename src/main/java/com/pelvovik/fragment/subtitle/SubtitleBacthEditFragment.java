/*
 * Shows every extracted subtitle entry of the project in a vertical list and lets the user retext
 * one entry in a bottom edit bar, delete one entry, or delete a checked set. The entries come from
 * the listener's param handler; deletions go back through that handler and the editor is
 * refreshed, while text typed into the edit bar is written straight into the entry being edited.
 * The first change of a session saves one undo step, guarded by mIsChange, which is cleared again
 * on back and when the fragment is shown again. The list also follows the player: a posted sync
 * and onGetCurrentPosition scroll to the entry under the playhead, and user scrolling while paused
 * seeks the player to the top fully visible entry.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BacthEditAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.KeyboardListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.OnSubGlobalLayoutListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;

/*
 *  字幕批量编辑UI
 *
 */
public class SubtitleBacthEditFragment extends BaseFragment {
    private VideoHandlerListener mListener;
    private EditText mEtSubtitle;
    private TextView mTvDelete, mTvSelect;
    private RecyclerView mRvData;
    private ImageView mBackground;
    private RelativeLayout rl_subtitle,mLlSubtitle;
    private BacthEditAdapter mBacthEdit;
    private boolean isSlide=false;
    private boolean mIsSelectAll = false,isPad=false;
    private TextView mTvNum;
    /**
     * Entry whose text the edit bar writes into, set by onEdit; while it is null, typing changes
     * no entry.
     */
    private WordInfoExt mCurrentInfo;
    private ArrayList<WordInfoExt> mWordInfoExts=new ArrayList<>();
    /**
     * True once an undo step has been saved for the current session, so the first of several edits
     * or deletes saves a step and the rest do not.
     */
    private boolean mIsChange=false;
    /**
     * Index of the entry onGetCurrentPosition last scrolled to, starting at -1 so the first match
     * always scrolls.
     */
    int mRefreshPosition=-1;
    private final Runnable mInputRunnable = new Runnable() {
        @Override
        public void run() {
            InputUtls.showInput(mEtSubtitle);
        }
    };

    public static SubtitleBacthEditFragment newInstance(){
        return new SubtitleBacthEditFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener=(VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isPad= SdkEntry.getSdkService().getUIConfig().isPad();
        if(isPad)
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_subtitle_bacth_edit,container,false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_bacth_edit,container,false);
        initView();
        return mRoot;
    }

    private void initView() {
        if(getActivity()!=null)
        {
            View decorView = getActivity().findViewById(android.R.id.content);
            mTreeView=decorView;
        }
        // The list and the count shown in mTvNum both come from this snapshot and are reloaded
        // from the handler whenever the edit bar closes or the fragment reappears.
        mWordInfoExts =mListener.getParamHandler().getExtractWordNewList();
        mLlWordEdit=$(R.id.rl_subtitle);
        mLlSubtitle=(RelativeLayout) $(R.id.ll_bacth);
        mEtSubtitle = (EditText) $(R.id.subtitle_et);
        mEtSubtitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The undo step is recorded once per session, before the first edit lands. The
                // full replacement done by setText in onEdit changes nothing and is skipped.
                if(!mIsChange&&mCurrentInfo!=null&&!s.toString().equals(mCurrentInfo.getText()))
                {
                    mIsChange=true;
                    mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_batch_edit), EditStaticCode.MODE_TEXT_NEW);
                }
                // An emptied field does not leave the entry blank: the hint text is stored in its
                // place.
                final boolean isNull = s.length() <= 0;
                if(mCurrentInfo!=null)
                {
                    if(isNull)
                        mCurrentInfo.setText(mEtSubtitle.getHint().toString());
                    else
                    {
                        String text=s.toString();
                        // A LengthFilter max of 20 with 25 typed characters stores only the first
                        // 20; with no filter getMaxLength gives -1 and the text is stored whole.
                        int max= getMaxLength();
                        if(max>0&&text.length()>max)
                        {
                            mCurrentInfo.setText(text.substring(0,max));
                        }
                        else
                            mCurrentInfo.setText(text);
                    }
                    // The entry is re-measured after every change so the adapter redraws it with
                    // its new size.
                    mCurrentInfo.refreshMeasuring();
                    mBacthEdit.updaInfo(mCurrentInfo);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rl_subtitle=(RelativeLayout) $(R.id.rl_subtitle);

        mBackground = (ImageView) $(R.id.ivBackground);
        mTvDelete = (TextView) $(R.id.tvDelete);
        mTvNum=(TextView) $(R.id.tvNum);
        mTvNum.setText(getString(R.string.vemultitrack_sub_num,mWordInfoExts.size()));
        mTvSelect = (TextView) $(R.id.tvSelect);
        mRvData = (RecyclerView) $(R.id.rvData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvData.setLayoutManager(layoutManager);
        mBacthEdit = new BacthEditAdapter(mContext);
        mBacthEdit.setOnBacthEditListener(new BacthEditAdapter.OnBacthEditListener() {
            @Override
            public void onCb(boolean isSelect) {
                // The delete button is enabled only while the adapter reports a checked item.
                if (isSelect) {
                    mTvDelete.setEnabled(true);
                } else {
                    mTvDelete.setEnabled(false);
                }
            }

            @Override
            public void onEdit(int position) {
                // Playback is paused first so the seek below leaves the player resting on the
                // edited entry.
                mListener.onVideoPause();
                mCurrentInfo=mWordInfoExts.get(position);
                mDragHandler.editNewWord(mCurrentInfo);
                // Positions are in milliseconds; seeking 50 ms past the start puts the playhead
                // strictly inside this entry, because onGetCurrentPosition uses inclusive bounds
                // and a previous entry ending exactly at this start would otherwise match first.
                mListener.onSeekTo(mCurrentInfo.getStart()+50,true);
                mRvData.scrollToPosition(position);
                ((LinearLayoutManager)mRvData.getLayoutManager()).scrollToPositionWithOffset(position,0);
                rl_subtitle.setVisibility(View.VISIBLE);
                String text=mCurrentInfo.getText();
                // This setText fires onTextChanged, which re-stores the same text into
                // mCurrentInfo before the cursor is moved to the end.
                mEtSubtitle.setText(text);
                mEtSubtitle.setSelection(text.length());
                InputUtls.showInput(mEtSubtitle);
            }

            @Override
            public void onDelete(int position) {
                mListener.onVideoPause();
                if(!mIsChange)
                {
                    mIsChange=true;
                    mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_batch_edit), EditStaticCode.MODE_TEXT_NEW);
                }
                // The entry is removed from the param handler and its caption object is removed
                // before the local copy goes, since both steps still read it by position.
                mListener.getParamHandler().deleteWordNewInfo(mWordInfoExts.get(position));
                (mWordInfoExts.get(position)).getCaption().removeListLiteObject();

                mWordInfoExts.remove(position);
                // The editor is refreshed once after deletion and the adapter is given the whole
                // shortened list, so row positions match list indexes again.
                mListener.getEditor().refresh();
                mBacthEdit.addAll(mWordInfoExts);
                mTvNum.setText(getString(R.string.vemultitrack_sub_num,mWordInfoExts.size()));
            }
        });
        mRvData.setAdapter(mBacthEdit);
        mBacthEdit.addAll(mWordInfoExts);
        mRvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll-driven seeking happens only while paused and only once isSlide is set by
                // the posted sync, so scrolling during playback leaves the playhead alone.
                if (!mListener.getEditor().isPlaying()&&isSlide) {
                    mListener.getEditor().pause();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Returns -1 when no row is fully visible, in which case no seek is made.
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(firstVisibleItem>-1)
                    {
                        // Scrolling clears the adapter's edit position before the player is moved
                        // to the top fully visible entry's start.
                        mBacthEdit.setEditPosition(-1);
                        mListener.onSeekTo( mWordInfoExts.get(firstVisibleItem).getStart(),true);
                        mBacthEdit.setCurrentPosition(mWordInfoExts.get(firstVisibleItem).getStart());
                    }
                }
            }
        });

        // A tap on the background first closes the open edit bar and reloads the list; only a tap
        // with the bar already hidden leaves the fragment.
        mBackground.setOnClickListener(v -> {
            hideInput();
            if(rl_subtitle.getVisibility()==View.VISIBLE)
            {
                rl_subtitle.setVisibility(View.GONE);
                mWordInfoExts=mListener.getParamHandler().getExtractWordNewList();
                mBacthEdit.addAll(mWordInfoExts);
                return;
            }
            onBackPressed();
        });
        mTvSelect.setOnClickListener(v -> {
            // Toggles the selection mode: entering it clears all checks, shows a disabled delete
            // button and hides the background; leaving it restores the background and hides
            // delete.
            if (mIsSelectAll) {
                mIsSelectAll = false;
                mTvSelect.setText(mContext.getResources().getText(R.string.vemultitrack_select));
                mBacthEdit.onBackground();
                mTvDelete.setVisibility(View.GONE);
                mTvDelete.setEnabled(true);
                mBackground.setVisibility(View.VISIBLE);

            } else {
                mIsSelectAll = true;
                mBacthEdit.setSelectAll(false);
                mTvSelect.setText(mContext.getResources().getText(R.string.vemultitrack_deselect_all));
                mTvDelete.setEnabled(false);
                mTvDelete.setVisibility(View.VISIBLE);
                mBackground.setVisibility(View.GONE);
            }
        });
        mTvDelete.setOnClickListener(v -> {
            if(!mIsChange)
            {
                mIsChange=true;
                mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_batch_edit), EditStaticCode.MODE_TEXT_NEW);
            }
            // Deletes every entry whose id is in the adapter's checked ids; with ids [7,8,9] and
            // checks [8,9], id 8 is removed at index 1, the loop steps back, and id 9, now at
            // index 1, is removed on the next pass.
            ArrayList<Integer> listCb = mBacthEdit.getCbNum();
            for (int i = 0; i < mWordInfoExts.size(); i++) {
                for (int j = 0; j < listCb.size(); j++) {
                    if(mWordInfoExts.get(i).getId()==listCb.get(j)){
                        mListener.getParamHandler().deleteWordNewInfo(mWordInfoExts.get(i));
                        mWordInfoExts.get(i).getCaption().removeListLiteObject();
                        mWordInfoExts.remove(i);
                        // the next item has moved to index i, check it again
                        i--;
                        break;
                    }

                }
            }
            mListener.getEditor().refresh();
            mBacthEdit.addAll(mWordInfoExts);
            mTvNum.setText(getString(R.string.vemultitrack_sub_num,mWordInfoExts.size()));
        });
        // The first sync to the playhead runs from the view's message queue rather than directly
        // during initView, and only after it is scroll-seeking switched on.
        mRvData.post(new Runnable() {
            @Override
            public void run() {
                onGetCurrentPosition(mListener.getCurrentPosition() / 1000f);
                isSlide=true;
            }
        });
    }
    /**
     * Takes a time in seconds; 3.2 becomes 3200 ms and matches an entry spanning 3000 to 4000 ms,
     * which is highlighted and scrolled to the top. Nothing happens when the matching entry is the
     * one already scrolled to, so repeated playback ticks inside one subtitle do not keep
     * scrolling the list.
     */
    public void onGetCurrentPosition(float time) {
        if (mBacthEdit != null) {
            int ms = (int) (time * 1000);
            for (int i = 0; i < mWordInfoExts.size(); i++) {
                WordInfoExt wordInfo = mWordInfoExts.get(i);
                if (wordInfo.getStart()<=ms&&wordInfo.getEnd()>=ms) {
                    if(mRefreshPosition!=i)
                    {
                        mBacthEdit.setCurrentPosition(ms);
                        mRefreshPosition=i;
                        mRvData.scrollToPosition(i);
                        ((LinearLayoutManager)mRvData.getLayoutManager()).scrollToPositionWithOffset(i,0);
                        break;
                    }
                }

            }

        }
    }
    @Override
    public int onBackPressed(){
        mIsChange=false;
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On reshow the list and count are reloaded and the undo guard reset; mRefreshPosition
        // keeps its old value, so if the same entry still covers the playhead the list is not
        // scrolled.
        if(!hidden)
        {
            mIsChange=false;
            mWordInfoExts=mListener.getParamHandler().getExtractWordNewList();
            mBacthEdit.addAll(mWordInfoExts);
            mTvNum.setText(getString(R.string.vemultitrack_sub_num,mWordInfoExts.size()));

            onGetCurrentPosition(mListener.getCurrentPosition() / 1000f);
        }
    }

    private void hideInput() {
        InputUtls.hideKeyboard(mEtSubtitle);
    }

    /**
     * Returns the max of the first LengthFilter on the edit field, or -1 when it has none.
     */
    private int getMaxLength() {
        for (InputFilter filter : mEtSubtitle.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter)
                return ((InputFilter.LengthFilter) filter).getMax();
        }
        return -1;
    }

    private EditDragHandler mDragHandler;

    public void setDragHandler(EditDragHandler mDragHandler) {
        this.mDragHandler = mDragHandler;
    }
    //底部文字编辑栏
    private View mLlWordEdit;
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private LinearLayout mLlText,mLlLock;//重头文字框
    public void setLlText(LinearLayout layout,LinearLayout linearLayout)
    {
        mLlText=layout;
        mLlLock=linearLayout;
    }

    private OnSubGlobalLayoutListener mGlobalLayoutListener;
    private boolean mShowKey=false;
    private int mDifference=0,mDefaultY=0,mCurrentY=0;
    private float mFixedHeight=0;
    private View mTreeView;
    private boolean mIsChangedByInputManager=true;
    /**
     * Any earlier layout listener is removed before a new one is built, so at most one is
     * registered on the content view at a time.
     */
    private void controlKeyboardLayout() {
        //移除监听
        removeInputListener();
        if (mTreeView != null && mLlText != null && mLlWordEdit != null) {
            mGlobalLayoutListener = new OnSubGlobalLayoutListener(mTreeView, mLlText, mLlWordEdit, null, !SdkEntry.getSdkService().getUIConfig().isPad());
            // Once the panel height has been adjusted by the handler, the new listener is told not
            // to position views by Y itself.
            if (mDifference!=0) {
                mGlobalLayoutListener.setNoSetY(true);
            }
            mGlobalLayoutListener.setHideWordEditer(true);
            mGlobalLayoutListener.setEditHeight(CoreUtils.dip2px(getContext(),45));
            //设置键盘监听
            mGlobalLayoutListener.setListener(new KeyboardListener() {
                @Override
                public void onChange() {
                    if(!isPad){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlSubtitle.getLayoutParams();
                        // A resize is scheduled only when the space below the listener's current Y
                        // is taller than the panel; removing pending messages first collapses a
                        // burst of layout changes into one resize 100 ms after the last.
                        if (mGlobalLayoutListener.getCurrentY() != 0&& CoreUtils.getMetrics().heightPixels-mGlobalLayoutListener.getCurrentY()>layoutParams.height&&mHandler!=null) {
                            mHandler.removeMessages(MSG_PARAMS);
                            mHandler.sendEmptyMessageDelayed(MSG_PARAMS, 100);
                        }
                    }

                }

                @Override
                public void onShow() {
                    // The mShowKey guard makes onShow and onHide act once per keyboard transition
                    // even if the listener reports the same state repeatedly.
                    if(mShowKey)
                        return;
                    mCurrentY=mGlobalLayoutListener.getCurrentY();
                    mShowKey=true;
                    mDragHandler.registeredCaption();
                    setInputHeight(true);
                }

                @Override
                public void onHide() {
                    if (!mShowKey) {
                        return;
                    }
                    mShowKey=false;
                    mBacthEdit.setEditPosition(-1);
                    setInputHeight(false);
                }
            });
            // The default Y is read from the first listener and then pushed into each later one,
            // so all of them share the same baseline.
            if (mDefaultY <= 0) {
                mDefaultY = mGlobalLayoutListener.getDefaultY();
            } else {
                mGlobalLayoutListener.setDefaultY(mDefaultY);
            }
            //注册监听
            mTreeView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    private void removeInputListener() {
        // Unregisters the listener, lets it undo its layout changes with resetUI, and drops it so
        // a later call does nothing.
        if(mTreeView!=null&&mGlobalLayoutListener!=null)
        {
            mTreeView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener.resetUI();
            mGlobalLayoutListener=null;
        }
    }

    //输入框高度伸缩
    private void setInputHeight(final boolean big) {
        // Height changes are made only on phones; on pads the edit field keeps its layout height.
        if(isPad)
            return;
        final int singleLineHeight = CoreUtils.dip2px(mContext,30);//单行高度
        final int lineHeight = CoreUtils.dip2px(mContext,18);//单行高度
        if (big) {
            mEtSubtitle.post(() -> {
                int realHeight=0;
                int line = mEtSubtitle.getLineCount();
                // Height grows by 18 dp per line over the first, on top of 30 dp for one line: 3
                // lines give 66 dp, and 4 or more lines are capped at 84 dp.
                if (line > 4){
                    realHeight = 3 * lineHeight+singleLineHeight;
                }
                else if (line <= 1){
                    realHeight = singleLineHeight;
                }
                else
                    realHeight = (line-1) * lineHeight+singleLineHeight;
                RelativeLayout.LayoutParams param = ((RelativeLayout.LayoutParams) mEtSubtitle.getLayoutParams());
                param.height = realHeight;
                mEtSubtitle.setLayoutParams(param);
                // The text box is lifted by the growth above one line so it stays above the taller
                // field; the shrink branch puts it back at mCurrentY.
                mLlText.setY(mCurrentY-realHeight+singleLineHeight);
            });
        } else {
            mEtSubtitle.post(() -> {
                RelativeLayout.LayoutParams param = ((RelativeLayout.LayoutParams) mEtSubtitle.getLayoutParams());
                param.height = singleLineHeight;
                mEtSubtitle.setLayoutParams(param);
                mLlText.setY(mCurrentY);
            });
        }
    }

    private final int MSG_PARAMS=5703;
    //把未覆盖的地方调整到下方
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==MSG_PARAMS&&!isPad)
            {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlSubtitle.getLayoutParams();
                if(mGlobalLayoutListener.getCurrentY()!=0)
                {
                    // The space below the listener's current Y becomes the panel's new height, and
                    // mDifference records how much it grew, which then shifts the text box down
                    // and adds to the lock row's 20 px bottom margin.
                    int flag= CoreUtils.getMetrics().heightPixels-mGlobalLayoutListener.getCurrentY();
                    mDifference=flag-layoutParams.height;
                    layoutParams.height=flag;
                    mLlSubtitle.setLayoutParams(layoutParams);
                    mGlobalLayoutListener.setNoSetY(true);
                    mLlText.setY(mGlobalLayoutListener.getCurrentY()+mDifference);
                    if(mLlLock!=null)
                    {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlLock.getLayoutParams();
                        params.bottomMargin=20+mDifference;
                        mLlLock.setLayoutParams(params);
                    }

                    setInputHeight(true);
                }

            }
            // Returning false leaves the message available to the Handler's own handleMessage as
            // well.
            return false;
        }
    });
}

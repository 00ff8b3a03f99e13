/*
 * Runs speech recognition over a project's media or music and turns each recognized sentence into
 * short, timed caption objects. aiIdentifySubtitles and aiIdentifyLyrics first pass the checks in
 * aiIdentify, then show a loading dialog and hand their sources to SubtitleFragmentModel, with
 * this object as the callback. onResult either splits the sentences into pieces with interpolated
 * times and passes them to the OnTextListener, or maps the error string to a code and a message.
 * mIsAiIng blocks a second request until onResult runs. setListener must be called beforehand,
 * because aiIdentify rejects a null listener.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.bean.FindText;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字处理 handler
 */
public class EditTextHandler implements SubtitleFragmentModel.IAudioAutoRecognitionCallBack {
    /**
     * The flag is static, so it is shared by all instances. Once the server reports no free quota,
     * every later request in the process is refused before the model is called.
     */
    private static boolean bAudioMonthRunOutTime = false;
    /**
     * mList is only ever cleared in this class, so onSuccess receives it empty; the generated
     * captions go into mNewList.
     */
    protected ArrayList<WordInfo> mList = new ArrayList<>();
    protected ArrayList<WordInfoExt> mNewList = new ArrayList<>();
    private final SubtitleFragmentModel mModel;
    private final Context mContext;
    private final VideoHandlerListener mVideoListener;
    private LoadingDialog mLoadingDialog;

    private OnTextListener mListener;
    //是否正在AI识别
    private boolean mIsAiIng = false;
    /**
     * Passed through to onSuccess to say whether existing captions should be replaced; lyric
     * recognition always sets it to false.
     */
    private boolean mIsClear = false;

    public EditTextHandler(Context context, VideoHandlerListener listener) {
        this.mContext = context;
        this.mVideoListener = listener;
        mModel = new SubtitleFragmentModel();
    }

    public void aiIdentifySubtitles(List<Scene> mediaObjects, List<CollageInfo> collageInfoList, List<SoundInfo> duetList, boolean clear) {
        if (aiIdentify()) return;
        mIsClear = clear;
        showLoading(mContext.getString(R.string.auto_recognition_ing));
        mIsAiIng = true;
        mModel.onAi(mContext, mediaObjects, collageInfoList, duetList, this);
    }

    public void aiIdentifyLyrics(ArrayList<SoundInfo> mSoundInfoList) {
        if (aiIdentify()) return;
        mIsClear = false;
        if (mSoundInfoList != null && mSoundInfoList.size() > 0) {
            showLoading(mContext.getString(R.string.auto_recognition_ing));
            mIsAiIng = true;
            mModel.onAi(mContext, null, null, mSoundInfoList, this);
        } else {
            onToast(R.string.error_music_none);
        }
    }

    /**
     * Returns true when a request must not start. A request already running is refused silently,
     * while the other failures show a message; reaching the end sends type 3 (start) to the
     * listener.
     */
    private boolean aiIdentify() {
        if (mIsAiIng) {
            return true;
        }
        if (mContext == null || mListener == null || mList == null) {
            onToast(R.string.unknown_mistake);
            return true;
        }
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onToast(R.string.please_check_network);
            return true;
        }
        if (bAudioMonthRunOutTime) {
            onToast(R.string.auto_server_error);
            mListener.onHideAI(1);
            return true;
        }
        mListener.onHideAI(3);
        return false;
    }

    /**
     * 语音识别API返回数据的回调，用户通过这个回调获取到语音识别的结果
     *
     * @param audioTextInfos 识别出的文字
     * @param error          语音识别异常
     */
    @Override
    public void onResult(List<FindText.TextInfo> audioTextInfos, String error) {
        // Both lists are cleared first, so results from an earlier run never accumulate.
        mNewList.clear();
        mList.clear();
        if (null != audioTextInfos && audioTextInfos.size() > 0) {
            for (int i = 0, len = audioTextInfos.size(); i < len; i++) {
                createWord(audioTextInfos.get(i));
            }
            mListener.onSuccess(mList, mNewList, mIsClear);
            hideLoading();
        } else {
            int result = -1;
            hideLoading();
            if (TextUtils.isEmpty(error)) {
                onToast(R.string.auto_recognition_failed);
                if (mListener != null) {
                    mListener.onHideAI(0);
                }
            } else {
                // The error string is mapped to a code and then to an onHideAI type. For example,
                // "FailedOperation.UserHasNoFreeAmount" gives 3, which sends type 1, sets the
                // static quota flag and shows auto_server_error. "export_error" and "Cancel AI"
                // send 0, "none_audio" sends 2 with a localized message, and an unknown string
                // sends 1 and shows the raw text.
                switch (error) {
                    case "export_error":
                        result = 1;
                        break;
                    case "Cancel AI":
                        result = 0;
                        break;
                    case "none_audio":
                        result = 2;
                        break;
                    case "FailedOperation.UserHasNoFreeAmount":
                        result = 3;
                        break;
                    case "AuthFailure.SecretIdNotFound":
                        result = 4;
                        break;
                }
                switch (result) {
                    case 0:
                    case 1:
                        result = 0;
                        break;
                    case 2:
                        error = mContext.getString(R.string.ai_none_audio);
                        break;
                    case 3:
                        result = 1;
                        bAudioMonthRunOutTime = true;
                        error = mContext.getString(R.string.auto_server_error);
                        break;
                    case 4:
                        result = 1;
                        error = mContext.getString(R.string.secret_id_not_found);
                        break;
                    default:
                        result = 1;
                        break;
                }
                if (mListener != null) {
                    mListener.onHideAI(result);
                }
                // error is rewritten only for codes 2, 3 and 4, so it still equals "Cancel AI" in
                // the cancel case, and the localized cancel word is shown instead.
                onToast(error.equals("Cancel AI") ? mContext.getResources().getString(R.string.cancel) : error);
            }
        }
        // The flag is reset on both success and failure, so the next request can start.
        mIsAiIng = false;
    }

    /**
     * Converts seconds to milliseconds and spreads the sentence span evenly over its
     * non-punctuation characters. Offsets advance only by segment lengths, so punctuation takes no
     * time. Example: a 15-character sentence from 0 s to 1.5 s gives space 1500 and length 15. The
     * first 10 characters become 20..980 ms, and the 5-character remainder starts at 10*1500/15 =
     * 1000 and becomes 1020..1480 ms.
     */
    private void createWord(FindText.TextInfo info) {
        String text = info.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = MiscUtils.s2ms(info.getStart());
        float space = MiscUtils.s2ms(info.getEnd()) - start;

        int length = text.length() - getSymbolNum(text);
        String[] temp = breakSentence(text);
        int action = 0;
        for (String s : temp) {
            // Each segment is cut into 10-character chunks. A remainder of up to 3 characters is
            // merged into the last chunk, so a 13-character segment stays one piece; a longer
            // remainder becomes its own piece.
            int i = s.length() / 10;
            int j = s.length() % 10;
            if (i > 0) {
                for (int v = 0; v < i; v++) {
                    String substring;
                    if (v == i - 1 && j <= 3) {
                        substring = s.substring(v * 10, (v + 1) * 10 + j);
                    } else {
                        substring = s.substring(v * 10, (v + 1) * 10);
                    }
                    int pieceStart = (int) ((v * 10 + action) * space / length + start);
                    // Each piece is trimmed by 20 ms at both ends, so neighbouring captions do not
                    // touch.
                    addNewWord(substring, pieceStart + 20, (int) (pieceStart + (substring.length() * space / length)) - 20);
                }
                if (j > 3) {
                    String remainder = s.substring(i * 10, i * 10 + j);
                    int remainderStart = (int) ((s.length() - j + action) * space / length + start);
                    addNewWord(remainder, remainderStart + 20, (int) (remainderStart + (remainder.length() * space / length)) - 20);
                }
            } else if (!s.isEmpty()) {
                // For a segment shorter than 10 characters, j equals its length, so the piece
                // starts exactly at the running offset action. Empty strings left by adjacent
                // separators are skipped, and they add 0 to action.
                int pieceStart = (int) ((s.length() - j + action) * space / length + start);
                addNewWord(s, pieceStart + 20, (int) (pieceStart + (s.length() * space / length)) - 20);
            }
            action += s.length();
        }
    }

    /**
     * Each piece becomes an extracted word bound to the current editor, placed centred
     * horizontally at 80% of the height, then registered and refreshed before being collected.
     */
    private void addNewWord(String text, int start, int end) {
        WordInfoExt info = new WordInfoExt();
        info.setIsExtractWord(true);
        info.setVirtualVideo(mVideoListener.getEditorVideo(), mVideoListener.getEditor());
        info.initDefault(text);
        //没有做样式的文字显示在这个位置
        info.getCaption().setCenter(new PointF(0.5f, 0.8f));
        info.setTimeline(start, end);
        info.setText(text);
        info.registeredCaption();
        info.refresh(false);
        mNewList.add(info);
    }

    private String[] breakSentence(String str) {
        // Each single punctuation or whitespace character is a split point, so consecutive
        // separators produce empty strings, which createWord skips.
        String reg = "[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]";
        Pattern pattern = Pattern.compile(reg);
        String[] words = pattern.split(str);
        return words;
    }

    /**
     * Counts separator matches one character at a time, so they can be excluded from the
     * denominator of the time-per-character calculation.
     */
    private int getSymbolNum(String text) {
        String regex = "[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\n]";
        Matcher m = Pattern.compile(regex).matcher(text);
        int i = 0;
        while (m.find()) {
            i++;
        }
        return i;
    }

    /**
     * 显示弹窗LOGO
     */
    private void showLoading(String text) {
        // The dialog is built once and reused. Back and outside touches cannot close it; its own
        // listener cancels the model and discards the dialog, so the next call builds a fresh one.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(mContext).setCancelable(false).setCanceledOnTouchOutside(false).setListener(() -> {
                mModel.cancel();
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }).create();
        }
        mLoadingDialog.show();
        mLoadingDialog.setProgress(text);
    }

    /**
     * 关闭弹窗LOGO
     */
    private void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The field is cleared even when no dialog exists, so the next showLoading always rebuilds
        // the dialog.
        mLoadingDialog = null;
    }

    private void onToast(int resId) {
        if (mContext != null) {
            // Both onToast variants show an auto-hiding dialog and do nothing when there is no
            // context.
            SysAlertDialog.showAutoHideDialog(mContext, 0, resId, 0);
        }
    }

    private void onToast(String msg) {
        if (mContext != null) {
            SysAlertDialog.showAutoHideDialog(mContext, "", msg, 0);
        }
    }

    public void setListener(OnTextListener listener) {
        this.mListener = listener;
    }

    /**
     * 文字处理回调
     */
    public interface OnTextListener {

        /**
         * AI识别结果
         */
        void onSuccess(ArrayList<WordInfo> list, ArrayList<WordInfoExt> newList, boolean clear);

        /**
         * 关闭AI加载页面
         *
         * @param type 0 识别失败或取消
         *             1 识别失败
         *             2 识别为空
         *             3 开始识别
         */
        void onHideAI(int type);
    }
}

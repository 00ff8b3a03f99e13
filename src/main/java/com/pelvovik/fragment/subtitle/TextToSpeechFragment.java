/*
 * Turns subtitle text into speech with the platform TextToSpeech engine. The user can audition it
 * at a chosen speed, pitch and language, then confirm to synthesize it into a temporary audio
 * file. That file is added as a voice-over SoundInfo, or replaces the existing one. setText
 * supplies the text, either from a single WordInfoExt or by joining a WordTemplateInfo's caption
 * items, plus any existing SoundInfo whose rate and pitch seed the seek bars. Confirming runs
 * synthesis on a pool thread; the engine's completion callback posts MSG_SAVE, whose handler calls
 * onBackPressed to measure the file, build the SoundInfo and notify the VideoHandlerListener host.
 */
package com.pelvovik.fragment.subtitle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.TTSViewModel;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class TextToSpeechFragment extends BaseFragment implements View.OnClickListener, TextToSpeech.OnInitListener {

    private final int MSG_SAVE = 1;
    private VideoHandlerListener mListener;
    private SoundInfo mSoundinfo;
    private WordInfoExt mWordInfo;
    private WordTemplateInfo mWordTemplateInfo;
    private TextToSpeech textToSpeech;
    /**
     * Lets the engine-failure recovery in onInit run only once.
     */
    private boolean isInit = true;
    /**
     * Half the rate handed to the engine. speak and synthesizeToFile double it, SoundInfo stores
     * the doubled value, and setText halves it back.
     */
    private float textToSpeechRate = 1.0f;
    private float mPitch = 1.0f;
    /**
     * Length of the synthesized file, set in onBackPressed and used as both the end offset and the
     * trim end of the new SoundInfo.
     */
    private int speechTime = 0;
    private TextView mAudition;
    /**
     * True when setText received a WordInfoExt. It decides whether start, id and speech path are
     * read from or written to the word or the template.
     */
    private boolean isWordInfoExt = false;
    private String mText;
    private Dialog dialog;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment; the save step therefore leaves the engine's callback thread.
     */
    private Handler mHandler = new Handler(message -> {
        if (message.what == MSG_SAVE) {
            onBackPressed();
        }
        return false;
    });
    /**
     * Only utterance id "1", the id given to synthesizeToFile, triggers the save. Errors post it
     * too, so a failed synthesis still reaches onBackPressed and its dialog dismissal.
     */
    private final UtteranceProgressListener mSaveListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            if ("1".equals(utteranceId)) {
                mHandler.sendEmptyMessage(MSG_SAVE);
            }
        }

        @Override
        public void onError(String utteranceId) {
            if ("1".equals(utteranceId)) {
                mHandler.sendEmptyMessage(MSG_SAVE);
            }
        }
    };
    /**
     * Output file of the current synthesis. It is set when the user confirms and cleared at the
     * end of onBackPressed.
     */
    private String path;
    private ExtSeekBar2 mSpeedSb, mPitchSb;
    private boolean isPad = false;
    private RecyclerView mLanguage;
    private LanguageAdapter mLanguageAdapter;
    private TTSViewModel mViewModel;
    /**
     * 是否成功设置音源
     */
    private boolean mIsSetVoiceSuccessfully = false;
    /**
     * 是否吐丝过
     */
    private boolean mIsToast = false;

    public static TextToSpeechFragment newInstance() {
        return new TextToSpeechFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablet configurations use a separate layout; both must provide the same view ids used in
        // initView.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        mViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_text_to_speech, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_text_to_speech, container, false);
        }
        initView();
        return mRoot;
    }

    private void initView() {
        mLanguage = (RecyclerView) $(R.id.rv_language);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLanguage.setLayoutManager(layoutManager);
        mLanguageAdapter = new LanguageAdapter(mContext);
        mLanguageAdapter.addAll(mViewModel.getLanguageList());
        mLanguage.setAdapter(mLanguageAdapter);
        mLanguageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object data) {
                switchLanguage((String) data);
            }
        });
        mAudition = (TextView) $(R.id.btnApplyAll);
        mAudition.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_audition, null);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mAudition.setCompoundDrawables(drawable, null, null, null);
        mAudition.setText(getResources().getString(R.string.audition));
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.sub_menu_text_to_speech));

        // The engine initializes asynchronously and reports to onInit. Until that succeeds,
        // mIsSetVoiceSuccessfully stays false and auditioning shows the unsupported-language toast
        // instead.
        textToSpeech = new TextToSpeech(getContext(), this);
        mAudition.setOnClickListener(this);
        $(R.id.btnSure).setOnClickListener(this);
        mSpeedSb = (ExtSeekBar2) $(R.id.speed);
        mPitchSb = (ExtSeekBar2) $(R.id.pitch);
        mSpeedSb.setFictitiousCv(true);
        mPitchSb.setFictitiousCv(true);
        // With a maximum of 190, the mapping progress / 95 + 0.1 spans 0.1 at progress 0 to 2.1 at
        // progress 190.
        mSpeedSb.setMax(190);
        mPitchSb.setMax(190);
        mSpeedSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // E.g. progress 95 gives 1.1, and the engine later receives 2.2 because the
                    // rate is doubled when applied.
                    textToSpeechRate = progress * 1.0f / (mSpeedSb.getMax() * 1.0f / 2f) + 0.1f;
                    Log.e(TAG, "onProgressChanged:===> " + textToSpeechRate);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mPitchSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same mapping as speed, but pitch goes to the engine undoubled; progress 95
                    // gives pitch 1.1.
                    mPitch = progress * 1.0f / (mPitchSb.getMax() * 1.0f / 2f) + 0.1f;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Syncs the bars with any rate and pitch that setText stored before the view existed.
        setProgress();

    }

    @Override
    public void onInit(int status) {
        // Chinese is the starting voice. Missing data or an unsupported language keeps auditioning
        // blocked until a language is chosen through switchLanguage.
        if (status == TextToSpeech.SUCCESS) {
            final int result = textToSpeech.setLanguage(Locale.CHINESE);
            mIsSetVoiceSuccessfully = true;
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                mIsSetVoiceSuccessfully = false;
            }
        } else if (status == TextToSpeech.ERROR) {
            // On the first engine failure only, the engine is shut down and dropped. The user is
            // sent to the system's TTS data check screen, falling back to the speech engine's page
            // in the market app and then in a browser.
            if (isInit) {
                if (textToSpeech != null) {
                    textToSpeech.shutdown();
                }
                textToSpeech = null;
                isInit = false;
                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    startActivityForResult(installIntent, 0);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("market://details?id=" + "com.google.android.tts" + "&hl=fr");
                    Intent marketFound = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags ensure that the activity is launched in its own, new activity task.
                    marketFound.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(marketFound);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.tts" + "&hl=fr")));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btnApplyAll) {
            //试听
            if (!mIsSetVoiceSuccessfully && !mIsToast) {
                mIsToast = false;
                Toast.makeText(mContext, "TTS暂时不支持这种语言的朗读。", Toast.LENGTH_LONG).show();
                return;
            }
            // Nothing happens while the engine is still speaking. Otherwise the queue is stopped
            // and the current pitch and doubled rate are applied before speaking with QUEUE_FLUSH.
            if (null != textToSpeech && !textToSpeech.isSpeaking()) {
                textToSpeech.stop();
                textToSpeech.setPitch(mPitch);
                textToSpeech.setSpeechRate(textToSpeechRate * 2f);
                textToSpeech.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else if (i == R.id.btnSure) {
            // If the existing SoundInfo already matches the current doubled rate, pitch and text,
            // nothing is re-synthesized and the host's onSure gets false.
            if (mSoundinfo != null && textToSpeechRate * 2f == mSoundinfo.getTextToSpeechRate()
                    && mPitch == mSoundinfo.getTextToSpeechPitch()
                    && mText.equals(mSoundinfo.getName())) {
                mListener.onSure(false);
                return;
            }
            if (null == textToSpeech) {
                return;
            }
            // Non-cancelable loading dialog, dismissed by onBackPressed once the save step runs.
            setDialog();
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    textToSpeech.stop();
                    // The file name is the text's hash code followed by Utils.getId(), placed in
                    // the temp directory.
                    path = PathUtils.getFilePath(PathUtils.getRdTempPath(), mText.hashCode() + Utils.getId() + ".mp3");

                    // The File-based synthesizeToFile overload needs Lollipop. On older versions
                    // the save step is posted at once without writing a file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textToSpeech.setPitch(mPitch);
                        textToSpeech.setSpeechRate(textToSpeechRate * 2f);
                        // synthesizeToFile returns once the request is queued, so the save runs
                        // when the engine reports the utterance done.
                        textToSpeech.setOnUtteranceProgressListener(mSaveListener);
                        // A non-SUCCESS return means the request was not queued and no callback
                        // will come, so the save is posted directly.
                        if (textToSpeech.synthesizeToFile(mText, null, new File(path), "1") != TextToSpeech.SUCCESS) {
                            mHandler.sendEmptyMessage(MSG_SAVE);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_SAVE);
                    }
                }
            });
        }
    }

    /**
     * Text comes from the WordInfoExt, or its hint text when the text is null. Otherwise it is
     * built from every template caption item, using hint content for null text and adding a comma
     * after each item: "Hi" and "there" give "Hi,there,". A SoundInfo's stored rate is halved
     * back, so 2.0 becomes 1.0; without one, rate and pitch reset to 1.0.
     */
    public void setText(WordTemplateInfo wordTemplateInfo, WordInfoExt Word, SoundInfo sound) {
        mWordTemplateInfo = wordTemplateInfo;
        mWordInfo = Word;
        mSoundinfo = sound;
        if (Word != null) {
            isWordInfoExt = true;
            mText = mWordInfo.getText();
            if (mText == null) {
                mText = mWordInfo.getHintText();
            }
        } else if (wordTemplateInfo != null) {
            isWordInfoExt = false;
            ArrayList<CaptionItem> captionItems = wordTemplateInfo.getCaption().getCaptionAll();
            StringBuilder sb = new StringBuilder();
            if (captionItems != null && captionItems.size() > 0) {
                for (CaptionItem item : captionItems) {
                    if (item.getTextContent() == null) {
                        sb.append(item.getHintContent());
                    } else {
                        sb.append(item.getTextContent());

                    }
                    sb.append(",");
                }

            }
            mText = sb.toString();
            Log.e(TAG, "setText:mWordTemplateInfo===> " + mText);

        }
        if (sound == null) {
            textToSpeechRate = 1.0f;
            mPitch = 1.0f;
        } else {
            textToSpeechRate = sound.getTextToSpeechRate() / 2f;
            mPitch = sound.getTextToSpeechPitch();
        }
        setProgress();
    }

    private void setProgress() {
        if (mSpeedSb != null) {
            // Progress is (value - 0.1) / 2 × max, e.g. 1.0 with max 190 gives 86.
            mSpeedSb.setProgress(Math.round((textToSpeechRate - 0.1f) / 2f * mSpeedSb.getMax()));
        }
        // Both bars get a maximum of 190 in initView, so pitch uses the same inverse scale as
        // speed.
        if (mPitchSb != null) {
            mPitchSb.setProgress(Math.round((mPitch - 0.1f) / 2f * mSpeedSb.getMax()));
        }
    }

    /**
     * Asks whether to replace the existing voice-over (first listener, addToSpeech) or add a new
     * one (second listener, addTextToSpeech). The dialog cannot be cancelled by back or outside
     * touches.
     */
    private void onShowAlert() {


        Dialog alertDialog = SysAlertDialog.createAlertDialog(mContext,
                (dialog1, which) -> {
                    addToSpeech();
                    dialog1.dismiss();
                },
                (dialog12, which) -> {
                    addTextToSpeech();
                    dialog12.dismiss();
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Doubles as the save step run from MSG_SAVE. With a path, the file's duration from
     * VirtualAudio.getMediaInfo is scaled by 1000 into speechTime. A positive length asks
     * replace-or-add when a SoundInfo exists, or adds directly; otherwise only the loading dialog
     * closes. Without a path the host's onSure gets false. The path is cleared either way.
     */
    @Override
    public int onBackPressed() {
        if (!TextUtils.isEmpty(path)) {
            speechTime = (int) (VirtualAudio.getMediaInfo(path, null) * 1000f);
            if (speechTime > 0) {
                if (mSoundinfo != null) {
                    onShowAlert();
                } else {
                    addTextToSpeech();
                }
            }
            dialog.dismiss();
        } else {
            mListener.onSure(false);
        }
        path = null;
        return -1;
    }

    /**
     * 添加
     */
    private void addTextToSpeech() {
        // Starts at the subtitle's start and reuses its id. E.g. start 2000 and speechTime 1500
        // give end 3500 with trim end 1500. A copy becomes the current SoundInfo so a later
        // confirm can compare against it.
        SoundInfo soundInfo = new SoundInfo();
        final int start;
        if (isWordInfoExt) {
            start = mWordInfo.getStart();
        } else {
            start = mWordTemplateInfo.getStart();
        }
        soundInfo.setStart(start);
        soundInfo.setEnd(start + speechTime);
        soundInfo.setTrimEnd(speechTime);
        if (isWordInfoExt) {
            soundInfo.setId(mWordInfo.getId());
        } else {
            soundInfo.setId(mWordTemplateInfo.getId());
        }
        soundInfo.setName(mText);
        soundInfo.setPath(path);
        soundInfo.setTextToSpeechRate(textToSpeechRate * 2f);
        soundInfo.setTextToSpeechPitch(mPitch);
        mListener.getParamHandler().addFictitiousCv(soundInfo, true);
        mSoundinfo = new SoundInfo(soundInfo);
        onSure();
    }

    /**
     * 替换
     */
    private void addToSpeech() {
        // Keeps the existing SoundInfo's start and id, so the new audio takes the old clip's slot;
        // only length, text, path, rate and pitch change.
        SoundInfo soundInfo = new SoundInfo();
        final int start = mSoundinfo.getStart();
        soundInfo.setStart(start);
        soundInfo.setEnd(start + speechTime);
        soundInfo.setTrimEnd(speechTime);
        soundInfo.setId(mSoundinfo.getId());
        soundInfo.setName(mText);
        soundInfo.setPath(path);
        soundInfo.setTextToSpeechRate(textToSpeechRate * 2f);
        soundInfo.setTextToSpeechPitch(mPitch);
        mListener.getParamHandler().replaceFictitiousCv(soundInfo, true);
        mSoundinfo = new SoundInfo(soundInfo);
        onSure();
    }

    /**
     * Marks the source subtitle as voiced with the new path, refreshes the host and editor, and
     * clears the host container, only logging any exception. It then reports success and calls
     * onSelectData for the SoundInfo, word and template in that order, skipping any that is null.
     */
    private void onSure() {
        if (isWordInfoExt) {
            mWordInfo.setSpeechPath(path);
            mWordInfo.setCV(true);
        } else {
            mWordTemplateInfo.setSpeechPath(path);
            mWordTemplateInfo.setCv(true);
        }
        mListener.onRefresh(false);
        mListener.getEditor().refresh();
        try {
            mListener.getContainer().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListener.onSure(true);
        if (mSoundinfo != null) {
            mListener.onSelectData(mSoundinfo.getId());
        }
        if (mWordInfo != null) {
            mListener.onSelectData(mWordInfo.getId());
        }
        if (mWordTemplateInfo != null) {
            mListener.onSelectData(mWordTemplateInfo.getId());
        }
    }


    /**
     * Drops the subtitle references, then stops and shuts down the engine. initView creates a new
     * engine the next time the view is built.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSoundinfo = null;
        mWordInfo = null;
        mWordTemplateInfo = null;
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        textToSpeech = null;
    }

    private void setDialog() {
        dialog = SysAlertDialog.createAlertDialog(mContext, R.drawable.vemultitrack_ic_loading_black);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The view model switches the live engine's language. Results 0 and 1 count as a usable voice
     * and anything else blocks auditioning; the toast flag is reset so the warning can show again.
     */
    public void switchLanguage(String data) {
        int result = mViewModel.setLanguage(data, textToSpeech);
        if (result != 0 && result != 1) {
            mIsSetVoiceSuccessfully = false;
        } else {
            mIsSetVoiceSuccessfully = true;
        }
        mIsToast = false;
    }
}

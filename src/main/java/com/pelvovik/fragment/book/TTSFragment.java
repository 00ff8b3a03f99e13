/*
 * Provides a text-to-speech dubbing panel built on the platform TextToSpeech engine. onCreateView
 * creates the engine, with this fragment as its init listener, and fills a RecyclerView with
 * languages from TTSViewModel. Picking a language re-targets the engine. The pitch and speed
 * sliders set two floats that are applied before each utterance. The generate buttons preview the
 * text aloud with speak. The use button renders the same text to a temporary mp3 on a pool thread
 * and passes the file path through mHandler to ClickListener.onUseDubbing. The text must be
 * supplied through setContent or setClickListenr before either action, and onDestroyView shuts the
 * engine down.
 */
package com.pelvovik.fragment.book;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.TTSViewModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.Locale;

public class TTSFragment extends BaseFragment implements View.OnClickListener, TextToSpeech.OnInitListener {
    private RecyclerView rvVoice;
    private TextView tvGenerateDubbing;
    private TextView tvGenerateDubbingOne;
    private LinearLayout llGenerateDubbing;

    private TextView tvUseDubbing;
    private ImageView imgClose;
    private ExtSeekBar2 factorSeekBar;
    private ExtSeekBar2 speedSeekBar;


    private LanguageAdapter mLanguageAdapter;

    public static TTSFragment newInstance() {

        Bundle args = new Bundle();

        TTSFragment fragment = new TTSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_tts, container, false);

        // The engine starts up asynchronously; until onInit reports SUCCESS,
        // mIsSetVoiceSuccessfully stays false and generating only shows the failure toast.
        textToSpeech = new TextToSpeech(getContext(), this);
        // The model is scoped to this fragment, so it lasts across configuration changes for as
        // long as the fragment does.
        mViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        init();
        onListener();
        return mRoot;
    }

    private void init() {
        imgClose = mRoot.findViewById(R.id.img_close);
        rvVoice = mRoot.findViewById(R.id.rv_voice);
        factorSeekBar = (ExtSeekBar2) mRoot.findViewById(R.id.pitch);
        speedSeekBar = (ExtSeekBar2) mRoot.findViewById(R.id.speed);
        tvGenerateDubbing = mRoot.findViewById(R.id.tv_generate_dubbing);
        tvGenerateDubbingOne = mRoot.findViewById(R.id.tv_generate_dubbing_one);
        llGenerateDubbing = mRoot.findViewById(R.id.ll_generate_dubbing);
        tvUseDubbing = mRoot.findViewById(R.id.tv_use_dubbing);
        mLanguageAdapter = new LanguageAdapter(mContext);
        // The language list comes from the view model, and each item is a code that switchLanguage
        // passes back to it.
        mLanguageAdapter.addAll(mViewModel.getLanguageList());

        rvVoice.setAdapter(mLanguageAdapter);
    }

    public void onListener() {
        imgClose.setOnClickListener(this);
        tvGenerateDubbing.setOnClickListener(this);
        tvGenerateDubbingOne.setOnClickListener(this);
        tvUseDubbing.setOnClickListener(this);
        mLanguageAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String language) {
                switchLanguage(language);
            }
        });
        factorSeekBar.setFictitiousCv(true);
        speedSeekBar.setFictitiousCv(true);
        // With a maximum of 190, the formula below maps progress 0 to 190 onto 0.1 to 2.1.
        factorSeekBar.setMax(190);
        speedSeekBar.setMax(190);
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float defaultYuan = 2;
                    // The formula works out to progress / 95 + 0.1; for example, progress 85 gives
                    // about 0.995 and progress 190 gives 2.1. Only user drags update the value, so
                    // setProgress from code leaves pitch untouched.
                    pitch = progress * 1f / (seekBar.getMax() * 1f / defaultYuan) + 0.1f;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float defaultYuan = 2;
                    // The speed slider uses the same mapping as pitch: progress 0 gives rate 0.1,
                    // progress 95 gives 1.1, and progress 190 gives 2.1.
                    textToSpeechRate = progress * 1f / (seekBar.getMax() * 1f / defaultYuan) + 0.1f;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setProgress();

    }

    /**
     * Inverts the slider mapping to place both thumbs at the current values; the default 1.0 gives
     * (1.0 - 0.1) / 2 * 190 = 85.5, which Math.round turns into 86.
     */
    private void setProgress() {
        if (null != speedSeekBar)
            speedSeekBar.setProgress(Math.round((textToSpeechRate - 0.1f) / 2.0f * speedSeekBar.getMax()));
        if (null != factorSeekBar)
            factorSeekBar.setProgress( Math.round((pitch - 0.1f) / 2.0f * factorSeekBar.getMax()));
    }

    @Override
    public void onDestroyView() {
        // Stopping and shutting down release the engine, and setting the field to null makes the
        // later use and generate paths return early.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_close) {//关闭、取消配音
            clickListener.onClose();
        } else if (view.getId() == R.id.tv_generate_dubbing || view.getId() == R.id.tv_generate_dubbing_one) {

            generate_dubbing();
        } else if (view.getId() == R.id.tv_use_dubbing) {
            // The field is null after onDestroyView or after a failed init.
            if (null == textToSpeech) {
                return;
            }

            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                String path;

                @Override
                public void onBackground() {
                    // Stops any preview so it does not overlap with rendering to the file.
                    textToSpeech.stop();
                    // The temporary file name combines the hash code of content with
                    // Utils.getId(), so content must not be null here.
                    path = PathUtils.getFilePath(PathUtils.getRdTempPath(), content.hashCode() + Utils.getId() + ".mp3");
                    // On versions below Lollipop nothing is rendered and onUseDubbing is never
                    // called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textToSpeech.setPitch(pitch);
                        textToSpeech.setSpeechRate(textToSpeechRate);
                        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {
                            }

                            @Override
                            public void onDone(String s) {
                                // onDone runs on an engine thread, so the path is sent as an
                                // MSG_SAVE message and handled by mHandler's callback on its
                                // looper thread.
                                mHandler.obtainMessage(MSG_SAVE, path).sendToTarget();
                            }

                            @Override
                            public void onError(String s) {
                                Log.e(TAG, "onError: " + s);

                            }
                        });
                        // The fixed utterance id "1" is passed but not checked by the listener;
                        // any completed utterance delivers this path.
                        textToSpeech.synthesizeToFile(content, null, new File(path), "1");
                    }
                }
            });

        }

    }

    private void generate_dubbing() {
        // Generation is refused with a toast when the chosen language was not accepted by the
        // engine.
        if (!mIsSetVoiceSuccessfully && !mIsToast) {
            mIsToast = false;
            Toast.makeText(mContext, getString(R.string.vemultitrack_tts_language_failed), Toast.LENGTH_LONG).show();
            return;
        }

        // A new preview is not started while the engine is still speaking, so extra taps are
        // ignored until it stops.
        if (textToSpeech != null && !textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            textToSpeech.setPitch(pitch);
            textToSpeech.setSpeechRate(textToSpeechRate);
            // The listener is replaced on each call, so only the most recent action's callbacks
            // run.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                }

                @Override
                public void onDone(String s) {
                    // Posting back to mHandler moves the visibility change off the engine's
                    // callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setGenerateDubbing(false);
                        }
                    });
                }

                @Override
                public void onError(String s) {
                    Log.e(TAG, "onError: " + s);

                }
            });

            // A fresh UUID gives each preview its own utterance id.
            String id = Utils.getUUID();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops anything still queued. A result other than SUCCESS, or a
                // version below Lollipop, is reported through onDeviceError.
                if (textToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS) {
                    onDeviceError();
                }
            } else {
                onDeviceError();
            }
        }
    }

    private void onDeviceError() {
        onToast(R.string.vemultitrack_tts_not_bind);
    }

    private TextToSpeech textToSpeech;
    /**
     * The text to speak, set only through setContent or setClickListenr.
     */
    private String content;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler;
    /**
     * Limits the install-or-store fallback in onInit to the first ERROR status.
     */
    private boolean isInit = true;
    private TTSViewModel mViewModel;
    /**
     * What identifies a message from the file-rendering path; mHandler's callback acts only on
     * this value.
     */
    private final int MSG_SAVE = 1;
    private boolean mIsSetVoiceSuccessfully = false;//是否支持该语音
    private boolean mIsToast = false;//是否toast提醒过一次不支持

    //算法参数
    private float pitch = 1.0f, textToSpeechRate = 1.0f;

    public TTSFragment() {
        // The callback returns false so the Handler goes on to its own handleMessage; it relies on
        // clickListener having been set before a file finishes rendering.
        mHandler = new Handler(msg -> {
            if (msg.what == MSG_SAVE) {
                clickListener.onUseDubbing((String) msg.obj);
            }
            return false;
        });
    }

    private void switchLanguage(String languageCode) {


        int result = SetLanguage(languageCode);
        // Only LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE count as success; any other result blocks
        // generation in generate_dubbing.
        if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
            mIsSetVoiceSuccessfully = true;
        } else {
            mIsSetVoiceSuccessfully = false;
        }
        mIsToast = false;
    }

    private int SetLanguage(String codeLanguage) {
        return mViewModel.setLanguage(codeLanguage, textToSpeech);
    }


    /**
     * When true, only the single generate button is shown; when false, the row group is shown
     * instead, which happens after a preview finishes and stays until reset() is called.
     */
    private void setGenerateDubbing(boolean isGenerate) {
        if (isGenerate) {
            tvGenerateDubbingOne.setVisibility(View.VISIBLE);
            llGenerateDubbing.setVisibility(View.GONE);
        } else {
            tvGenerateDubbingOne.setVisibility(View.GONE);
            llGenerateDubbing.setVisibility(View.VISIBLE);
        }

    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets the text and the callback target in one call; both must be set before any click reaches
     * onClick.
     */
    public void setClickListenr(String content, ClickListener listener) {
        this.content = content;
        this.clickListener = listener;
    }

    private ClickListener clickListener;

    @Override
    public void onInit(int status) {
        // Chinese is the initial language; missing data or lack of support leaves generation
        // blocked until a language from the list is accepted.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.CHINESE);
            mIsSetVoiceSuccessfully = true;
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                mIsSetVoiceSuccessfully = false;
            }
        } else if (status == TextToSpeech.ERROR && isInit) {
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            textToSpeech = null;
            isInit = false;
            try {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException anf) {
                // If no activity can check voice data, the store page of this TTS engine is
                // opened, and if no store app handles that either, the web version of the page is
                // opened instead.
                final String defaultAppPackageName = "com.google.android.tts";
                Uri marketUri = Uri.parse("market://details?id=" + defaultAppPackageName + "&hl=fr");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException notFoundException) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + defaultAppPackageName + "&hl=fr")));
                }
            }
        }

    }


    /**
     * Restores the single generate button that a finished preview replaced.
     */
    public void reset() {
        setGenerateDubbing(true);
    }

    /**
     * onClose comes from the close icon, and onUseDubbing receives the path of the rendered mp3.
     */
    public interface ClickListener {

        void onClose();

        void onUseDubbing(String path);
    }


}

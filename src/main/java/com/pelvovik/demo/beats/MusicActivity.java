/*
 * Hosts a three-step music flow in one container: a selection fragment, a trim fragment and a
 * beats fragment, which changeFragment swaps using hide and show transactions. Setup waits for the
 * base activity's permission check, and onPermissionsSuccess then opens the selection screen.
 * Picking a track in onMusic stores the shared SoundInfo, which the fragments read back through
 * getMusic and getSoundInfo, and moves on to trimming, or to beats when a beats fragment exists.
 * From the beats screen, onClickNext starts BeatsActivity for a result, and a successful result
 * with a non-empty edit_result is passed back to this activity's caller.
 */
package com.pelvovik.demo.beats;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.BeatsListener;
import com.pelvovik.demo.beats.listener.TrimListener;
import com.pelvovik.demo.music.MusicManager;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.demo.music.OnMusicListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.AlvaZa;

/**
 * 功能:音乐节点
 */
public class MusicActivity extends BaseActivity implements BeatsListener, OnMusicListener, TrimListener {
    /**
     * Request code for BeatsActivity; onActivityResult acts only on results that carry this code.
     */
    public static final int CODE_BEATS = 100;
    /**
     * Kept across switches and reused; onClickMusic drops both step fragments and the chosen sound
     * together, so a new selection starts from scratch.
     */
    private BeatsFragment mBeatsFragment;
    private MusicTrimFragment mMusicTrimFragment;
    /**
     * The fragment now shown in the container; changeFragment hides it before showing another, and
     * onBackPressed, onClickNext and onClose branch on which step it is.
     */
    private BaseFragment mCurrentFragment;
    /**
     * The track chosen in onMusic; while it is non-null, onBackPressed asks for confirmation
     * before leaving.
     */
    private SoundInfo mSoundInfo;
    private FrameLayout mFragmentContainer;

    /**
     * Starts this screen for a result under the caller's request code, using the alpha_in and
     * alpha_out transition.
     */
    public static void newInstance(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MusicActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized AlvaZa the activity closes at once, before any layout is set or
        // permissions are requested.
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_music);
        AppConfiguration.fixAspectRatio(this);
        // init runs only from onPermissionsSuccess, so the container and first fragment are set up
        // once permissions are granted.
        checkPermission();
    }


    private void init() {
        mFragmentContainer = $(R.id.fragment);
        onClickMusic();
    }

    /**
     * Returns to track selection: the trim and beats fragments are removed and forgotten, the
     * chosen sound is cleared, and a new selection fragment is shown.
     */
    private void onClickMusic() {
        if (mMusicTrimFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMusicTrimFragment).commitAllowingStateLoss();
        }
        if (mBeatsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mBeatsFragment).commitAllowingStateLoss();
        }
        mBeatsFragment = null;
        mMusicTrimFragment = null;
        mSoundInfo = null;
        mFragmentContainer.removeAllViews();
        changeFragment(MusicSelectedFragment.newInstance());
    }

    private void onClickBeats() {
        if (mBeatsFragment == null) {
            mBeatsFragment = BeatsFragment.newInstance();
        }
        mBeatsFragment.updateMusic();
        changeFragment(mBeatsFragment);
    }

    /**
     * resetData on a fragment that is not yet added does nothing because its views are missing;
     * the fragment loads the music itself when its view is created.
     */
    private void onClickTrim() {
        if (mMusicTrimFragment == null) {
            mMusicTrimFragment = MusicTrimFragment.newInstance();
        }
        mMusicTrimFragment.resetData();
        changeFragment(mMusicTrimFragment);
    }

    /**
     * Switches the visible fragment: a target that is already added is only shown again and keeps
     * its state, while a new one is added to the container. Asking for the current fragment or for
     * null does nothing. Every transaction uses commitAllowingStateLoss, so it may run after state
     * has been saved.
     */
    private void changeFragment(BaseFragment targetFragment) {
        if (mCurrentFragment == targetFragment || targetFragment == null) {
            return;
        }
        if (mCurrentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        if (targetFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(targetFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().remove(targetFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, targetFragment).show(targetFragment).commitAllowingStateLoss();
        }
        mCurrentFragment = targetFragment;
    }


    @Override
    protected void onPermissionsSuccess() {
        init();
    }

    @Override
    public SoundInfo getSoundInfo() {
        return mSoundInfo;
    }

    @Override
    public void onTrimMusic() {
        onClickTrim();
    }

    @Override
    public void onDeleteMusic() {
        mSoundInfo = null;
    }

    @Override
    public void onAddMusic() {
        onClickMusic();
    }

    @Override
    public void onMusic(SoundInfo info) {
        this.mSoundInfo = info;
        // Stops preview playback from the selection step before switching screens.
        MusicManager.getInstance().stopMusic();
        if (mBeatsFragment == null) {
            onClickTrim();
        } else {
            onClickBeats();
        }
    }



    /**
     * From the beats step, the result of sound.copy() is handed to BeatsActivity, started under
     * CODE_BEATS; from any other step, it advances to beats. Nothing happens while no sound is
     * chosen.
     */
    @Override
    public void onClickNext() {
        SoundInfo sound = mSoundInfo;
        if (sound != null) {
            if (mCurrentFragment == mBeatsFragment) {
                SoundInfo copy = sound.copy();
                BeatsActivity.newInstance(this, copy, CODE_BEATS);
            } else {
                onClickBeats();
            }
        }
    }


    @Override
    public void onClose() {
        // Closing the trim step goes back to beats when a beats fragment exists; otherwise it acts
        // like the back key.
        if (mCurrentFragment == mMusicTrimFragment
                && mBeatsFragment != null) {
            onClickBeats();
        } else {
            onBackPressed();
        }
    }

    @Override
    public SoundInfo getMusic() {
        return mSoundInfo;
    }

    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null) {
            // A fragment that returns anything other than -1 has handled back itself. Otherwise
            // the trim step drops the sound and returns to selection, and any other step leaves
            // through the exit dialog when a sound is chosen or through default back handling when
            // none is.
            int result = mCurrentFragment.onBackPressed();
            if (-1 != result) {
                return;
            }

            if (mCurrentFragment == mMusicTrimFragment) {
                mSoundInfo = null;
                onClickMusic();
                return;
            }
        }

        if (mSoundInfo != null) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }

    }

    private void showExitDialog() {
        // Cancel only dismisses the dialog; confirm dismisses it and finishes, discarding the
        // chosen sound.
        Dialog sysAlertDialog = SysAlertDialog.createAlertDialog(this, getString(R.string.reload_exit_tips),
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel), R.color.sub_menu_bgcolor, (di, i) -> di.dismiss(),
                getString(R.string.sure), R.color.sub_menu_bgcolor, (di, i) -> {
                    di.dismiss();
                    finish();
                }, false, null
        );
        sysAlertDialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops MusicManager playback so preview audio does not continue while the screen is
        // paused.
        MusicManager.getInstance().stopMusic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful beats result with a non-empty edit_result string closes this screen,
        // passing the same Intent up as RESULT_OK; any other result leaves the user on the current
        // step.
        if (requestCode == CODE_BEATS
                && resultCode == RESULT_OK
                && data != null
                && !TextUtils.isEmpty(data.getStringExtra("edit_result"))) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

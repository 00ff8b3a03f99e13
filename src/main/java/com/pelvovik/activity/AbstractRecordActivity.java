/*
 * Base for camera-recording screens. It asks for audio, camera and storage permissions, then hands
 * control to the subclass through onCameraPermissionGranted, both right after the grant and on
 * each later onStart. A main-looper handler runs checkFlashMode 300 ms after each resume and drops
 * the pending call on stop and on destroy. It also provides a shutter sound, auto-hiding notices,
 * a camera-failure dialog the user cannot dismiss, and copying a picture into the gallery.
 */
package com.pelvovik.activity;

import android.Manifest;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.Log;

import java.util.ArrayList;

/**
 * @goal 拍摄相关父类
 */
public abstract class AbstractRecordActivity extends BaseActivity {
    /**
     * Set to true only by onPermissionsSuccess and cleared when checkPermission starts again.
     * onStart reads it to decide whether to run camera setup again.
     */
    protected boolean permissionGranted = false;
    protected boolean mRecordPrepared = false, mCameraPrepared = false;
    protected Handler mHandler;
    /**
     * Kept as one field so that removeCallbacks in onStop and onDestroy matches the same Runnable
     * instance that onResume posted.
     */
    private final Runnable mCheckFlashModeRunnable = this::checkFlashMode;
    protected Dialog mDlgCameraFailed;

    @Override
    protected void onStart() {
        super.onStart();
        if (permissionGranted) {
            // 版本兼容,加入权限话需要一个界面进行初始录制设备
            mRecordPrepared = false;
            onCameraPermissionGranted();

        }
    }

    @Override
    public void checkPermission() {
        // Cleared first so onStart does not start camera setup while the permission request is
        // still open.
        permissionGranted = false;
        //2.请求摄像头权限
        ArrayList<PermissionInfo> list = new ArrayList<>();
        list.add(new PermissionInfo(R.drawable.ic_permission_audio, Manifest.permission.RECORD_AUDIO,
                getString(R.string.vemultitrack_permission_audio),
                getString(R.string.vemultitrack_permission_audio_memo)));

        list.add(new PermissionInfo(R.drawable.ic_permission_camera, Manifest.permission.CAMERA,
                getString(R.string.vemultitrack_permission_camera),
                getString(R.string.vemultitrack_permission_camera_memo)));
        // Write access is requested only below Android 10 (API 29). Read access is requested on
        // every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            list.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.vemultitrack_permission_storage_write),
                    getString(R.string.vemultitrack_permission_storage_write_memo)));
        }
        list.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(R.string.vemultitrack_permission_storage),
                getString(R.string.vemultitrack_permission_storage_memo)));
        checkPermission(list, true);

    }

    @Override
    protected void onPermissionsSuccess() {
        permissionGranted = true;
        onCameraPermissionGranted();
    }

    protected void onCameraPermissionFailed() {

        // Any earlier failure dialog is dismissed first, so at most one is on screen.
        if (null != mDlgCameraFailed) {
            mDlgCameraFailed.dismiss();
            mDlgCameraFailed = null;
        }
        mDlgCameraFailed = SysAlertDialog.showAlertDialog(this, getString(R.string.dialog_tips), getString(R.string.permission_camera_error_p_allow),
                getString(R.string.exit), (dialogInterface, i) -> {
                    finish();
                },
                getString(R.string.setting), (dialogInterface, i) -> Utils.gotoAppInfo(this, getPackageName()));
        // Neither back nor a tap outside closes the dialog. The only ways out are exit, which
        // finishes the activity, and settings, which opens the app info page.
        mDlgCameraFailed.setCancelable(false);
        mDlgCameraFailed.setCanceledOnTouchOutside(false);
    }

    protected void closeCameraFailedDialog() {
        if (null != mDlgCameraFailed) {
            mDlgCameraFailed.dismiss();
            mDlgCameraFailed = null;
        }
    }

    /**
     * 相机权限获取成功
     */
    public abstract void onCameraPermissionGranted();

    /**
     * 检查闪光灯状态
     */
    public abstract void checkFlashMode();

    /**
     * 切换相机
     */
    public abstract void onSwitchCameraButtonClick();

    /**
     * 闪光按钮
     */
    public abstract void onFlashModeClick();

    @Override
    protected void onResume() {
        super.onResume();
        CoreUtils.hideVirtualBar(this);
        // Runs checkFlashMode 300 ms later on the main looper.
        mHandler.postDelayed(mCheckFlashModeRunnable, 300);

    }


    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mCheckFlashModeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mCheckFlashModeRunnable);
    }

    public AbstractRecordActivity() {

        // Created in the constructor rather than in onCreate, so it already exists when onResume,
        // onStop and onDestroy use it.
        mHandler = new Handler(Looper.getMainLooper());
    }


    public final void shootSound() {

        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // No sound plays when the notification stream volume is 0.
            if (volume != 0) {
                MediaPlayer shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null) {
                    // The player releases itself when the clip finishes, so no field needs to hold
                    // it. Any exception while creating or starting it is only printed.
                    shootMP.setOnCompletionListener(MediaPlayer::release);
                    shootMP.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void onAutoToast(String title, String message) {
        SysAlertDialog.showAutoHideDialog(this, title, message, 0);
    }

    public final String insertPicToGallery(String path) {
        // Returns null and shows the failure notice in two cases: the source file is missing, or
        // the gallery copy is not found afterwards. Otherwise it returns the path that
        // Utils.insertToGallery gave back.
        if (!FileUtils.isExist(this, path)) {
            Log.e(TAG, "insertPicToGallery: file not found : " + path);
            onToast(R.string.photo_save_fail);
            return null;
        }
        String str = Utils.insertToGallery(this, path);
        if (FileUtils.isExist(this, str)) {

            return str;
        } else {
            Log.e(TAG, "insertPicToGallery: save gallery failed : " + path + " >" + str);
        }
        onToast(R.string.photo_save_fail);
        return null;
    }
}

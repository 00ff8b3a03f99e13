/*
 * Common base for the app's activities. It applies the stored app language to the context and
 * offers helpers for text, images, visibility, fragment swaps and toasts. It also runs a
 * runtime-permission flow: checkPermission narrows the list to permissions still denied, then
 * either shows an explanation dialog or calls requestPermissions directly.
 * onRequestPermissionsResult then leads to onPermissionsSuccess or to a failure dialog, which
 * opens the settings page or closes the screen. Subclasses hook in by overriding
 * onPermissionsSuccess, onPermissionsCancel or the no-argument checkPermission.
 */
package com.pelvovik.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.base.AbsActivity;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.ui.dialog.PermissionDialog;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.DeviceUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends AbsActivity {
 
    /**
     * Log tag; subclasses such as AbstractRecordActivity use it in their own log calls.
     */
    public String TAG = "baseActivity";

    public String mStrActivityPageName = "baseActivity";



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with one set to the stored app language before the activity
        // uses it, so resources resolve in that language.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, ChangeLanguageHelper.getAppLanguage(newBase)));
    }
    protected boolean isRunning = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isRunning = true;
    }

    /**
     * --适配 刘海屏
     *
     */
    public void showNotchScreen() {
        // The full-screen flag is set only on devices without a notch. Notched devices keep their
        // status bar area.
        if (!DeviceUtils.hasNotchScreen(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


    }
  
  /*-------------------------------------设置字体--------------------------*/


    protected void setText(int viewid, String text) {
        ((TextView) findViewById(viewid)).setText(text);
    }

    protected void setText(int viewid, int textid) {

        ((TextView) findViewById(viewid)).setText(textid);

    }

    protected void setText(View view, int viewid, String text) {
        ((TextView) view.findViewById(viewid)).setText(text);
    }
  
  /*----------------------------------设定图片--------------------------*/

    protected void setImageViewSrc(int viewId, int imageId) {
        ((ImageView) findViewById(viewId)).setImageResource(imageId);
    }
  /*--------------------------显示隐藏----------*/

    public void setViewVisibility(int id, boolean visibility) {

        // Maps true to VISIBLE and false to GONE, never INVISIBLE. It passes animId 0, so no
        // animation is loaded.
        setViewVisibility(id, visibility ? View.VISIBLE : View.GONE, 0);
    }

    protected void setViewVisibility(View v, int id, boolean visibility) {
        setViewVisibility(v, id, visibility, 0);
    }

    /**
     * Looks the id up under viewRoot instead of the activity's content view.
     */
    protected void setViewVisibility(View viewRoot, int id, boolean visibility, int animId) {
        View v = viewRoot.findViewById(id);

        int vis = visibility ? View.VISIBLE : View.GONE;
        // Any running animation is cleared first so that a new one replaces it.
        v.clearAnimation();
        // An animation is attached only when animId is positive and the visibility actually
        // changes. For example, hiding a view that is already GONE just sets GONE again with no
        // animation.
        if (animId > 0) {
            if (v.getVisibility() != vis) {
                v.setAnimation(AnimationUtils.loadAnimation(this, animId));
            }
        }
        v.setVisibility(vis);
    }

    protected void setViewVisibility(int id, int vis,int animId) {
        View v=findViewById(id);
        // An id not found in the layout is ignored.
        if(v!=null){
            v.clearAnimation();
            if (animId > 0) {
                if (v.getVisibility() != vis) {
                    v.setAnimation(AnimationUtils.loadAnimation(this, animId));
                }
            }
            v.setVisibility(vis);
        }
    }



  /*---------------------------Fragment转化-----------------------*/

    /**
     * replace fragment
     *
     * @param id          container id.
     * @param willAddFragment will add fragment.
     */
    protected void changeFragment(int id, Fragment willAddFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, willAddFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved. The change can then be lost if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }
  
  /*----------------------时间转化-----------------------------*/

    /**
     * 获取 时间
     *
     * @param ms 毫秒
     */
    public String getTime(int ms) {
        // Formats the millisecond count through DateTimeUtils with both of its boolean options set
        // to true.
        return DateTimeUtils.stringForMillisecondTime(ms, true, true);
    }

    /**
     * Generic findViewById shortcut. The return type is inferred at the call site, so a wrong type
     * surfaces as a ClassCastException there.
     */
    protected <T extends View> T $(int id) {
        return findViewById(id);
    }
  
  /*------------------------------------Toast-----------------------*/


    public void onToast(String message) {
        // Shows an auto-hiding dialog with no title instead of a system Toast.
        SysAlertDialog.showAutoHideDialog(this, null, message, 0);

    }

    public void onToast(int strResId) {
        onToast(getString(strResId));
    }
/*--------------------权限管理-------------------------------------*/



    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private PermissionDialog mPermissionDialog;
    private PermissionFailDialog mPermissionFailDialog;

    public void checkPermission() {
        ArrayList<PermissionInfo> list = new ArrayList<>();
        // Default list: storage write below Android 10, storage read on every version. Subclasses
        // override this method to request more.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            list.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.vemultitrack_permission_storage_write),
                    getString(R.string.vemultitrack_permission_storage_write_memo)));
        }
        list.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(R.string.vemultitrack_permission_storages),
                getString(R.string.vemultitrack_permission_storage_memos)));
        checkPermission(list, true);

    }

    /**
     * 检查权限，未授予的权限按需先弹出说明对话框再申请
     */
    public void checkPermission(ArrayList<PermissionInfo> list, boolean showAlert) {
        // Below Android 6 (API 23) there are no runtime permissions, so success is reported at
        // once. A null list is handled the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && list != null) {
            ArrayList<PermissionInfo> deniedList = new ArrayList<>();
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (PermissionInfo info : list) {
                String permission = info.getPermission();
                // Keeps only permissions still denied. deniedList feeds the explanation dialog and
                // deniedPermissions the direct request, both in the same order.
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    deniedList.add(info);
                    deniedPermissions.add(permission);
                }
            }
            // Example: with camera granted and audio denied, only audio is explained or requested.
            // If nothing is denied, onPermissionsSuccess runs synchronously inside this call.
            if (deniedList.isEmpty()) {
                onPermissionsSuccess();
            } else if (showAlert) {
                onAlertPermission(deniedList);
            } else {
                requestPermissions(deniedPermissions.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
            }
        } else {
            onPermissionsSuccess();
        }
    }

    /**
     * Opens the system app-details page for this package and then finishes this activity.
     */
    private void actionPermissionSetting() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        finish();
    }

    private void onAlertPermission(ArrayList<PermissionInfo> permissions) {
        // Returns early while an explanation dialog is still showing, so repeated checks do not
        // stack dialogs.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        mPermissionDialog = new PermissionDialog.Builder(this)
                .setPermissionList(permissions)
                .setListener(new PermissionDialog.OnClickItemListener() {
                    @Override
                    public void onSure() {
                        mPermissionDialog.dismiss();
                        // Requests exactly the permissions shown in the dialog, which are the
                        // denied ones passed in.
                        String[] permissionArray = new String[permissions.size()];
                        for (int i = 0; i < permissions.size(); i++) {
                            permissionArray[i] = permissions.get(i).getPermission();
                        }
                        requestPermissions(permissionArray, REQUEST_CODE_PERMISSIONS);
                    }

                    @Override
                    public void onCancel() {
                        mPermissionDialog.dismiss();
                        // Declining the explanation goes to onPermissionsCancel, which finishes
                        // the activity unless a subclass overrides it.
                        onPermissionsCancel();
                    }
                })
                .create();
        mPermissionDialog.show();
    }

    protected void onPermissionsFail() {
        // Same guard as the explanation dialog: no second failure dialog while one is showing.
        if (mPermissionFailDialog != null && mPermissionFailDialog.isShowing()) {
            return;
        }
        mPermissionFailDialog = new PermissionFailDialog.Builder(this)
                .setListener(new PermissionFailDialog.OnClickItemListener() {
                    @Override
                    public void onSure() {
                        mPermissionFailDialog.dismiss();
                        actionPermissionSetting();
                    }

                    @Override
                    public void onCancel() {
                        mPermissionFailDialog.dismiss();
                        finish();
                    }
                })
                .create();
        mPermissionFailDialog.show();
    }

    protected void onPermissionsCancel() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Starts true only when results came back, so an empty result array counts as failure.
            boolean allGranted = grantResults.length > 0;
            // A single non-granted entry fails the whole request and leads to the failure dialog.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                onPermissionsSuccess();
                return;
            }
            onPermissionsFail();
        }
    }

    /**
     * Empty hook, called when every requested permission is held; subclasses put their setup here.
     */
    protected void onPermissionsSuccess() {

    }



    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Requests a garbage collection and a finalization pass on every destroy.
        System.gc();
        System.runFinalization();

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit transition animation on every finish, including in
        // subclasses.
        overridePendingTransition(0, 0);
    }


    /**
     * Empty click handler that subclasses can override.
     */
    public void clickView(View view) {

    }

}

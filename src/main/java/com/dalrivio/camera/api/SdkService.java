/*
 * Holds the network and camera configurations, restoring each from shared preferences as a parcel
 * string at construction and writing them back whenever they are set. A value passed in replaces
 * the in-memory copy only when it is non-null, while a null removes the stored entry. Memory and
 * storage can therefore differ until a new instance reloads. reset clears both stored entries but
 * keeps the current in-memory objects.
 */
package com.dalrivio.camera.api;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.ui.AppConfiguration;

/****
 * SDK提供的所以配置总入口
 */

public final class SdkService {
    private NetWorkConfiguration mNetConfig;
    private CameraConfiguration mCameraConfig;

    /**
     * When preferences are unavailable or nothing usable is stored, each field falls back to its
     * Builder's default.
     */
    SdkService() {
        mNetConfig = restoreObject(AppConfiguration.getSharedPreferences(), "vecamera_net_configuration_key",
                new NetWorkConfiguration.Builder().get(), NetWorkConfiguration.CREATOR);
        mCameraConfig = restoreObject(AppConfiguration.getSharedPreferences(),"vecamera_camera_configuration_key",
                new CameraConfiguration.Builder().get(),CameraConfiguration.CREATOR);
    }

    //初始化所有配置
    public void initConfiguration(NetWorkConfiguration netConfig, CameraConfiguration cameraConfiguration){
        // Saved before the null check, so a null netConfig deletes the stored key yet keeps the
        // current mNetConfig.
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_net_configuration_key", netConfig);
        if (netConfig != null) {
            mNetConfig = netConfig;
        }
        initConfiguration(cameraConfiguration);
    }

    public void initConfiguration(CameraConfiguration cameraConfiguration){
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_camera_configuration_key", cameraConfiguration);
        if (cameraConfiguration != null) {
            mCameraConfig = cameraConfiguration;
        }
    }


    public CameraConfiguration getCameraConfig(){
        return mCameraConfig;
    }
    public NetWorkConfiguration getNetConfig(){
        return mNetConfig;
    }

    public static <T extends Parcelable> boolean saveObject (SharedPreferences preferences, String key, T configurationT) {
        if (preferences == null) {
            return false;
        }
        // A null object removes the key and still reports false, the same result as missing
        // preferences; commit writes synchronously.
        if (configurationT == null) {
            preferences.edit().remove(key).commit();
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, ParcelableUtils.toParcelStr(configurationT));
        editor.commit();
        return true;
    }

    /**
     * @see #restoreObject(SharedPreferences, String, Parcelable, Parcelable.Creator)
     */
    @Deprecated
    public static <T extends Parcelable> T restoreObject (SharedPreferences preferences, String key, T t) {
        // Passing a null creator means this overload always returns t without reading the
        // preferences.
        return restoreObject(preferences, key, t, null);
    }

    public static <T extends Parcelable> T restoreObject (SharedPreferences preferences, String key, T defaultValue,
                                                         Parcelable.Creator<T> creator) {
        if (preferences == null || creator == null) {
            return defaultValue;
        }
        // Whatever the stored string is, a null result from the conversion falls back to
        // defaultValue.
        T value = (T) ParcelableUtils.toParcelObj(preferences.getString(key, ""), creator);
        return value == null ? defaultValue : value;
    }

    /**
     * 恢复默认配置
     */
    public void reset(){
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_net_configuration_key", null);
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_camera_configuration_key", null);
    }
}

package com.alvaza.recorder.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;

import java.util.List;

/**
 * 录制核心类。
 * 有关录制的所有配置都在这里
 * 调用初始化方法(@link initialize(Context context, String key,
 * String secret, String licensePath, String appDirectory, boolean
 * debuggable))
 */
public final class RecorderCore {
	/**
	 * All state lives in the RecorderManager singleton. Every method here is static and forwards
	 * to RecorderManager.get(), adding at most a null check, a range check, a unit conversion or
	 * default arguments. TAG is only used when startRecord rejects an audio path.
	 */
	private static final String TAG = "RecorderCore";
	/**
	 * 正常。参数值为<code>{@value}</code>
	 * 
	 * 
	 */
	public static final int BASE_FILTER_ID_NORMAL = 0;
	/**
	 * 灰度。参数值为<code>{@value}</code>
	 * 
	 * 
	 */
	public static final int BASE_FILTER_ID_GRAY = 1;
	/**
	 * 怀旧。参数值为<code>{@value}</code>
	 * 
	 * 
	 */
	public static final int BASE_FILTER_ID_SEPIA = 2;
	/**
	 * 冷调。参数值为<code>{@value}</code>
	 * 
	 * 
	 */
	public static final int BASE_FILTER_ID_COLD = 3;
	/**
	 * 暖调。参数值为<code>{@value}</code>
	 * 
	 * 
	 */
	public static final int BASE_FILTER_ID_WARM = 4;
	/**
	 * 自定义Acv滤镜资源开始ID。
	 * 如果传入的id小于此值，则将使用内置指定的ID滤镜效果
	 * 
	 */
	public static final int CUSTOM_ACV_FILTER_ID_START = 111;
	/**
	 * 录制时 ，预览数据来源为原生摄像头直接返回
	 * 
	 */
	public static final int RECORDER_SOURCE_TYPE_CAMERA = 0;
	/**
	 * This constant is package-private, unlike the other source types, so only code in this
	 * package can use it.
	 */
	static final int RECORDER_SOURCE_TYPE_RTSP = 1;
	/**
	 * 录制时 ，预览数据来源为自定义的<br/>
	 * eg: 用户自行调用{@link #setPreviewCallBack(IRecorderPreivewCallBack)}或
	 * {@link #setTextureCallBack(IRecorderTextureCallBack)}获取<br/>
	 * 数据 ，处理后 ，再调用{@link #startRecord(String)}
	 * 
	 */
	public static final int RECORDER_SOURCE_TYPE_CUSTOM = 2;

	public static boolean initialize(Context context, String licenseKey,
			String licenseSecret, String userStoreDirectory) {
		// This overload uses no local license file and turns logging off.
		return initialize(context, licenseKey, licenseSecret, null,
				userStoreDirectory, false);
	}

	/**
	 * SDK初始化API,相关路径要求写权限
	 * 
	 * @param context
	 *            上下文环境
	 * @param licenseKey
	 *            授权key
	 * @param licenseSecret
	 *            授权secret
	 * @param localSdkFile
	 *            本地授权文件
	 * @param userStoreDirectory
	 *            用户工作目录，内部存放保存的缓存的图片、锁屏图文件、视频等静态资源
	 * @param debuggable
	 *            是否显示 log
	 * @return 是否初始化成功
	 */
	public static boolean initialize(Context context, String licenseKey,
			String licenseSecret, String localSdkFile,
			String userStoreDirectory, boolean debuggable) {
		// The manager takes userStoreDirectory before localSdkFile, the reverse of this method's
		// parameter order. Keep the swap when editing either signature.
		return RecorderManager.get().initialize(context, licenseKey,
				licenseSecret, userStoreDirectory, localSdkFile, debuggable);
	}

	/**
	 * 设置调试状态
	 * 
	 * @param debugable
	 *            true 显示 log， false : 不显示
	 */
	public static void setDebugable(boolean debugable) {
		RecorderManager.get().setDebuggable(debugable);
	}

	/**
	 * 设置录制界面的配置信息。具体可以查看RecorderConfig所有成员。
	 * 
	 * @param recorderConfig
	 */
	public static void setRecorderConfig(RecorderConfig recorderConfig) {
		RecorderManager.get().setRecorderConfig(recorderConfig);
	}

	/**
	 * @deprecated setEncoderConfig 会在后期废弃 ，请调用 {@link #setRecorderConfig(RecorderConfig)}
	 * @param recorderConfig
	 */
	@Deprecated
	public static void setEncoderConfig(RecorderConfig recorderConfig) {
		// Identical to setRecorderConfig; both end in the same manager call.
		RecorderManager.get().setRecorderConfig(recorderConfig);
	}

	/**
	 * 初始化录制
	 * 
	 * @param previewLayout
	 *            预览容器
	 * @param callBack
	 *            初始化录制组件的状态监听
	 */
	public static void prepare(ViewGroup previewLayout,
			IRecorderCallBack callBack) {
		RecorderManager.get().prepare(previewLayout, callBack);
	}

	/**
	 * 销毁重新初始化录制
	 */
	public static void resetPrepared() {
		RecorderManager.get().resetPrepared();
	}

	/**
	 * 执行自定义运行操作。 注意：需要在主线程中运行。
	 * 
	 * @param runnable
	 *            操作线程
	 * @return false:表示不能执行该操作 true:表示执行成功
	 */
	public static boolean queueEvent(Runnable runnable) {
		return RecorderManager.get().queueEvent(runnable);
	}

	/**
	 * 获取录制情况监听
	 * 
	 * @see IRecorderInfoCallBack
	 */
	public static void setInfoCallback(IRecorderInfoCallBack callback) {
		RecorderManager.get().setInfoCallback(callback);

	}

	/**
	 * 切换摄像头。
	 * <p>
	 * 如果切换摄像头需要重新适配。
	 * <p/>
	 * 可监听两个地方进行通知. {@link #prepare(ViewGroup, IRecorderCallBack)}
	 * 内的{@link IRecorderCallBack#onReadyForRecord(boolean fontCamera)} <br/>
	 * 或
	 * {@link #setInfoCallback(IRecorderInfoCallBack)}的{@link IRecorderInfoCallBack#onSwitchCamera(boolean fontCamera)}
	 * 
	 * @return true 表示切换了摄像头 false 没有切换
	 */
	public static boolean switchCamera() {
		return RecorderManager.get().switchCamera();
	}

	/**
	 * 获取Facing方向
	 * 
	 * @return Facing方向
	 */
	public static int getCameraOrientation() {
		return RecorderManager.get().getCameraOrientation();
	}

	/**
	 * 设置自动对焦
	 */
	public static void cameraAutoFocus() {
		RecorderManager.get().cameraAutoFocus();
	}

	/**
	 * 设置手动对焦
	 * 
	 * @param x
	 *            X聚焦坐标
	 * @param y
	 *            Y聚焦坐标
	 */
	public static void cameraFocus(int x, int y, AutoFocusCallback callback) {
		// The last flag is false here and true in cameraFocusLock. That flag is the only
		// difference between the two calls.
		RecorderManager.get().cameraFocus(x, y, callback, false);
	}

	/**
	 * 设置手动锁定焦距。 注意： 该方法需要在
	 * {@link IRecorderCallBack#onReadyForRecord(boolean)}之后调用。否则无效
	 * 
	 * 信息一般为{@link #prepare(ViewGroup, IRecorderCallBack)}
	 */
	public static void cameraFocusLock(int x, int y) {
		// Locks focus with no completion callback.
		cameraFocusLock(x, y, null);
	}

	/**
	 * 锁定焦距
	 * 
	 * @param x
	 *            x轴坐标
	 * @param y
	 *            y轴坐标
	 * @param callback
	 *            聚焦回调
	 */
	public static void cameraFocusLock(int x, int y, AutoFocusCallback callback) {
		RecorderManager.get().cameraFocus(x, y, callback, true);
	}

	/**
	 * 设置是否开启美颜功能
	 * 
	 * @param enable
	 *            true:表示开启美颜，false:表示关闭美颜功能
	 * 
	 */
	public static void enableBeauty(boolean enable) {
		RecorderManager.get().enableBeauty(enable);
	}

	/**
	 * 美颜是否已打开
	 * 
	 * @return true 已打开
	 */
	public static boolean isBeautyEnabled() {
		return RecorderManager.get().isBeautyEnabled();
	}

	/**
	 * 设置美颜开关
	 * 
	 * @param skinBeauty
	 *            美颜数据。不为null时会自动开启美颜开关，请查看{@link #enableBeauty(boolean)}
	 * @see VisualFilterConfig.SkinBeauty
	 */
	public static void enableBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
		// A non-null value switches beauty on before the data is applied. Null does not switch
		// beauty off; it is still forwarded to the manager.
		if (skinBeauty != null)
			enableBeauty(true);
		RecorderManager.get().enableBeauty(skinBeauty);
	}

	/**
	 * 检查是否支持美颜
	 * 
	 * @return 是否支持美颜
	 * @deprecated 请使用 {@link #isBeautyEnabled()}
	 */
	@Deprecated
	public static boolean isSupportBeautify() {
		return RecorderManager.get().isSupportBeautify();
	}

	/**
	 * 应用美型数据 注意：需要先调用{@link #enableBeauty(boolean)}后调用该方法才 会显示美型效果
	 * 
	 * @param faceAdjustment
	 *            美型数据
	 * 
	 * @see VisualFilterConfig.FaceAdjustment
	 */
	public static void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
		RecorderManager.get().enableFaceAdjustment(faceAdjustment);
	}

	/**
	 * 应用高度美型 注意：需要先调用{@link #enableBeauty(boolean)}后调用该方法才 会显示美型效果
	 * 
	 * @param extra
	 *            美型数据
	 */
	public static void enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
		RecorderManager.get().enableFaceAdjustmentExtra(extra);
	}

	/**
	 * 设置相机缩放比
	 * 
	 * @param cameraZoomHandler
	 *            缩放处理器
	 */
	public static void setCameraZoomHandler(ICameraZoomHandler cameraZoomHandler) {
		RecorderManager.get().setCameraZoomHandler(cameraZoomHandler);
	}

	/**
	 * @return 前置摄像头是否打开
	 */
	public static boolean isFaceFront() {
		return RecorderManager.get().isFacingFront();
	}

	/**
	 * 获取闪光灯模式
	 * 
	 * @return true:表示打开闪光灯，false:表示关闭闪光灯
	 */
	public static boolean getFlashMode() {
		return RecorderManager.get().getFlashMode();
	}

	/**
	 * 设置闪光灯模式
	 * 
	 * @param open
	 *            打开或关闭闪光灯
	 * @return true:表示成功，false:表示失败
	 * @see #getFlashMode()
	 */
	public static boolean setFlashMode(boolean open) {
		return RecorderManager.get().setFlashMode(open);
	}

	/**
	 * 设置Lookup的滤镜。
	 * 
	 * @param lookupFilter
	 *            lookup叠加图
	 */
	public static void setLookupFilter(String lookupFilter) {
		RecorderManager.get().setLookupFilter(lookupFilter);
	}

	/**
	 * 设置滤镜。传入<code>null</code>时不做任何处理
	 * 
	 * @param filter
	 *            滤镜配置
	 */
	public static void setFilter(VisualFilterConfig filter) {
		// Null is dropped here and the manager is not called, so whatever filter was set before
		// stays in place.
		if (filter != null)
			RecorderManager.get().setFilter(filter);
	}

	/**
	 * 设置滤镜序列。<br/>
	 * 传入<code>null</code>null或<code>nullptr</code> 则取消滤镜
	 * 
	 * @param filterConfigList
	 *            滤镜数据
	 * @see RecorderCore#setFilter(VisualFilterConfig)
	 */
	public static void setToneList(List<VisualFilterConfig> filterConfigList) {
		RecorderManager.get().setToneList(filterConfigList);
	}

	/**
	 * 设置滤镜时使用，这个默认起作用的为设置的index为{@link #BASE_FILTER_ID_NORMAL}开始。
	 * 否则请自行调用 {@link #setFilterValue(float)}可参考ACV文件中的 参数设置
	 * <p>
	 * 例:"custom_acv_3.acv"中的hsl_gen_adj_lum
	 * </p>
	 * <p>
	 * <code>&lt;parameter id="108" name="hsl_gen_adj_lum" shader_option="1:PLUS" visible="false" min="-50" max="50" step="1" default="0" value="25" declaration="uniform float hsl_gen_adj_lum;" definition="vec3 hsl_gen_adj_lum_r = getLuminance(current) * hsl_gen_adj_lum; current = mix(current, current + hsl_gen_adj_lum_r, min(abs(hsl_gen_adj_lum), 1.0));"/&gt;</code>
	 * </p>
	 * 
	 * @see #setFilter(VisualFilterConfig)
	 * @param value
	 *            强度
	 */
	public static void setFilterValue(float value) {
		RecorderManager.get().setFilterValue(value);
	}

	/**
	 * 获取滤镜信息
	 * 
	 * @return 滤镜值
	 * @see RecorderCore#setFilterValue(float)
	 */
	public static float getFilterValue() {
		return RecorderManager.get().getFilterValue();
	}

	/**
	 * 获取当前Camera支持的动态效果列表
	 * 
	 * @return 动态效果列表
	 * @deprecated 请使用 {@link #setColorEffect(String, String, double)}
	 */
	@Deprecated
	public static List<String> getSupportedColorEffects() {
		return RecorderManager.get().getSupportedColorEffects();
	}

	/**
	 * 设置颜色特效
	 * 
	 * @param effect
	 *            {@link #registerColorEffect(Context, String)} 返回的标识
	 */
	public static void setColorEffect(String effect) {
		RecorderManager.get().setColorEffect(effect);
	}

	/**
	 * 设置动态特效<br/>
	 * 调用时请注意： 结束时请调用 {@link #unregisterColorEffect(String)}释放资源
	 * 
	 * @param assetColorEffectPath
	 *            第一个特效标识，按整数解析，解析失败时为0
	 * @param colorEffectCachePath
	 *            第二个特效标识，按整数解析，解析失败时为0
	 * @param time
	 *            时间
	 */
	public static void setColorEffect(String assetColorEffectPath,
			String colorEffectCachePath, double time) {

		// Both identifiers are only ever used as integers. Any value Integer.parseInt rejects,
		// including null, an empty string, "1.5" or text with spaces, leaves the matching variable
		// at 0 instead of throwing. For example, ("12", "abc") reaches the manager as (12, 0).
		int startTime = 0;
		int endTime = 0;
		try {
			startTime = Integer.parseInt(assetColorEffectPath);
		} catch (Exception e) {
		}
		// Each parse has its own try block, so a bad first value still lets the second one be
		// parsed.
		try {
			endTime = Integer.parseInt(colorEffectCachePath);
		} catch (Exception e) {
		}
		// time is passed on unchanged; no range check is made here.
		RecorderManager.get().setColorEffect(startTime, endTime, time);
	}

	/**
	 * 注册颜色特效
	 * <p>
	 * 如果不再使用colorEffect，请调用
	 * {@link #unregisterColorEffect(String) }释放
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param colorEffect
	 *            色彩
	 * @return null 表示失败。 可调用 {@link #setColorEffect(String)} 进行设置
	 */
	public static String registerColorEffect(Context context, String colorEffect) {

		return RecorderManager.get().registerColorEffect(context, colorEffect);
	}

	/**
	 * 取消注册颜色特效
	 * 
	 * @param effectID
	 *            {@link #registerColorEffect(Context, String)} 的 返回值
	 * @return false取消失败
	 */
	public static boolean unregisterColorEffect(String effectID) {
		return RecorderManager.get().unregisterColorEffect(effectID);
	}

	/**
	 * 取消注册颜色特效
	 * 
	 * @return false取消失败
	 */
	public static boolean unregisterAllColorEffect() {
		return RecorderManager.get().unregisterAllColorEffect();
	}

	/**
	 * 设置是否静音
	 * 
	 * @param isMute
	 *            true:表示意思是静音 , false:表示不静音
	 * 
	 */
	public static void setMute(boolean isMute) {
		RecorderManager.get().setMute(isMute);
	}

	/**
	 * 是否已静音
	 * 
	 * @return true:表示意思是静音 , false:表示不静音 (录制中无效)
	 * @see #setMute(boolean)
	 */
	public static boolean isMute() {
		return RecorderManager.get().isMute();
	}

	/**
	 * 是否正在录制
	 * 
	 * @return true : 录则制中,false : 未处理录制状为 . <br />
	 *         {@link #startRecord(String, String, double)} 返回成功前是未处理状。
	 * 
	 */
	public static boolean isRecording() {
		return RecorderManager.get().isRecording();
	}

	/**
	 * 录制是否准备中
	 * 
	 * @return true ：正在做录制准备，false反
	 */
	public static boolean isPreparing() {
		return RecorderManager.get().isPreparing();
	}

	/**
	 * 是否暂停中
	 * 
	 * @return true:正在暂停中状。false表示反
	 */
	public static boolean isPausing() {
		return RecorderManager.get().isPausing();
	}

	/**
	 * 开始录制。不录制音效。
	 * 
	 * @param outPutFile
	 *            保存路径
	 */
	public static boolean startRecord(String outPutFile) {
		// The empty audio path always passes the check, so this overload always returns true. The
		// 1 is forwarded as relativePlayTime even though no audio source is given.
		return startRecord(outPutFile, "", 1);
	}

	/**
	 * 开启偷瞄录制模式。此时不会录制视频。<br/>
	 * 在该模式下，不能设置背景音效数据源
	 * 
	 * @param callBack
	 *            偷瞄监听。
	 */
	public static void startPeekRecord(IRecorderEncodeDataCallBack callBack) {
		RecorderManager.get().startPeekRecord(callBack);
	}

	/**
	 * 开始录制音效。
	 * 录制过程中可以调用{@link #clearAllResource()}方法。清除所有资源。准备下一次的录制
	 * 
	 * @param outPutFile
	 *            保存路径
	 * @param filePath
	 *            背景音效数据源，仅支持以mp4或m4a结尾的文件<br/>
	 *            可调用 {@link #addMusic(Music)} <br/>
	 * @param relativePlayTime
	 *            播放时间
	 * @return false 表示音频格式不支持
	 */
	public static boolean startRecord(String outPutFile, String filePath,
			double relativePlayTime) {

		// TextUtils.isEmpty treats null and "" alike, so a missing audio path skips the format
		// check entirely.
		if (!TextUtils.isEmpty(filePath)) {
			// This is a plain, case-sensitive suffix test with no dot required. "a.MP4" is
			// rejected while "clipmp4" is accepted. Only the name is examined, never the file
			// contents.
			if (filePath.endsWith("mp4") || filePath.endsWith("m4a")) {

			} else {
				Log.e(TAG, "Audio format not support.");
				// On rejection nothing is handed to RecorderManager, so the recording state is
				// left untouched.
				return false;
			}
		}

		RecorderManager.get().startRecord(outPutFile, filePath,
				relativePlayTime);
		// true only means the audio path passed the suffix check. Whether the manager actually
		// began recording is not reported here, so callers that need that should ask isRecording()
		// or the info callback.
		return true;
	}

	/**
	 * 停止录制
	 */
	public static void stopRecord() {
		RecorderManager.get().stopRecord();
	}

	/**
	 * 
	 * @param resume
	 *            是否重置录制资源 。
	 */
	public static void stopRecord(boolean resume) {
		// The record resource is reset before the stop, never after. With resume false this
		// behaves exactly like stopRecord().
		if (resume)
			RecorderManager.get().resetRecordResource();
		RecorderManager.get().stopRecord();
	}

	/**
	 * 设置录制时长
	 * 
	 * @param recordTime
	 *            以毫秒为单位
	 */
	public static void setRecordTime(int recordTime) {
		// Converts milliseconds to seconds. The float divisor keeps the fraction, so 1500 becomes
		// 1.5f rather than 1. Zero and negative values are forwarded unchecked.
		RecorderManager.get().setRecordTime(recordTime / 1000f);
	}

	/**
	 * 设置视频录制时长
	 * 
	 * @param recordTime
	 *            以“s”为单位
	 */
	public static void setRecordTime(float recordTime) {
		// Seconds are passed through without conversion. Confusing this with the int overload
		// changes the length by a factor of 1000.
		RecorderManager.get().setRecordTime(recordTime);
	}

	/**
	 * 暂停。
	 * 
	 * @return 返回暂停的数据下标
	 */
	public static int pauseRecord() {
		return RecorderManager.get().pauseRecord();
	}

	/**
	 * 继续录制（前提要先调用 {@link #pauseRecord()}）
	 * 
	 * @return 当前片段下标
	 */
	public static int continueRecord() {
		return RecorderManager.get().continueRecord();
	}

	/**
	 * 销毁录制
	 */
	public static void onDestory() {
		RecorderManager.get().onDestroy();
	}

	/**
	 * 关闭屏幕旋转监听
	 */
	public static void unableOrientation() {
		// The flag is always false from here; this class has no call that passes true.
		RecorderManager.get().enableOrientation(false);
	}

	/**
	 * 如果关闭屏幕旋转后 ，可调用该接口请求
	 * {@link VirtualVideoView#setOrientation(int)}
	 * 
	 * @param orientation
	 *            参考{@link VirtualVideoView#setOrientation(int)}
	 */
	public static void setOrientation(int orientation) {
		RecorderManager.get().setOrientation(orientation);
	}

	/**
	 * 设置自定义NV21编码数据回调,须在prepare之前设置生效<br/>
	 * <font color="red"> 注意：该方法容易引起卡顿 ，请务必在回调中不能做耗时操作，
	 * 否则会影响效果！！！！！<br/>
	 * 建议采用Texture回调 </font><br/>
	 * 
	 * @param callBack
	 *            数据实时回调<br/>
	 * 
	 * @see #setTextureCallBack(IRecorderTextureCallBack)
	 */
	public static void setPreviewCallBack(IRecorderPreivewCallBack callBack) {
		// Frame data is registered through setCameraFrameDataCallBack. Per the method's
		// documentation, this must happen before prepare to take effect.
		RecorderManager.get().setCameraFrameDataCallBack(callBack);
	}

	/**
	 * 设置纹理回调,该回调为异步回调，<br/>
	 * <font color="red"> 请需谨慎使用
	 * ，由于该回调在刷新相机预览时返回，所以还未绘制相机预览到屏幕上。

	 * @param callBack
	 *            回调监听
	 * @deprecated 请调用 {@link #setCameraExtraDrawListener(RecorderExtraDrawFrameListener)}
	 * @see #setTextureCallBack(IRecorderTextureCallBack, boolean)
	 */
	@Deprecated
	public static void setTextureCallBack(final IRecorderTextureCallBack callBack) {
		// isFisrt defaults to true, the mode described as not blocking later drawing.
		setTextureCallBack(callBack, true);
	}

	
	/**
	 * 设置纹理回调,该回调为异步回调，<br/>
	 * <font color="red"> 请需谨慎使用
	 * ，由于该回调在刷新相机预览时返回，所以还未绘制相机预览到屏幕上。
	 *
	 * @param callBack
	 *            回调监听
	 * @param isFisrt
	 *            true表示不会阻断后面的绘制处理 <br/>
	 *            false表示阻断后面的绘制处理
	 * @deprecated 将在后期版本废弃。如需回调自定义处理 ，请调用{@link #setCameraExtraDrawListener(ExtraDrawFrameListener, boolean)} <br/>
	 */
	@Deprecated
	public static void setTextureCallBack(IRecorderTextureCallBack callBack,
			boolean isFisrt) {
		RecorderManager.get().seCameraTextureCallBack(callBack, isFisrt);
	}

	/**
	 * 全量代替{@link #setTextureCallBack(IRecorderTextureCallBack)}及{@link #setTextureCallBack(IRecorderTextureCallBack, boolean)}
	 * 
	 * @param listener
	 */
	public static void setCameraExtraDrawListener(
			RecorderExtraDrawFrameListener listener) {
		// Uses the same default of true. The RecorderExtraDrawFrameListener is handed to the
		// ExtraDrawFrameListener overload.
		setCameraExtraDrawListener(listener, true);
	}

	/**
	 * 
	 * @param listener
	 *            自定义录制监听
	 * @param isFisrt
	 *            true表示不会阻断后面的绘制处理 <br/>
	 *            false表示阻断后面的绘制处理
	 */
	public static void setCameraExtraDrawListener(
			ExtraDrawFrameListener listener, boolean isFisrt) {
		RecorderManager.get().setCameraExtraDrawListener(listener, isFisrt);
	}

	/**
	 * 拍摄图片
	 * 
	 * @param front
	 *            false 无拍照特效，true 有拍照特效（前置摄像头会镜像）
	 * @param outputPicPath
	 *            保存照片的路径
	 * @param desiredWidth
	 *            期望宽
	 * @param desiredHeight
	 *            期望高
	 * @param quality
	 *            存储图片的质量（范围 0 -100）
	 */
	public static void shotPicture(boolean front, String outputPicPath,
			int desiredWidth, int desiredHeight, int quality) {
		// Passes no file name prefix and no callback. Path, size and quality go through as given.
		shotPicture(front, outputPicPath, null, desiredWidth, desiredHeight,
				quality, null);
	}

	/**
	 * 拍摄图片
	 * 
	 * @param front
	 *            false 无拍照特效，true 有拍照特效（前置摄像头会镜像）
	 * @param outputPicPath
	 *            保存照片的路径
	 * @param desiredWidth
	 *            期望宽
	 * @param desiredHeight
	 *            期望高
	 * @param quality
	 *            存储图片的质量（范围 0 -100）
	 * @param callback
	 *            拍照回调
	 */
	public static void shotPicture(boolean front, String outputPicPath,
			int desiredWidth, int desiredHeight, int quality, Callback callback) {
		// This overload always passes null for the name, even though it accepts a callback.
		RecorderManager.get().shotPicture(front, outputPicPath, null,
				desiredWidth, desiredHeight, quality, callback);
	}

	/**
	 * 拍照。会连同美颜等所有滤镜效果一起。<br/>
	 * 其中会连同录制编码为准。如果录制编码存在OSD<br/>
	 * ，则会在拍照的图片内进行混合OSD供入。 主要用在小窗，美颜等预览效果上
	 * <p/>
	 * 会开启拍照效果。前置摄像头会有镜像效果。如果需要关闭镜像效果，请调用
	 * {@link #shotPicture(boolean, String, String, int)}
	 * 
	 * @param front
	 *            镜像效果；false 无拍照特效，true 有拍照特效（前置摄像头会镜像）
	 * @param outputPicPath
	 *            保存照片的路径。 不能为空
	 * @param fileNamePrefix
	 *            照片名称
	 * @param quality
	 *            存储图片的质量（范围 0 -100）。建议写85左右
	 */
	public static void shotPicture(boolean front, String outputPicPath,
			String fileNamePrefix, int quality) {
		shotPicture(front, outputPicPath, fileNamePrefix, quality, null);
	}

	/**
	 * 拍摄图片，不带拍照特效
	 * 
	 * @param outputPicPath
	 *            保存照片的路径
	 * @param fileNamePrefix
	 *            照片名称
	 * @param quality
	 *            存储图片的质量（范围 0 -100）
	 * @param callback
	 *            拍照回调
	 */
	public static void shotPicture(String outputPicPath,
			String fileNamePrefix, int quality, Callback callback) {
		// front is false and width and height are 0. What a size of 0 means is decided by the
		// manager.
		shotPicture(false, outputPicPath, fileNamePrefix, 0, 0, quality,
				callback);
	}

	/**
	 * 拍摄图片
	 * 
	 * @param front
	 *            false 无拍照特效，true 有拍照特效（前置摄像头会镜像）
	 * @param outputPicPath
	 *            自定义外部流
	 * @param fileNamePrefix
	 *            照片名称
	 * @param quality
	 *            存储图片的质量（范围 0 -100）。建议写85左右
	 * @param callback
	 *            拍照回调
	 * @see #shotPicture(boolean, String, String, int)
	 */
	public static void shotPicture(boolean front, String outputPicPath,
			String fileNamePrefix, int quality, Callback callback) {
		// Width and height are 0 here as well; only the explicit-size overloads pass real
		// dimensions.
		shotPicture(front, outputPicPath, fileNamePrefix, 0, 0, quality,
				callback);
	}

	/**
	 * 拍摄图片，不带拍照特效
	 * 
	 * @param outputPicPath
	 *            保存照片的路径
	 * @param fileNamePrefix
	 *            照片名称
	 * @param desiredWidth
	 *            期望宽
	 * @param desiredHeight
	 *            期望高
	 * @param quality
	 *            存储图片的质量（范围 0 -100）
	 * @param callback
	 *            拍照回调
	 */
	public static void shotPicture(String outputPicPath,
			String fileNamePrefix, int desiredWidth, int desiredHeight,
			int quality, Callback callback) {
		shotPicture(false, outputPicPath, fileNamePrefix, desiredWidth,
				desiredHeight, quality, callback);
	}

	/**
	 * 拍摄图片
	 * 
	 * @param front
	 *            false 无拍照特效，true 有拍照特效（前置摄像头会镜像）
	 * @param outputPicPath
	 *            自定义外部流
	 * @param fileNamePrefix
	 *            照片名称
	 * @param desiredWidth
	 *            期望宽
	 * @param desiredHeight
	 *            期望高
	 * @param quality
	 *            存储图片的质量（范围 0 -100）。建议写85左右
	 */
	public static void shotPicture(boolean front, String outputPicPath,
			String fileNamePrefix, int desiredWidth, int desiredHeight,
			int quality) {
		shotPicture(front, outputPicPath, fileNamePrefix, desiredWidth,
				desiredHeight, quality, null);
	}

	/**
	 * 注意了，前置摄像头时会有镜像操作。请自行调用 {@link #isFaceFront()}
	 * 根据摄像头方向自行处理镜像图片
	 * 
	 * @param front
	 *            false 无拍照特效，true 有拍照特效（前置摄像头会镜像）
	 * @param outputPicPath
	 *            自定义外部流
	 * @param filePath
	 *            照片名称
	 * @param desiredWidth
	 *            期望宽
	 * @param desiredHeight
	 *            期望高
	 * @param quality
	 *            存储图片的质量（范围 0 -100）。建议写85左右
	 * @param callback
	 *            拍照回调
	 **/
	public static void shotPicture(boolean front, String outputPicPath,
			String filePath, int desiredWidth, int desiredHeight,
			int quality, Callback callback) {
		RecorderManager.get().shotPicture(front, outputPicPath, filePath,
				desiredWidth, desiredHeight, quality, callback);
	}

	public static void shotPicture(boolean isAddWaterMark, String outputPicPath) {
		// Quality is fixed at 100, with no name prefix and no callback. The flag is passed on as
		// front.
		shotPicture(isAddWaterMark, outputPicPath, null, 100);
	}

	/**
	 * 拍摄图片
	 * @param IAddWaterMark false 无拍照特效，true 有拍照特效
	 * @param shotPictureCallBack
	 *            监听
	 * @return 是否支持拍照
	 * @deprecated 请调用含有不少于4个参数的
	 *             {@link #shotPicture(boolean, String, String, int)}
	 */
	@Deprecated
	public static boolean shotPicture(boolean IAddWaterMark,
			ShotPictureCallBack shotPictureCallBack) {
		return RecorderManager.get().shotPicture(IAddWaterMark,
				shotPictureCallBack);
	}

	/**
	 * 设置水印 —— 水印功能{@link Watermark}。<br/>
	 * 1.可以设置背景图片、指定文本、时间、动态水印. 2.各种字体、文字的颜色、字号等 。<br/>
	 * 3.3*3位置可选择
	 * 
	 * @param watermark
	 *            水印数据。
	 * @see Watermark
	 */
	public static void setWatermark(Watermark watermark) {
		RecorderManager.get().setWatermark(watermark);
	}

	/**
	 * 获取水印
	 * 
	 * @return 获取水印。
	 * @see #setWatermark(Watermark)
	 */
	public static Watermark getWatermark() {
		return RecorderManager.get().getWatermark();
	}

	/**
	 * 文字、图片OSD。(透明内容将被忽略)
	 * <p>
	 * 如果创建成功，会将内容编码到最终数据
	 * <p/>
	 * 注意：由于该文字、图片是根据锚点位置的 。<br/>
	 * 在任何显示尺寸均会保持预览效果。<br/>
	 * 请保持适配您的显示屏幕。<br/>
	 * 
	 * @param builder
	 *            OSDBuilder UI文字、UI图片。 透明内容会被忽略
	 */
	public static void registerOSD(OSDBuilder builder) {
		RecorderManager.get().registerOSD(builder);
	}

	/**
	 * 判断是否创建OSD
	 * 
	 * @return true；创建 ，false ：未创建
	 * @see #registerOSD(OSDBuilder)
	 */
	public static boolean isRegistedOsd() {
		return RecorderManager.get().isRegistedOsd();
	}

	/**
	 * 文件加密
	 * 
	 * @param outPutFile
	 *            被加密的源文件
	 * @return 加密结果
	 */
	public static int apiRDVideoEncypt(String outPutFile) {
		return RecorderManager.get().apiRDVideoEncypt(outPutFile);
	}

	/**
	 * 判断文件是否已经被加密
	 * 
	 * @param videoPath
	 *            视频路径
	 * @return 判断结果
	 * @see #apiRDVideoEncypt(String)
	 */
	public static int apiIsRDEncyptVideo(String videoPath) {
		return RecorderManager.get().apiIsRDEncyptVideo(videoPath);
	}

	/**
	 * 获取最小曝光
	 * 
	 * @return 负值
	 * @see #getMaxExposureCompensation()
	 * @see #setExposureCompensation(int)
	 */
	public static int getMinExposureCompensation() {
		return RecorderManager.get().getMinExposureCompensation();
	}

	/**
	 * 获取最大曝光
	 * 
	 * @return 正值
	 * @see #getMinExposureCompensation()
	 * @see #setExposureCompensation(int)
	 */
	public static int getMaxExposureCompensation() {
		return RecorderManager.get().getMaxExposureCompensation();
	}

	/**
	 * 设置曝光
	 * 
	 * @param value
	 *            值范围为 :
	 *            {@link #getMinExposureCompensation()}～{@link #getMaxExposureCompensation()}
	 * @return true 成功
	 * 
	 * @see #getMinExposureCompensation()
	 * @see #getMaxExposureCompensation()
	 * @see #getExposureCompensation()
	 * @see #setAutoExposureLock(boolean)
	 */
	public static boolean setExposureCompensation(int value) {
		return RecorderManager.get().setExposureCompensation(value);
	}

	/**
	 * 获取当前曝光
	 * 
	 * @return 曝光
	 * @see #setExposureCompensation(int)
	 */
	public static int getExposureCompensation() {
		return RecorderManager.get().getExposureCompensation();
	}

	/**
	 * 是否支持锁定曝光
	 * 
	 * @return true 支持
	 * @see #setAutoExposureLock(boolean)
	 */
	public static boolean isAutoExposureLockSupported() {
		return RecorderManager.get().isAutoExposureLockSupported();
	}

	/**
	 * 设置锁定曝光
	 * <p/>
	 * 注意： 此时不能调用方法 {@link #setExposureCompensation(int)} <br/>
	 * 调用该方法前，请务必检查 {@linkplain #isAutoExposureLockSupported()}
	 * 
	 * @param toggle
	 *            true 锁定曝光
	 * @return true 成功
	 */
	public static boolean setAutoExposureLock(boolean toggle) {
		return RecorderManager.get().setAutoExposureLock(toggle);
	}

	/**
	 * 获取当前锁定曝光值
	 * 
	 * @return true 锁定
	 * @see #setAutoExposureLock(boolean)
	 */
	public static boolean getAutoExposureLock() {
		return RecorderManager.get().getAutoExposureLock();
	}

	/**
	 * 获取白平衡List
	 * 
	 * @return 白平衡列表
	 */
	public static List<String> getSupportedWhiteBalance() {
		return RecorderManager.get().getSupportedWhiteBalance();
	}

	/**
	 * 是否设置白平衡锁定
	 * 
	 * @param toggle
	 *            true锁定
	 * @return true成功
	 * @see #setWhiteBalance(String)
	 */
	public static boolean setAutoWhiteBalanceLock(boolean toggle) {
		return RecorderManager.get().setAutoWhiteBalanceLock(toggle);
	}

	/**
	 * 获取当前白平衡锁定状态
	 * 
	 * @return true锁定
	 * @see #getSupportedWhiteBalance()
	 */
	public static boolean getAutoWhiteBalanceLock() {
		return RecorderManager.get().getAutoWhiteBalanceLock();
	}

	/**
	 * 设置白平衡值
	 * <p/>
	 * 注意： 该方法需要等调用该方法{@link #getAutoWhiteBalanceLock()}必须为false的时候调用
	 * <p/>
	 * 请参考{@link #getAutoWhiteBalanceLock()}
	 * 
	 * @param value
	 *            values来源{@link #getSupportedWhiteBalance()}
	 * @return true成功
	 */
	public static boolean setWhiteBalance(String value) {
		return RecorderManager.get().setWhiteBalance(value);
	}

	/**
	 * 获取当前白平衡值
	 * 
	 * @return 白平衡值
	 */
	public static String getWhiteBalance() {
		return RecorderManager.get().getWhiteBalance();
	}

	/**
	 * 
	 * @param videoView
	 *            播放视图
	 * @param callBack
	 *            状态监听
	 * @return true 表示已开始播放
	 */
	public static boolean setVirtualVideoAndPrepare(VirtualVideoView videoView,
			IRecorderCallBack callBack) {
		return RecorderManager.get().setVirtualVideoAndPrepare(videoView,
				callBack);
	}

	/**
	 * 获取Ns最大等级数
	 * 
	 * @return ns最大等级
	 */
	public static int getAudioNsMaxLevel() {
		// This is a fixed upper bound, not a query of the device. setAudioNsLevel accepts 0
		// through this value inclusive, that is 0, 1, 2 or 3.
		return 3;
	}

	/**
	 * 设置录制声音滤镜
	 * 
	 * @param musicFilterType
	 *            音效
	 */
	public static void setAudioFilter(MusicFilterType musicFilterType) {
		// A null argument is ignored, so the previous audio filter stays in place.
		if (musicFilterType != null)
			RecorderManager.get().setMusicFilterType(
					musicFilterType);
	}

	/**
	 * 设置噪点等级
	 * 
	 * @param level
	 *            噪点等级在参考同{@link #getAudioNsMaxLevel()}
	 * @return true 表示成功
	 */
	public static boolean setAudioNsLevel(int level) {
		// Out-of-range levels such as -1 or 4 return false without reaching the manager, so
		// nothing is changed by them.
		if (level < 0 || level > getAudioNsMaxLevel())
			return false;
		return RecorderManager.get().setAudioNsLevel(level);
	}

	/**
	 * 设置麦克因子，需要在 startRecord 之前调用
	 * 
	 * @param factor
	 *            负数表示没有麦克因子 ,非负数表示麦克因子
	 * @return true 表示成功
	 */
	public static boolean setMicFactor(int factor) {
		// Passed through unchecked. Negative values are documented as meaning no factor, so no
		// range test is done here.
		return RecorderManager.get().setMicFactor(factor);
	}

	/**
	 * 开启声音混合 ，(录屏时相机预览数据切换时有效)
	 * 
	 * @param enable
	 *            true 开启
	 */
	public static void enableMixAudio(boolean enable) {
		RecorderManager.get().enableMixAudio(enable);
	}

	/**
	 * 声音混合
	 * 
	 * @return 返回是否开启了声音混合
	 */
	public static boolean isEnableMixAudio() {
		return RecorderManager.get().isEnableMixAudio();
	}

	/**
	 * 获取相机背景数据。可以用该对象来做Trans动画相关功能
	 * 
	 * @return 相机背景数据
	 */
	public static MediaObject getCameraMedia() {
		return RecorderManager.get().getCameraMedia();
	}

	/**
	 * 添加图片属性 （eg：用在录屏，使预览更加美观。）
	 * 
	 * @param mediaObject
	 *            媒体数据
	 * @return 数据控制
	 * @see RecorderCore#addFilterEffect(EffectInfo)
	 * @see RecorderCore#addBlendEffect(BlendEffectObject)
	 * @see RecorderCore#addAEFragment(AEFragmentInfo)
	 */
	public static RecorderMediaObjectCtrl addBackgroundMediaObject(
			MediaObject mediaObject) {

		// The flag is true, and this class never passes any other value for it.
		return RecorderManager.get().addMediaObject(mediaObject, true);
	}

	/**
	 * 清除图层
	 * 
	 * @param mediaObject
	 *            媒体数据
	 * @return true 移除成功
	 */
	public static boolean removeMediaObject(MediaObject mediaObject) {
		return RecorderManager.get().removeMediaObject(mediaObject);
	}

	/**
	 * 清除所有图层
	 * 
	 * @return true 表示执行成功
	 */
	public static boolean clearMediaObjects() {
		return RecorderManager.get().clearMediaObjects();
	}

	/**
	 * 添加AE特效
	 * 
	 * @param info
	 *            AE特效数据
	 * @return 外观控制、编辑类。
	 * @see RecorderCore#addFilterEffect(EffectInfo)
	 * @see RecorderCore#addBlendEffect(BlendEffectObject)
	 * @see RecorderCore#addBackgroundMediaObject(MediaObject)
	 */
	public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info) {
		// Without parameters, the manager receives null for them.
		return addAEFragment(info, null);
	}

	/**
	 * @param info
	 *            AE特效数据
	 * @param parameters
	 *            外观控制、编辑 动区间需要再此设置。
	 * @return 外观控制、编辑类。
	 */
	public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info,
			RecorderAEFragmentCtrl.Parameters parameters) {
		return RecorderManager.get().addAEFragment(info, parameters);
	}

	/**
	 * 删除指定AEFragment
	 * 
	 * @param info
	 *            AE特效数据
	 * @return true 已删除
	 */
	public static boolean removeAEFragment(AEFragmentInfo info) {
		return RecorderManager.get().removeAEFragment(info);
	}

	/**
	 * 清除所有AE特效
	 * 
	 * @return true 已删除
	 */
	public static boolean clearAEFragments() {
		// Passes false, so this returns without waiting for AE resources to be released.
		// clearAllResource(true) is the waiting path.
		return RecorderManager.get().clearAEFragments(false);
	}

	/**
	 * 添加影片层{@link BlendEffectObject}
	 * 
	 * @param info
	 *            相关信息
	 * @return 返回当前控制器
	 * @see RecorderCore#addFilterEffect(EffectInfo)
	 * @see RecorderCore#addAEFragment(AEFragmentInfo)
	 * @see RecorderCore#addBackgroundMediaObject(MediaObject)
	 */
	public static RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject info) {

		return RecorderManager.get().addBlendEffect(info);
	}

	/**
	 * 添加粒子效果
	 * 
	 * @param particle
	 *            粒子数据。
	 * @return 粒子控制类
	 */
	public static RecorderParticleEffectCtrl addPartilce(Particle particle) {
		return RecorderManager.get().addPartilce(particle);
	}

	/**
	 * 删除指定动区间
	 * 
	 * @param info
	 *            相关信息
	 * @return true 表示删除成功。
	 */
	public static boolean removeBlendEffect(BlendEffectObject info) {

		return RecorderManager.get().removeBlendEffect(info);
	}

	/**
	 * 删除粒子特效
	 * 
	 * @param particle
	 *            指定粒子数据
	 * @return true表示删除成功
	 */
	public static boolean removeParticleEffect(Particle particle) {
		return RecorderManager.get().removePartilce(particle);
	}

	/**
	 * 删除所有视频特效动区间
	 * 
	 * @return true操作成功
	 */
	public static boolean clearBlendEffects() {
		return RecorderManager.get().clearBlendEffects();
	}

	/**
	 * 清除粒子特效
	 * 
	 * @return true操作成功
	 */
	public static boolean clearParticleEffects() {
		return RecorderManager.get().clearParticleEffects();
	}

	/**
	 * 添加滤镜数据
	 * 
	 * @param info
	 *            相关数据
	 * @return 滤镜效果调整类
	 * @see RecorderCore#addBlendEffect(BlendEffectObject)
	 * @see RecorderCore#addAEFragment(AEFragmentInfo)
	 * @see RecorderCore#addBackgroundMediaObject(MediaObject)
	 */
	public static RecorderFilterEffectCtrl addFilterEffect(EffectInfo info) {
		return RecorderManager.get().addFilterEffect(info);
	}

	/**
	 * 移除滤镜特效
	 * 
	 * @param info
	 *            特效数据
	 * @return true操作成功
	 */
	public static boolean removeFilterEffect(EffectInfo info) {
		return RecorderManager.get().removeFilterEffect(info);
	}

	/**
	 * 移除所有特效滤镜
	 * 
	 * @return true 已清除
	 */
	public static boolean clearFilterEffects() {
		return RecorderManager.get().clearFilterEffects();
	}

	/**
	 * 添加音乐
	 * 
	 * @param music
	 *            音乐数据
	 * @return true 表示成功
	 */
	public static boolean addMusic(Music music) {
		return RecorderManager.get().addMusic(music);
	}

	/**
	 * 移除音乐
	 * 
	 * @param music
	 *            音乐数据
	 * @return true 表示成功
	 */
	public static boolean removeMusic(Music music) {
		return RecorderManager.get().removeMusic(music);
	}

	/**
	 * 移除所有指定的音乐
	 * 
	 * @return true 表示成功
	 */
	public static boolean clearMusic() {
		return RecorderManager.get().clearMusic();
	}

	/**
	 * 清除所有录制资源。
	 * <p/>
	 * 注意：请在录制结束后调用。
	 *
	 */
	public static void clearAllResource() {
		clearAllResource(false);
	}

	/**
	 * 清除所有录制资源。
	 * 
	 * @param waitForRelease
	 *            true需要AE特效完全释放才会做下一步。
	 * @see #clearAllResource()
	 */
	public static void clearAllResource(boolean waitForRelease) {

		// AE fragments are cleared first, and only this step honours waitForRelease. The remaining
		// clears run right after it, and their boolean results are discarded.
		RecorderManager.get().clearAEFragments(waitForRelease);

		// These are the same calls as the public clear methods, so each can be used alone for a
		// partial clear. No colour effect clear is called here; unregisterAllColorEffect() does
		// that.
		clearFilterEffects();
		clearMediaObjects();
		clearBlendEffects();
		clearParticleEffects();
		clearMusic();
	}

	/**
	 * 设置Lookup的滤镜文件。不做任何处理
	 * 
	 * @param assetPath
	 *            滤镜文件目录
	 * @param cacheDir
	 *            缓存目录
	 * @param intensity
	 *            强度
	 * @deprecated 请使用 {@link #setFilter(VisualFilterConfig)}
	 * @see #setFilter(VisualFilterConfig)
	 */
	@Deprecated
	public static void setLookupFilter(String assetPath, String cacheDir,
			double intensity) {

	}
}

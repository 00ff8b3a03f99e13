/*
 * Maps one audio track of a template between the editor's SoundInfo and its JSON form. readJson or
 * setData fill the public fields, and getData turns those fields into a SoundInfo once and caches
 * it. toJson or toDraftJson write the fields back out. The cached SoundInfo is shared state:
 * setData replaces it, getData builds it only when it is absent, and moveFile does nothing until
 * one of them has set it. Times are kept in seconds in the fields and pass through Utils when they
 * cross into SoundInfo.
 */
package com.pelvovik.model.template.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMusics implements BaseInfo<SoundInfo> {

	private static final String KEY_PATH = "path";
	private static final String KEY_NAME = "name";
	private static final String KEY_FADE_IN = "isFadeInOut";
	private static final String KEY_TIME_LINE_FROM = "timelineFrom";
	private static final String KEY_TIME_LINE_TO = "timelineTo";
	private static final String KEY_TRIM_START = "trimTimeStart";
	private static final String KEY_TRIM_END = "trimTimeEnd";
	private static final String KEY_DENOISE_LEVEL = "denoiseLevel";
	private static final String KEY_VOLUME = "volume";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_SPEED_CURVED = "curvedSpeedPointArray";
	private static final String KEY_PITCH = "pitch";
	private static final String KEY_HEAD_FADE_DURATION = "fadeInDuration";
	private static final String KEY_END_FADE_DURATION = "fadeOutDuration";
	private static final String KEY_CAPTION_IDENTIFIER = "captionIdentifier";
	private static final String KEY_EQ = "eq";

	private static final String KEY_AUDIO_FILTER_TYPE = "audioFilterType";
	private static final String KEY_TIME_LIST = "time_list";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_VOLUME_LIST = "volumePointArray";
	private static final String KEY_TIME_FACTOR = "timeFactor";

	/**
	 * Cached SoundInfo, set by setData or built lazily by getData and never cleared here, so later
	 * field changes do not reach an instance that is already built.
	 */
	private SoundInfo mSoundInfo;

	/**
	 * Trim range (timeFrom, timeTo) and timeline placement (timelineFrom, timelineTo) in seconds;
	 * getData converts them with Utils.s2ms and builds nothing unless timelineTo exceeds
	 * timelineFrom.
	 */
	public float timeFrom, timelineFrom, timelineTo, timeTo;
	/**
	 *  路径
	 */
	public String path;
	/**
	 * 曲名
	 */
	public String name;
	/**
	 * 头尾是否渐变
	 */
	public boolean isFadeInOut;
	/**
	 * 降噪级别
	 */
	public int denoiseLevel;
	/**
	 * 音量大小
	 */
	public float volume;
	/**
	 * 音频速度
	 */
	public float speed;
	/**
	 * 变速曲线
	 */
	private ArrayList<CurvedSpeed> speedCurvedList;
	/**
	 * 音调
	 */
	public float pitch;
	/**
	 * 音色类型
	 */
	public int audioFilterType;
	/**
	 * 进入
	 */
	public float headFadeDuration;
	/**
	 * 退出
	 */
	public float endFadeDuration;

	//标记
	public String identifier;

	public int id;

	private Equalizer mEqualizer;

	/**
	 * Builds the SoundInfo only when none is cached, path is non-empty and the timeline span is
	 * positive; otherwise it returns the cached value or null. For example, timelineFrom 2 and
	 * timelineTo 2 give a span of 0, so nothing is built and null comes back if nothing was
	 * cached. The file path is resolved against rootPath through TemplateUtils.getPath.
	 */
	@Override
	public SoundInfo getData(String rootPath) {
		if (mSoundInfo == null && !TextUtils.isEmpty(path)
				&& (timelineTo - timelineFrom) > 0) { //结束时间大于开始时间
			String p = TemplateUtils.getPath(rootPath, path);
			mSoundInfo = new SoundInfo();
			mSoundInfo.setId(Utils.getId());
			mSoundInfo.setPath(p);
			mSoundInfo.setAudioFadeIn(headFadeDuration);
			mSoundInfo.setAudioFadeOut(endFadeDuration);
			mSoundInfo.setPitch(pitch);
			mSoundInfo.setMusicFilterType(MusicFilterType.valueOf(TemplateUtils.getAudioFilterType(audioFilterType)),
					pitch);
			mSoundInfo.setMusicNsLevel(denoiseLevel);
			// Volume is stored as a fraction and the mix factor as an integer percentage, so
			// volume 0.5 becomes 50; the cast truncates, so 0.257 becomes 25.
			mSoundInfo.setMixFactor((int) (volume * 100));
			mSoundInfo.setSpeed(speed);
			// Each template curve point becomes a SpeedCurveInfo, and points whose getData returns
			// null are dropped; the empty list left by readJson when no points exist skips the
			// curve altogether.
			if (speedCurvedList != null && speedCurvedList.size() > 0) {
				ArrayList<SpeedCurveInfo> speedPointList = new ArrayList<>();
				for (CurvedSpeed curved : speedCurvedList) {
					SpeedCurvePoint curvePoint = curved.getData(rootPath);
					if (curvePoint != null) {
						speedPointList.add(new SpeedCurveInfo(curvePoint.timeFactor, curvePoint.speed));
					}
				}
				CurveInfo curveInfo = new CurveInfo(1, "file:///android_asset/speed/customize.png",
						-1, speedPointList);
				mSoundInfo.setCurveInfo(curveInfo);
			}
			mSoundInfo.setTrimTime(Utils.s2ms(timeFrom), Utils.s2ms(timeTo));
			mSoundInfo.setLineTime(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));
			mSoundInfo.setIdentifier(identifier);
			mSoundInfo.setEqualizer(mEqualizer);
			mSoundInfo.setTimeList(mTimeList, null, 1f);
			mSoundInfo.setMixFactorPoints(mFactorList);
			mSoundInfo.setLevel(level);
			// Only a non-empty name overwrites the SoundInfo's own name.
			if (!TextUtils.isEmpty(name)) {
				mSoundInfo.setName(name);
			}
		}
		return mSoundInfo;
	}

	/**
	 * Adopts an existing SoundInfo as the cache and copies its values back into the fields.
	 * Returns false for null input or for a SoundInfo without a Music, because the speed curve is
	 * read from that Music.
	 */
	@Override
	public boolean setData(SoundInfo obj) {
		if (obj == null) {
			return false;
		}
		Music music = obj.getMusic();
		if (music == null) {
			return false;
		}
		mSoundInfo = obj;

		path = mSoundInfo.getPath();
		headFadeDuration = mSoundInfo.getAudioFadeIn();
		endFadeDuration = mSoundInfo.getAudioFadeOut();
		pitch = mSoundInfo.getPitch();
		audioFilterType = TemplateUtils.getAudioIndex(mSoundInfo.getMusicFilterType());
		denoiseLevel = mSoundInfo.getMusicNsLevel();
		// Reverse of the mapping in getData: mix factor 50 becomes volume 0.5.
		volume = mSoundInfo.getMixFactor() * 1f / 100;
		speed = mSoundInfo.getSpeed();
		List<SpeedCurvePoint> speedCurvePoints = music.getSpeedCurvePoints();
		// The curve list is replaced only when points exist; with none, any earlier list stays.
		if (speedCurvePoints != null && speedCurvePoints.size() > 0) {
			speedCurvedList = new ArrayList<>();
			for (SpeedCurvePoint speedCurvePoint : speedCurvePoints) {
				CurvedSpeed curvedSpeed = new CurvedSpeed();
				curvedSpeed.setData(speedCurvePoint);
				speedCurvedList.add(curvedSpeed);
			}
		}
		timeFrom = Utils.ms2s(mSoundInfo.getTrimStart());
		timeTo = Utils.ms2s(mSoundInfo.getTrimEnd());
		timelineFrom = Utils.ms2s(mSoundInfo.getStart());
		timelineTo = Utils.ms2s(mSoundInfo.getEnd());
		mEqualizer = mSoundInfo.getEqualizer();
		// The identifier is derived from the SoundInfo id, and id is kept so updatePath can
		// recognise the same track later.
		identifier = "subtitle_" + mSoundInfo.getId();
		id = mSoundInfo.getId();
		mTimeList = mSoundInfo.getBeatList();
		mFactorList = mSoundInfo.getMixFactorPoints();
		name = mSoundInfo.getName();
		level = mSoundInfo.getLevel();
		return true;
	}

	/**
	 * Takes the path from lastSoundInfo only when its id equals the id recorded by setData, and
	 * reports whether it did.
	 */
	public boolean updatePath(SoundInfo lastSoundInfo) {
		if (lastSoundInfo != null && lastSoundInfo.getId() == id) {
			path = lastSoundInfo.getPath();
			return true;
		}
		return false;
	}

	/**
	 * Beat times, passed to SoundInfo.setTimeList and written under the time_list key.
	 */
	private ArrayList<Float> mTimeList = new ArrayList<>();

	private int level;

	/**
	 * Volume change points; stays null unless setData or a volumePointArray key sets it, and json
	 * writes it only when it is set.
	 */
	private List<Music.MixFactorPoint> mFactorList;

	/**
	 * Fills the fields from template JSON and returns true for any non-null object. A missing
	 * numeric key comes back from optDouble as NaN, except speed, which defaults to 1.
	 */
	@Override
	public boolean readJson(JSONObject obj) {
		if (obj == null) {
			return false;
		}
		path = obj.optString(KEY_PATH);
		name = obj.optString(KEY_NAME);
		isFadeInOut = obj.optBoolean(KEY_FADE_IN);
		timelineFrom = (float) obj.optDouble(KEY_TIME_LINE_FROM);
		// A negative start time is clamped to 0; timelineTo is not clamped.
		if (timelineFrom < 0) {
			timelineFrom = 0;
		}
		timelineTo = (float) obj.optDouble(KEY_TIME_LINE_TO);
		timeFrom = (float) obj.optDouble(KEY_TRIM_START);
		timeTo = (float) obj.optDouble(KEY_TRIM_END);
		denoiseLevel = obj.optInt(KEY_DENOISE_LEVEL);
		volume = (float) obj.optDouble(KEY_VOLUME);
		speed = (float) obj.optDouble(KEY_SPEED, 1);
		// The curve list is recreated empty on every read, so a missing curve key leaves an empty
		// list rather than an earlier one.
		speedCurvedList = new ArrayList<>();
		JSONArray speedPoint = obj.optJSONArray(KEY_SPEED_CURVED);
		if (speedPoint != null) {
			for (int i = 0; i < speedPoint.length(); i++) {
				JSONObject jsonObject = speedPoint.optJSONObject(i);
				CurvedSpeed curvedSpeed = new CurvedSpeed();
				if (curvedSpeed.readJson(jsonObject)) {
					speedCurvedList.add(curvedSpeed);
				}
			}
		}
		pitch = (float) obj.optDouble(KEY_PITCH);
		audioFilterType = obj.optInt(KEY_AUDIO_FILTER_TYPE);
		headFadeDuration = (float) obj.optDouble(KEY_HEAD_FADE_DURATION);
		endFadeDuration = (float) obj.optDouble(KEY_END_FADE_DURATION);
		identifier = obj.optString(KEY_CAPTION_IDENTIFIER);
		JSONArray jsonArray = obj.optJSONArray(KEY_EQ);
		if (jsonArray != null) {
			mEqualizer = new Equalizer(1);
			// The item array has one slot per JSON entry, and an entry whose readJson fails leaves
			// its slot null.
			EqualizerItem[] equalizerItems = new EqualizerItem[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				TemplateEqualizer templateEqualizer = new TemplateEqualizer();
				if (templateEqualizer.readJson(jsonArray.optJSONObject(i))) {
					equalizerItems[i] = templateEqualizer.getData(path);
				}
			}

			mEqualizer.setEq(equalizerItems);
		}
		mTimeList = new ArrayList<>();
		JSONArray beatListArray = obj.optJSONArray(KEY_TIME_LIST);
		if (beatListArray != null) {
			for (int i = 0; i < beatListArray.length(); i++) {
				double time = beatListArray.optDouble(i);
				mTimeList.add((float) time);
			}
		}
		level = obj.optInt(KEY_LEVEL);
		//音量变化点
		JSONArray volumeArray = obj.optJSONArray(KEY_VOLUME_LIST);
		if (volumeArray != null) {
			mFactorList = new ArrayList<>();
			for (int i = 0; i < volumeArray.length(); i++) {
				JSONObject volumeObj = volumeArray.optJSONObject(i);
				// Each point is read as a volume truncated to int and a time factor, then stored
				// as a MixFactorPoint.
				int volume = (int) volumeObj.optDouble(KEY_VOLUME);
				float timeFactor = (float) volumeObj.optDouble(KEY_TIME_FACTOR);
				mFactorList.add(new Music.MixFactorPoint(timeFactor, volume));
			}
		}
		return true;
	}

	/**
	 * Returns an empty object when path is empty, so a track without a file is written as {};
	 * level is not written here.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(path)) {
			return obj;
		}
		json(obj);
		return obj;
	}

	//用于草稿箱保存的数据
	public JSONObject toDraftJson() {
		// Unlike toJson, writes level and keeps writing the fields even when path is empty.
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_LEVEL, level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		json(obj);
		return obj;
	}

	/**
	 * 对象序列化
	 */
	private void json(JSONObject obj) {
		// Shared writer for toJson and toDraftJson. A JSONException ends the try block, so keys
		// after the failing one are not written and the partly filled object is kept.
		try {
			obj.put(KEY_PATH, path);
			obj.put(KEY_NAME, name);
			obj.put(KEY_FADE_IN, isFadeInOut);
			TemplateUtils.putFloat(obj, KEY_TIME_LINE_FROM, timelineFrom);
			TemplateUtils.putFloat(obj, KEY_TIME_LINE_TO, timelineTo);
			TemplateUtils.putFloat(obj, KEY_TRIM_START, timeFrom);//裁剪 起始时间
			TemplateUtils.putFloat(obj, KEY_TRIM_END, timeTo);
			obj.put(KEY_DENOISE_LEVEL, denoiseLevel);
			TemplateUtils.putFloat(obj, KEY_VOLUME, volume);
			TemplateUtils.putFloat(obj, KEY_SPEED, speed);
			JSONArray speedCurvedPointArray;
			// The speed curve and beat list keys are written only when their lists are non-empty.
			if (speedCurvedList != null && speedCurvedList.size() > 0) {
				speedCurvedPointArray = new JSONArray();
				for (CurvedSpeed speedCurve : speedCurvedList) {
					speedCurvedPointArray.put(speedCurve.toJson());
				}
				obj.put(KEY_SPEED_CURVED, speedCurvedPointArray);
			}
			if (mTimeList != null && mTimeList.size() > 0) {
				JSONArray beatListArray = new JSONArray();
				for (Float time : mTimeList) {
					beatListArray.put(time);
				}
				obj.put(KEY_TIME_LIST, beatListArray);
			}
			TemplateUtils.putFloat(obj, KEY_PITCH, pitch);
			obj.put(KEY_AUDIO_FILTER_TYPE, audioFilterType);
			TemplateUtils.putFloat(obj, KEY_HEAD_FADE_DURATION, headFadeDuration);
			TemplateUtils.putFloat(obj, KEY_END_FADE_DURATION, endFadeDuration);
			obj.put(KEY_CAPTION_IDENTIFIER, identifier);
			//音量变化点
			if (mFactorList != null) {
				JSONArray factorArray = new JSONArray();
				for (Music.MixFactorPoint point : mFactorList) {
					JSONObject factorObj = new JSONObject();
					factorObj.put(KEY_VOLUME, point.time);
					factorObj.put(KEY_TIME_FACTOR, point.factor);
					factorArray.put(factorObj);
				}
				obj.put(KEY_VOLUME_LIST, factorArray);
			}
			// Each equalizer item is wrapped in a TemplateEqualizer to produce its JSON.
			if (mEqualizer != null) {
				EqualizerItem[] equalizerItems = mEqualizer.getEq();
				JSONArray jsonArray = new JSONArray();
				for (EqualizerItem equalizerItem : equalizerItems) {
					TemplateEqualizer templateEqualizer = new TemplateEqualizer();
					templateEqualizer.setData(equalizerItem);
					jsonArray.put(templateEqualizer.toJson());
				}
				obj.put(KEY_EQ, jsonArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Set once a copy starts and reset by the copy's onError, so after a finished copy later
	 * moveFile calls return true without copying again.
	 */
	private boolean mSuccess;

	/**
	 * Copies the audio file into newRoot and points path at the copy under localPath. Does nothing
	 * and returns true when newRoot is empty or no SoundInfo is cached yet.
	 */
	@Override
	public boolean moveFile(String oldRoot, String newRoot, String localPath) {
		if (!TextUtils.isEmpty(newRoot) && mSoundInfo != null) {
			if (mSuccess) {
				return true;
			}
			mSuccess = true;
			File src;
			// A URI path is resolved to an absolute file path when UriUtils can resolve it;
			// otherwise the string itself is used as a file path.
			if (UriUtils.isUri(path)) {
				String filePath = UriUtils.getAbsolutePath(null, Uri.parse(path));
				if (filePath != null) {
					src = new File(filePath);
				} else {
					src = new File(path);
				}
			} else {
				src = new File(path);
			}
			String name = src.getName();
			int dot = name.lastIndexOf(".");
			String suffix = dot >= 0 ? name.substring(dot) : "";
			// The copy is named by the hash code of the source file name plus its extension, so
			// "song.mp3" becomes that name's hashCode followed by ".mp3"; a name without a dot
			// gets no extension.
			String n = name.hashCode() + suffix;
			File targetPath = new File(newRoot, n);
			FileUtils.syncCopyFile(src, targetPath, new FileUtils.IExport2() {
				@Override
				public void onError() {
					mSuccess = false;
				}

				@Override
				public boolean onProgress(int percent, int pos) {
					return false;
				}
			});
			// mSuccess is read right after the copy call, so an onError reported during it makes
			// this call return false and leaves path unchanged, and a later call tries the copy
			// again.
			if (!mSuccess) {
				return false;
			}
			// The stored path becomes localPath, a slash and the new file name, with localPath
			// supplied by the caller.
			path = localPath + "/" + n;
		}
		return true;
	}

}

/*
 * Holds one MV theme's parsed data and turns it into the editor's media objects. Callers fill the
 * lists through the lazy getters, which hand back the live backing lists. They then call
 * toMediaObjects for the foreground timeline and getBgMedia for background clips, and isBackground
 * splits the image/video list between those two. toMediaObjects walks image/videos, titles,
 * animation tracks, effects and music in that order, and passes this object into the track, effect
 * and music converters. checkTitleEdit maps a timeline position to an editable title and its
 * screen box as fractions of the video size.
 */
package com.alvaza.models.mv;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaObject2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeInfo {

	private static final String TAG = "ThemeInfo";
	private long mid; // 主题id
	private String name; // 主题名称
	private String localpath;// 主题本地路径
	private String ltPath;// lt文件路径

	public void setAENoneEditPathList(ArrayList<String> mAENoneEditPathList) {
		this.mAENoneEditPathList = mAENoneEditPathList;
	}

	private ArrayList<String>mAENoneEditPathList;

	public ArrayList<String> getAENoneEditPathList() {
		return mAENoneEditPathList;
	}

	// 主题图片视频数据列表
	private ArrayList<ThemeImageVideoInfo> m_alImageVideos;
	// 主题特效数据列表
	private ArrayList<ThemeEffectInfo> m_alEffects;
	private ArrayList<ThemeAnimTracksInfo> m_alAnimTracksInfos;

	// 主题文字数据列表
	private ArrayList<ThemeTitlesInfo> m_alTitles;

	private ArrayList<ThemeMusicInfo> m_alMusics;

	private String icon;
	private String file;

	// 前奏和结束时长
	private int m_nHeadDuration;
	private int m_nLastDuration;
	private int frameRate=30;

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
		// Clears the cached icon path so getIcon rebuilds it under the new directory; the cached
		// file name in file is not cleared here.
		icon = null;
	}

	public void setLtPath(String ltPath) {
		this.ltPath = ltPath;
	}

	public String getLtPath() {
		return ltPath;
	}

	public String getIcon() {
		// Computed once as <localpath>/icon.png and cached until setLocalpath runs again.
		if (icon == null)
			icon = new File(getLocalpath(), "icon.png").getAbsolutePath();
		return icon;
	}

	// 返回本地路径末段与后缀连接后的名字
	public String getFileName(String postfix) {
		// The name is derived only while file is empty, so once set it stays fixed even if
		// localpath changes; localpath "/a/b/theme1" with postfix ".zip" gives "theme1.zip".
		if (TextUtils.isEmpty(file) && !TextUtils.isEmpty(localpath)) {
			String names[] = localpath.split("/");
			file = names[names.length - 1];
		}
		return file + postfix;
	}

	public ArrayList<MediaObject2> getBgMedia() {
		ArrayList<MediaObject2> mMediaList = new ArrayList<MediaObject2>();
		// 处理封装图片视频列表
		if (null != m_alImageVideos) {
			for (ThemeImageVideoInfo imageVideos : m_alImageVideos) {
				MediaObject2 obj = imageVideos.toMediaObjects();
				if (obj != null) {
					// Only background entries go here, and toMediaObjects takes only the others,
					// so each converted image or video lands in exactly one of the two lists.
					if (imageVideos.isBackground())
						mMediaList.add(obj);
				} else {
					Log.e(TAG,
							"Theme image video:" + imageVideos.toString()
									+ ",toMediaObjects failed");
				}
			}
		}
		return mMediaList;
	}

	/**
	 * 描述：返回MV特有一些信息
	 * 
	 */
	public ArrayList<MediaObject2> toMediaObjects(boolean mvMode, boolean mute,
			int mixFactor) {
		ArrayList<MediaObject2> mMediaList = new ArrayList<MediaObject2>();

		// 处理封装图片视频列表
		if (null != m_alImageVideos) {
			// Head items get negative sort weights rising to -1 in list order: when all three head
			// items of a list convert, they get -3, -2 and -1.
			int headCount = 0;
			for (ThemeImageVideoInfo imageVideos : m_alImageVideos) {
				if (imageVideos.isHead())// 前置图片处理
					headCount++;
			}
			for (ThemeImageVideoInfo imageVideos : m_alImageVideos) {
				MediaObject2 obj = imageVideos.toMediaObjects();
				if (obj != null) {
					if (imageVideos.isHead()) {
						obj.setSortWeight(-(headCount));
						headCount--;
					}
					if (!imageVideos.isBackground())
						mMediaList.add(obj);
				} else {
					Log.e(TAG,
							"Theme image video:" + imageVideos.toString()
									+ ",toMediaObjects failed");
				}
			}
		}
		if (null != m_alTitles) {
			int headCount = 0;
			for (ThemeTitlesInfo titles : m_alTitles) {
				if (titles.getTitleMode() == ThemeTitlesInfo.TITLE_MODE_HEAD)
					headCount++;// 前置字幕处理
			}
			for (ThemeTitlesInfo titles : m_alTitles) {
				MediaObject2 obj = titles.toMediaObject();
				if (obj != null) {
					if (titles.getTitleMode() == ThemeTitlesInfo.TITLE_MODE_HEAD) {
						obj.setSortWeight(-(headCount));
						headCount--;// 前置字幕处理
					}
					mMediaList.add(obj);
				} else {
					Log.e(TAG,
							"Theme title:" + titles.toString()
									+ ",toMediaObjects failed");
				}
			}
		}
		if (null != m_alAnimTracksInfos && m_alAnimTracksInfos.size() > 0) {
			for (ThemeAnimTracksInfo titles : m_alAnimTracksInfos) {
				List<MediaObject2> obj = titles.toMediaObjects(this);
				if (obj != null) {
					// A track that returns null adds nothing.
					mMediaList.addAll(obj);
				}
			}
		}

		if (null != m_alEffects) {
			for (ThemeEffectInfo effects : m_alEffects) {
				// Effects whose filter type is buildin, in any letter case, produce no media
				// object here.
				if ("buildin".equalsIgnoreCase(effects.getFilterType()))
					continue;

				// mvMode picks the MV-specific conversion; both variants are handed this theme.
				MediaObject2 obj = mvMode ? effects.toMediaObjectMV(this)
						: effects.toMediaObject(this);
				if (obj != null) {
					mMediaList.add(obj);
				} else {
					Log.e(TAG, "Theme effect:" + effects + ",toMediaObjects failed");
				}
			}
		}

		if (null != m_alMusics && m_alMusics.size() > 0) {
			for (ThemeMusicInfo musics : m_alMusics) {
				MediaObject2 obj = musics.toMediaObject(this);
				if (obj != null) {
					// Replaces the mix level of 50 set by ThemeMusicInfo; mute forces 0 whatever
					// mixFactor is.
					if (obj instanceof AudioObject)
						((AudioObject) obj).setMixFactor(mute ? 0 : mixFactor);
					mMediaList.add(obj);
				}
			}
		}

		return mMediaList;
	}

	// /////////get/set//////////

	public ArrayList<ThemeImageVideoInfo> getImageVideos() {
		// Created on first access and returned as the live list, so items added by the caller are
		// the ones toMediaObjects later reads.
		if (null == m_alImageVideos)
			m_alImageVideos = new ArrayList<ThemeImageVideoInfo>();
		return m_alImageVideos;
	}

	public List<ThemeEffectInfo> getEffects() {
		if (null == m_alEffects)
			m_alEffects = new ArrayList<ThemeEffectInfo>();
		return m_alEffects;
	}

	public List<ThemeAnimTracksInfo> getAnimTracks() {
		if (null == m_alAnimTracksInfos)
			m_alAnimTracksInfos = new ArrayList<>();
		return m_alAnimTracksInfos;
	}

	public List<ThemeTitlesInfo> getTitles() {
		if (null == m_alTitles)
			m_alTitles = new ArrayList<ThemeTitlesInfo>();
		return m_alTitles;
	}

	public List<ThemeMusicInfo> getMusic() {
		if (null == m_alMusics)
			m_alMusics = new ArrayList<ThemeMusicInfo>();
		return m_alMusics;
	}

	public int getHeadDuration() {
		return m_nHeadDuration;
	}

	public void setHeadDuration(int headDuration) {
		this.m_nHeadDuration = headDuration;
	}

	public int getLastDuration() {
		return m_nLastDuration;
	}

	public void setLastDuration(int lastDuration) {
		this.m_nLastDuration = lastDuration;
	}

	public ThemeTitlesInfo.TitleInfo checkTitleEdit(int pos, int length,
			RectF pTVInfo) {
		if (null != m_alTitles && m_alTitles.size() > 0) {
			for (ThemeTitlesInfo titlesInfo : m_alTitles) {
				int offsetTime = 0;
				// End-mode title times are measured from the closing segment, so they are shifted
				// to where it starts: a total length of 20000 with a last duration of 3000 gives
				// an offset of 17000.
				if (titlesInfo.getTitleMode() == ThemeTitlesInfo.TITLE_MODE_END) {
					offsetTime = length - getLastDuration();
				}
				// The offset is passed as checkTitleEditRegion's length argument; the first title
				// group that claims pos is returned and has already filled pTVInfo.
				ThemeTitlesInfo.TitleInfo pInfo = titlesInfo
						.checkTitleEditRegion(pos, offsetTime, pTVInfo);
				if (pInfo != null) {
					return pInfo;
				}
			}
		}
		return null;
	}

	public static boolean equal(ThemeInfo oldInfo, ThemeInfo newInfo) {
		// False if either side is null, even when both are; otherwise only the ids are compared.
		return oldInfo != null && newInfo != null
				&& oldInfo.getMid() == newInfo.getMid();
	}
}

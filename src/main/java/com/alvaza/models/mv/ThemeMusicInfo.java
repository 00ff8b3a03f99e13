/*
 * Describes one theme music clip and converts it into an audio object placed on the timeline at
 * begintime.
 */
package com.alvaza.models.mv;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VideoConfiguration;

class ThemeMusicInfo {

	private String path;// 音乐片段路径

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getBegintime() {
		return begintime;
	}

	public void setBegintime(int begintime) {
		this.begintime = begintime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	private int begintime;
	private int duration;

	@Override
	public String toString() {
		return "ThemeMusicInfo [path=" + path + ", begintime=" + begintime
				+ ", duration=" + duration + "]";
	}

	public MediaObject2 toMediaObject(ThemeInfo info) {
		VideoConfiguration videoConfiguration = new VideoConfiguration();
		// Probes the file; a result of zero or less means no usable length, and null is returned.
		int intrinsicDuration = EnhanceVideoEditor.getMediaInfo(path,
				videoConfiguration, null);
		if (intrinsicDuration > 0) {
			MediaObject2 obj = new AudioObject(path, intrinsicDuration);
			obj.setTimeRange(0, intrinsicDuration);
			// duration -1 plays the whole file, a positive duration clips it, and 0 or another
			// negative gives an end of 0. Begin 1000 with duration 5000 spans 1000 to 6000; with
			// -1 and a file length of 8000 it spans 1000 to 9000.
			int mDuration = duration != -1 ? (duration > 0 ? begintime
					+ duration : 0) : begintime + intrinsicDuration;
			obj.setTimelineRange(begintime, mDuration);

			((AudioObject) obj).setMixFactor(50);
			return obj;
		}
		return null;
	}

}

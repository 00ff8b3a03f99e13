/*
 * Groups the titles of one theme caption track under a head, normal or end mode; each title has an
 * image path, a box and optional animation segments. toMediaObject turns every title into an image
 * object, picks a fade-in/out or move animation from its segments, and wraps all of them in one
 * group. checkTitleEditRegion finds the title shown at a timeline position and reports its screen
 * box as fractions of the default video size. AnimationParam holds one keyframe's position, size
 * and alpha, and AnimationDesc joins two keyframes into one segment.
 */
package com.alvaza.models.mv;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

class ThemeTitlesInfo {

	public static final int TITLE_MODE_HEAD = 0;// 0表示字幕前置
	public static final int TITLE_MODE_NORMAL = 1;// 1表示正常字幕
	public static final int TITLE_MODE_END = 2;// 2表示字幕后置

	private static final String TAG = "ThemeTitlesInfo";

	private int nTitleMode = TITLE_MODE_NORMAL;// 0表示字幕前置，1表示正常字幕，2表示字幕后置

	public int getTitleMode() {
		return nTitleMode;
	}

	public void setTitleMode(int nTitleMode) {
		this.nTitleMode = nTitleMode;
	}

	private int begintime;// 开始时间
	private int duration;// 字幕持续时长

	public int getBegintime() {
		return begintime;
	}

	public int getEndtime() {
		return begintime + duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void addTitleInfo(TitleInfo titleInfo) {
		// begintime starts at 0, so this keeps it at 0 unless some title begins before 0.
		begintime = Math.min(begintime, titleInfo.begintime);
		getTitles().add(titleInfo);
	}

	public static class TitleInfo {
		private String title;// 标题内容
		private String titlePath;// 字幕美术字长图图片路径
		private int begintime;// 字幕开始时间
		private int duration;// 字幕持续时长

		private String fontName;
		private int fontSize;
		private int x, y, w, h;// 此标题的位置信息

		public void setBegintime(int begintime) {
			this.begintime = begintime;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitlePath() {
			return titlePath;
		}

		public void setTitlePath(String titlePath) {
			this.titlePath = titlePath;
		}

		public String getFontName() {
			return fontName;
		}

		public int getFontSize() {
			return fontSize;
		}

		public void setFontInfo(String fontName, int fontSize) {
			this.fontName = fontName;
			this.fontSize = fontSize;
		}

		public void setRectangle(int x, int y, int w, int h, boolean xyCenter) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			// With xyCenter the given x,y are the box centre and are stored as its top-left
			// corner: x 100 with w 40 stores 80.
			if (xyCenter) {
				this.x = x - w / 2;
				this.y = y - h / 2;
			}
		}

		public int getX() {
			return x;
		}

		public int getX(boolean xyCenter) {
			// Subtracts half the width from the stored x: a stored 80 with w 40 returns 60.
			return xyCenter ? x - (w / 2) : getX();
		}

		public int getY() {
			return y;
		}

		public int getY(boolean xyCenter) {
			return xyCenter ? y - (h / 2) : getY();
		}

		public int getWidth() {
			return w;
		}

		public int getHeight() {
			return h;
		}

		public Rect getRectangle() {
			// Built from the stored top-left corner and size, as a new Rect on every call.
			return new Rect(x, y, x + w, y + h);
		}

		public List<AnimationDesc> getTitleAnimations() {
			return titleAnimations;
		}

		public void setTitleAnimations(List<AnimationDesc> titleAnimations) {
			this.titleAnimations = titleAnimations;
		}

		private List<AnimationDesc> titleAnimations;

		// 必须恰好三段动画，位置全部相同，仅透明度由0变1再由1变0
		public boolean isFadeInOut() {
			if (getTitleAnimations() == null
					|| getTitleAnimations().size() < 3)
				return false;

			// Across segments only the start keyframes' positions are compared, and the middle
			// segment's alpha is never checked.
			boolean isPosEqual = getTitleAnimations().size() == 3;
			if (isPosEqual && getTitleAnimations().get(0).isSamplePosition()
					&& getTitleAnimations().get(1).isSamplePosition()
					&& getTitleAnimations().get(2).isSamplePosition()) {

				isPosEqual = getTitleAnimations()
						.get(0)
						.getStart()
						.equalsPosition(
								getTitleAnimations().get(1).getStart());

				isPosEqual = isPosEqual
						&& getTitleAnimations()
								.get(0)
								.getStart()
								.equalsPosition(
										getTitleAnimations().get(2).getStart());

			} else
				return false;

			return isPosEqual && getTitleAnimations().get(0).getStart().alpha == 0
					&& getTitleAnimations().get(0).getEnd().alpha == 1
					&& getTitleAnimations().get(2).getStart().alpha == 1
					&& getTitleAnimations().get(2).getEnd().alpha == 0;
		}

		// 用来判定当前动画是否是移动标题(第一段动画的起止位置不同)
		public boolean isMove() {
			if (getTitleAnimations() == null || getTitleAnimations().size() < 1) {
				return false;
			} else if (!getTitleAnimations().get(0).isSamplePosition()) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return String
					.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s",
							title, fontName, fontSize, x, y, w, h,
							getTitleAnimations());
		}
	}

	public TitleInfo checkTitleEditRegion(int pos, int length, RectF rectF) {
		if (m_alTitleInfos != null) {
			for (TitleInfo titleInfo : m_alTitleInfos) {
				// length here is a time offset, not a duration: each title's begin is shifted by
				// it, and both ends of the range count, so begin 2000, duration 1000 and offset 0
				// match positions 2000 through 3000.
				int begin = titleInfo.begintime + length;
				int end = begin + titleInfo.duration;
				if (pos >= begin && pos <= end) {
					Rect rect;
					// With no output rectangle the first match is returned without any box work.
					if (rectF == null)
						return titleInfo;
					else if (titleInfo.getTitleAnimations() == null
							|| titleInfo.getTitleAnimations().isEmpty())
						rect = titleInfo.getRectangle();
					else if (!titleInfo.isMove())
						rect = titleInfo.getTitleAnimations().get(0)
								.getStart().getRectangle(true);
					else {

						// A moving title can sit anywhere between its first segment's start and
						// end boxes, so the box is their union clipped to the default video frame.
						// rect is the start keyframe's reused Rect, so these edits last only until
						// its next getRectangle call.
						rect = titleInfo.getTitleAnimations().get(0)
								.getStart().getRectangle(true);

						Rect rectNew = titleInfo.getTitleAnimations().get(0)
								.getEnd().getRectangle(true);

						rect.left = Math.max(0, Math.min(rect.left, rectNew.left));
						rect.right = Math.min(MVUtil.DEFAULT_VIDEO_WIDTH, Math
								.max(rect.right, rectNew.right));
						rect.top = Math.max(0, Math.min(rect.top, rectNew.top));
						rect.bottom = Math.min(MVUtil.DEFAULT_VIDEO_HEIGHT,
								Math.max(rect.bottom, rectNew.bottom));

					}

					// Converts pixels to fractions of the default video size, so a left edge at a
					// quarter of the width becomes 0.25.
					rectF.left = (float) rect.left / MVUtil.DEFAULT_VIDEO_WIDTH;
					rectF.right = (float) rect.right
							/ MVUtil.DEFAULT_VIDEO_WIDTH;
					rectF.top = (float) rect.top / MVUtil.DEFAULT_VIDEO_HEIGHT;
					rectF.bottom = (float) rect.bottom
							/ MVUtil.DEFAULT_VIDEO_HEIGHT;
					return titleInfo;
				}
			}
		}
		return null;
	}

	private ArrayList<TitleInfo> m_alTitleInfos;

	private List<TitleInfo> getTitles() {
		if (null == m_alTitleInfos)
			m_alTitleInfos = new ArrayList<ThemeTitlesInfo.TitleInfo>();
		return m_alTitleInfos;
	}

	@Override
	public String toString() {
		return "ThemeTitlesInfo [begintime=" + begintime + ", duration="
				+ duration + "]";
	}

	public MediaObject2 toMediaObject() {
		ArrayList<VisualM> listAniImage = new ArrayList<VisualM>();
		// Each title becomes its own image object with its own begin and duration; the group's
		// begintime and duration are not used.
		for (TitleInfo titleInfo : m_alTitleInfos) {
			SEO aio = new SEO(
					titleInfo.getTitlePath(), titleInfo.getWidth(),
					titleInfo.getHeight());
			aio.setIntrinsicDuration(titleInfo.duration);
			aio.setBlendOneMode(true);
			if (titleInfo.getTitleAnimations() != null) {
				if (titleInfo.isFadeInOut()) {
					// The first segment's duration is the fade-in and the third's is the fade-out;
					// the middle segment's length is not used.
					aio.setFadeInOut(titleInfo.getTitleAnimations().get(0)
							.getDuration(), titleInfo.getTitleAnimations()
							.get(2).getDuration());
					// Fade and move both use the first segment's start and end boxes, which share
					// one position in the fade case; the clip rectangle covers the whole title
					// image.
					aio.setShowRectangle(titleInfo.getTitleAnimations().get(0)
							.getStart().getRectangle(true), titleInfo
							.getTitleAnimations().get(0).getEnd()
							.getRectangle(true));
					aio.setClipRectangle(
							new Rect(0, 0, titleInfo.getWidth(), titleInfo
									.getHeight()), null);

				} else if (titleInfo.isMove()) {

					aio.setAnimationType(VisualM.AnimationType.MOVE);
					aio.setShowRectangle(titleInfo.getTitleAnimations().get(0)
							.getStart().getRectangle(true), titleInfo
							.getTitleAnimations().get(0).getEnd()
							.getRectangle(true));
					aio.setClipRectangle(
							new Rect(0, 0, titleInfo.getWidth(), titleInfo
									.getHeight()), null);
				}
			}
			// Titles with no animations, or with ones matching neither pattern, keep only their
			// image, size and this timeline range.
			aio.setTimelineRange(titleInfo.begintime, titleInfo.begintime
					+ titleInfo.duration);
			listAniImage.add(aio);
		}
		return new MGroup(listAniImage);
	}

	public static class AnimationDesc {
		public int beginTime;
		public int duration;
		public int fadeIn;
		public int fadeOut;

		@Override
		public String toString() {
			return String.format(
					"AnimationsInfo [b:%d,d:%d],start:%s,end:%s",
					beginTime, duration, start, end);
		}

		public int getBeginTime() {
			return beginTime;
		}

		/**
		 * Compares position and size only, ignoring alpha and scale, and needs both start and end
		 * to be set.
		 */
		public boolean isSamplePosition() {
			return start.equalsPosition(end);
		}

		public void setBeginTime(int fBegin) {
			this.beginTime = fBegin;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int fDuration) {
			this.duration = fDuration;
		}

		public AnimationParam getStart() {
			return start;
		}

		public void setStart(AnimationParam pStart) {
			this.start = pStart;
		}

		public AnimationParam getEnd() {
			return end;
		}

		public void setEnd(AnimationParam pEnd) {
			this.end = pEnd;
		}

		private AnimationParam start;
		private AnimationParam end;

		/**
		 * Overwrites the size of whichever keyframes are set; positions and the default sizes stay
		 * unchanged.
		 */
		public void changeWH(int destWidth, int destHeight) {

			if (getStart() != null) {
				getStart().width = destWidth;
				getStart().height = destHeight;
			}

			if (getEnd() != null) {
				getEnd().width = destWidth;
				getEnd().height = destHeight;
			}
		}

		public int getFadeIn() {
			return fadeIn;
		}

		public void setFadeIn(int fadeIn) {
			this.fadeIn = fadeIn;
		}

		public int getFadeOut() {
			return fadeOut;
		}

		public void setFadeOut(int fadeOut) {
			this.fadeOut = fadeOut;
		}

	}

	public static class AnimationParam {
		public int alpha, scale;
		public int x, y, width, height;

		/**
		 * Together with defaultHeight, used only by getRectangle to place keyframes that lie past
		 * the frame edge.
		 */
		public int defaultWidth;

		public int defaultHeight;

		/**
		 * Scratch Rect reused by getRectangle(boolean), so a caller holding the result sees it
		 * change on the next call.
		 */
		private Rect rect = new Rect();

		public boolean equalsPosition(AnimationParam end) {
			return (x == end.x && y == end.y && width == end.width && height == end.height);
		}

		// 返回复用的内部Rect
		public Rect getRectangle(boolean xyCenter) {
			getRectangle(xyCenter, rect);
			return rect;
		}

		public void getRectangle(boolean xyCenter, Rect rect) {
			// With xyCenter, x,y are the centre; otherwise they are the top-left corner. If
			// centring by the default size puts a corner at or past the default video edge, that
			// corner replaces the one computed from the current size: with width 200, defaultWidth
			// 400 and x 300 past the right edge, left lands 100 past the edge instead of 200.
			// Right and bottom still add the current width and height.
			if (xyCenter) {
				rect.left = x - (width / (2));
				rect.top = y - (height / (2));

				int defaultX = x - (defaultWidth / (2));
				int defaultY = y - (defaultHeight / (2));
				if (defaultY >= MVUtil.DEFAULT_VIDEO_HEIGHT)
					rect.top = defaultY;

				if (defaultX >= MVUtil.DEFAULT_VIDEO_WIDTH)
					rect.left = defaultX;

				rect.right = rect.left + width;
				rect.bottom = rect.top + height;
			} else
				rect.set(x, y, x + width, y + height);
		}

		@Override
		public String toString() {
			return String.format(
					"AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y,
					width, height, alpha, scale);
		}

	}
}

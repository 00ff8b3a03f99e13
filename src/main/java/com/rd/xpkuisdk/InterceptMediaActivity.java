/*
 * Trims a media clip. The incoming ImageObject and its VideoOb come from the launching Intent,
 * play in an EnhancePlaybackView, and get their clip range from a two-thumb range seek bar plus a
 * fine-tune progress strip. Drag callbacks convert displayed times into source times (time ×
 * factor + baseOffset) and write them to the media with setClipRange. They set needsReload so the
 * next resumePreview re-adds the media. The first playback start builds a separate editor over the
 * whole source, which fills the thumbnail strip and then the seek bar range through the Handler.
 * The result is returned on confirm, or a broadcast triggers either an EnhanceVideoEditor export
 * or a handoff of the chosen start and end.
 */
package com.rd.xpkuisdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.DisplayUtil;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaInfo;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.LoadingDialog;
import com.rd.xpkuisdk.ui.LoadingDialog2;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.ui.VideoThumbNailAlterView;
import com.rd.xpkuisdk.ui.extrangseekbar.ExtRangeSeekbarPlus;
import com.rd.xpkuisdk.ui.extrangseekbar.RangSeekBarBase;
import com.rd.xpkuisdk.utils.AnimUtils;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.LogUtils;
import com.rd.xpkuisdk.utils.MediaPathBuilder;
import com.rd.xpkuisdk.utils.ThreadUtils;
import com.rd.xpkuisdk.utils.TimeFormatter;

import java.io.File;

/**
 * 视频截取
 */
@SuppressLint("HandlerLeak")
public class InterceptMediaActivity extends BaseActivity {
	/**
	 * 最小截取时长，单位毫秒
	 */
	private final int minDurationMs = 1000;

	/**
	 * Sized from the decoded video's width/height in updatePreviewRatio, unlike previewFrame,
	 * which uses the screen or a default ratio.
	 */
	private PreviewFrameLayout bottomPreviewFrame;
	private EnhancePlaybackView playbackView;
	/**
	 * A copy of the clip media reset to the full source range (baseOffset..maxEnd); built only for
	 * the thumbnail editor, so the trimmed media itself is untouched.
	 */
	private MediaObject previewMedia;
	/** 截取的多媒体 */
	ImageObject imageObject;
	/** 对应多媒体的截取信息 */
	private VideoOb videoClip;
	private ImageView playButton;
	private TextView titleText;
	private ExtRangeSeekbarPlus rangeSeekBar;
	private ProgressView progressView;
	private RelativeLayout hintLayout;
	private TextView dragTimeText, offsetText, endTimeText, startTimeText,
			durationText;
	private VideoThumbNailAlterView thumbnailView;
	private PreviewFrameLayout previewFrame;

	/**
	 * The fine-tune strip works in playback-relative milliseconds, where 0 is the current clip
	 * start, while the range seek bar works in displayed milliseconds from the source start.
	 */
	private ProgressView.OnProgressChangeListener progressListener = new ProgressView.OnProgressChangeListener() {
		/** 是否在拖动之前在播放,要处理拖动触发的暂停标记 */
		protected boolean wasPlaying = false;

		@Override
		public final void onDragStart() {
			// Remembered so a drag over a playing clip pauses it first; the flag is not read again
			// in this listener.
			wasPlaying = playbackView.isEditorPlaying();
			if (wasPlaying) {
				pausePreview();
			}
		}

		@Override
		public final void onProgressChanged(int progress) {
			// 截取块状态 0：未拖动两端的截取块
			if (rangeSeekBar.activeThumb == 0) {
				// activeThumb 0 means the strip itself is being scrubbed, so progress is already
				// relative to the clip start and can be passed to seekTo as is.
				playbackView.seekTo(progress);
				// 如果是图片就只是拖动截取SeekBar就不需要设置SeekBar进度
				if (imageObject != null
						&& imageObject instanceof VideoObject
						&& videoClip != null) {
					// The seek bar's progress marker is in displayed time, so the clip start is
					// added back, e.g. clipStart 2000 + progress 750 → marker at 2750.
					rangeSeekBar.updateProgressRect(videoClip.clipStart
							+ progress);
				}
			}
		}

		@Override
		public final void onDragEnd() {
			hintLayout.setVisibility(View.INVISIBLE);
			// Re-arms the fine-tune path so the next onFineProgressChanged captures a fresh
			// dragStartTime and hides the strip text again.
			dragReady = true;
			progressView.setShowText(true);
			// 截取块状态 1：起始块，2：结束块
			if ((rangeSeekBar.activeThumb == 1)
					|| (rangeSeekBar.activeThumb == 2)) {
				if (imageObject != null && videoClip != null) {
					videoClip.clipStart = (int) rangeSeekBar.getSelectedMin();// clipStart表示按钮上显示的时间值。
					videoClip.clipEnd = (int) rangeSeekBar.getSelectedMax();
					videoClip.scaledEnd = (int) (videoClip.clipEnd * videoClip
							.getFactor());// 缩放后的时间值
					videoClip.scaledStart = (int) (videoClip.clipStart * videoClip
							.getFactor());
					// Worked example: factor 2, baseOffset 500, clipStart 1000, clipEnd 4000 →
					// scaled 2000..8000 → media range 2500..8500.
					int clipStart = videoClip.scaledStart + videoClip.baseOffset;
					int clipEnd = videoClip.scaledEnd + videoClip.baseOffset;
					videoClip.media.setClipRange(clipStart, clipEnd);// 设置截取时间段
					// The player keeps the old range until resumePreview sees this flag and
					// re-adds the media.
					needsReload = true;
					// 用于UI显示
					startTimeText.setText(TimeFormatter.formatTime((int) rangeSeekBar
							.getSelectedMin(), true));
					endTimeText.setText(TimeFormatter.formatTime(
							(int) rangeSeekBar.getSelectedMax(), true));

					// Spans of 1000 ms or less are always shown as exactly minDurationMs, matching
					// the floor that onThumbReleased enforces.
					if ((videoClip.clipEnd - videoClip.clipStart) <= minDurationMs) {
						durationText
								.setText(TimeFormatter.formatTime(minDurationMs, true));
					} else {
						durationText.setText(TimeFormatter.formatTime(videoClip.clipEnd
								- videoClip.clipStart, true));
					}
				}
			}
		}

		@Override
		public final void onClick() {
			if (playbackView.isEditorPlaying()) {
				pausePreview();
			} else {
				resumePreview();
			}
		}

		@Override
		public final void onFineProgressChanged(int offset) {
			if (rangeSeekBar.activeThumb == 1) {// 微调起始块
				if (dragReady) {
					dragReady = false;
					progressView.setShowText(false);
					// Captured once per fine drag so the hint keeps showing where the thumb was
					// when the drag began, not where it is now.
					dragStartTime = (int) rangeSeekBar.getSelectedMin();
				}
				hintLayout.setVisibility(View.VISIBLE);
				dragTimeText.setText(TimeFormatter.formatTime(dragStartTime, true));
				// 起始时间
				int from = videoClip.clipStart + offset;
				// Clamps the new start to [0, selectedMax − 1000], adjusting offset to match. E.g.
				// clipStart 2000, max 5000, offset +2500 → from 4500 > 4000 → from 4000, offset
				// 2000.
				if (from < 0) {
					offset = 0 - videoClip.clipStart;
					from = 0;
				}
				if (from > rangeSeekBar.getSelectedMax() - minDurationMs) {
					from = (int) (rangeSeekBar.getSelectedMax() - minDurationMs);
					offset = (int) (rangeSeekBar.getSelectedMax() - minDurationMs)
							- videoClip.clipStart;

				}
				// A source whose real length ((maxEnd − baseOffset) / factor) is 1000 ms or less
				// cannot be narrowed, so the playback offset is forced to 0.
				offset = ((videoClip.maxEnd - videoClip.baseOffset)
						/ videoClip.getFactor() <= 1000) ? 0 : offset;
				// The text shows the distance actually moved from the committed clipStart after
				// clamping, while the sign comes from the (possibly zeroed) offset.
				String desc = TimeFormatter.formatOffset(from - videoClip.clipStart);
				offsetText.setText((offset < 0) ? "-" + desc : "+" + desc);

				rangeSeekBar.setSelectedMin(from);
				// Playback is relative to the committed clipStart, so the offset itself is the
				// seek target while previewing the new start.
				playbackView.seekTo(offset);
				progressView.setProgress(offset);
				if (videoClip != null) {
					startTimeText.setText(TimeFormatter.formatTime((int) rangeSeekBar
							.getSelectedMin(), true));
					endTimeText.setText(TimeFormatter.formatTime(
							(int) rangeSeekBar.getSelectedMax(), true));
					if ((rangeSeekBar.getSelectedMax() - rangeSeekBar
							.getSelectedMin()) <= minDurationMs) {
						durationText
								.setText(TimeFormatter.formatTime(minDurationMs, true));
					} else {
						durationText.setText(TimeFormatter
								.formatTime((int) (rangeSeekBar.getSelectedMax() - rangeSeekBar
										.getSelectedMin()), true));
					}
				}
			} else if (rangeSeekBar.activeThumb == 2) {// 微调结束块
				hintLayout.setVisibility(View.VISIBLE);
				if (dragReady) {
					dragReady = false;
					progressView.setShowText(false);
					dragStartTime = (int) rangeSeekBar.getSelectedMax();
				}
				hintLayout.setVisibility(View.VISIBLE);
				dragTimeText.setText(TimeFormatter.formatTime(dragStartTime, true));
				// 结束时间
				int to = videoClip.clipEnd + offset;
				// Upper bound is the real source length in displayed time, e.g. maxEnd 10500,
				// baseOffset 500, factor 2 → 5000 ms.
				if (to > ((videoClip.maxEnd - videoClip.baseOffset) / videoClip
						.getFactor())) {
					to = (int) ((videoClip.maxEnd - videoClip.baseOffset) / videoClip
							.getFactor());
					offset = to - videoClip.clipEnd;
				}

				// Keeps at least minDurationMs after the start thumb. E.g. selectedMin 3000 with a
				// requested end of 3400 becomes 4000, and offset is recomputed from clipEnd.
				if (to < rangeSeekBar.getSelectedMin() + minDurationMs) {
					to = (int) (rangeSeekBar.getSelectedMin() + minDurationMs);
					offset = (int) (rangeSeekBar.getSelectedMin() + minDurationMs)
							- videoClip.clipEnd;

				}
				offset = ((videoClip.maxEnd - videoClip.baseOffset)
						/ videoClip.getFactor() <= 1000) ? 0 : offset;
				String offsetDesc = TimeFormatter.formatOffset(offset);
				offsetText.setText((offset < 0) ? "-" + offsetDesc : "+" + offsetDesc);

				rangeSeekBar.setSelectedMax(to);
				// Seeks to the new end relative to the clip start, so the preview shows the frame
				// at the end point being chosen.
				playbackView.seekTo(to - videoClip.clipStart);
				progressView.setProgress(to - videoClip.clipStart);

				if (videoClip != null) {
					startTimeText.setText(TimeFormatter.formatTime((int) rangeSeekBar
							.getSelectedMin(), true));
					endTimeText.setText(TimeFormatter.formatTime(
							(int) rangeSeekBar.getSelectedMax(), true));
					if ((rangeSeekBar.getSelectedMax() - rangeSeekBar
							.getSelectedMin()) <= minDurationMs) {
						durationText
								.setText(TimeFormatter.formatTime(minDurationMs, true));
					} else {
						durationText.setText(TimeFormatter
								.formatTime((int) (rangeSeekBar.getSelectedMax() - rangeSeekBar
										.getSelectedMin()), true));
					}
				}
			}
		};
	};

	/**
	 * Range seek bar callbacks: mode 1 or 2 is a clip-edge thumb, mode 3 moves the progress
	 * marker. Each seek goes through seekToOffset to limit how often the player seeks.
	 */
	private RangSeekBarBase.SeekBarListener rangeListener = new RangSeekBarBase.SeekBarListener() {

		/** 拖动模式：0 无，1、2 两端的截取块，3 微调进度 */
		private int dragMode;
		// Last playback-relative position actually sent to seekTo; used by seekToOffset to drop
		// small moves.
		private long lastOffset = 0;

		@Override
		public boolean onThumbPressed(int mode) {
			// The return value tells the seek bar whether to treat the press as a drag. Mode 0
			// returns false, and so does mode 3 on a clip that was playing; every other pressed
			// mode returns true after pausing playback if needed.
			boolean isDrag = false;
			this.dragMode = mode;
			if (dragMode != 0) {
				// 暂停
				if (playbackView.isEditorPlaying()) {
					pausePreview();
					// 微调中间拖动块 不需要暂停当然更好。
					if (dragMode != 3) {
						isDrag = true;
					} else {
						isDrag = false;
					}
				} else {
					isDrag = true;
				}
			}
			return isDrag;
		}

		/** 拖动完成 */
		@Override
		public void onThumbReleased(long offset) {
			switch (this.dragMode) {
			case 0:
				break;
			// Case 2 intentionally falls through to case 1: both end thumbs share the same commit
			// logic.
			case 2:

			case 1: {
				seekToOffset(offset);
				// 截取
				if (imageObject != null && videoClip != null) {
					long from = rangeSeekBar.getSelectedMin();
					long to = rangeSeekBar.getSelectedMax();
					// 确保截取时长至少1000毫秒
					if (((to - from) <= minDurationMs)
							&& (videoClip.maxEnd - videoClip.baseOffset >= minDurationMs)) {
						from = to - minDurationMs;
					}

					videoClip.clipStart = (int) from;// clipStart表示按钮上显示的时间值。
					videoClip.clipEnd = (int) to;
					videoClip.scaledEnd = (int) (videoClip.clipEnd * videoClip
							.getFactor());// 缩放后的时间值
					videoClip.scaledStart = (int) (videoClip.clipStart * videoClip
							.getFactor());
					int clipStart = videoClip.scaledStart + videoClip.baseOffset;
					int clipEnd = videoClip.scaledEnd + videoClip.baseOffset;
					videoClip.media.setClipRange(clipStart, clipEnd);// 设置截取时间段;

					// Keeps imageObject pointing at the same media whose clip range was just set,
					// so export and the returned result carry the new range.
					imageObject = (ImageObject) videoClip.media;

					needsReload = true;
					// 用于UI显示
					startTimeText.setText(TimeFormatter.formatTime(videoClip.clipStart,
							true));
					endTimeText.setText(TimeFormatter.formatTime(videoClip.clipEnd, true));

					if ((to - from) <= minDurationMs) {
						durationText
								.setText(TimeFormatter.formatTime(minDurationMs, true));
					} else {
						durationText.setText(TimeFormatter.formatTime((int) (to - from),
								true));
					}
				}
			}
				break;

			case 3: {
				seekToOffset(offset);
			}
				break;
			}

			// Resetting to 0 makes drag and release events ignored until the next onThumbPressed
			// sets a mode.
			this.dragMode = 0;

		}

		private void seekToOffset(long offset) {
			// Converts a displayed seek-bar time into a playback-relative one. Seeks fire when the
			// position is under 500 ms or moved more than 150 ms since the last seek: with last
			// 2000, 2100 is skipped and 2200 seeks.
			int ms = (int) offset - videoClip.clipStart;
			if ((ms < 500) || Math.abs(this.lastOffset - ms) > 150) {
				playbackView.seekTo(ms);
				progressView.setProgress(ms);
				lastOffset = ms;
			}
		}

		@Override
		public void onThumbDragged(long offset) {
			// During a drag only the labels and preview position change; the media clip range is
			// committed in onThumbReleased.
			switch (this.dragMode) {
			case 0:
				break;
			case 2:

			case 1: {
				seekToOffset((int) offset);
				// 截取
				if (imageObject != null && videoClip != null) {
					// 用于UI显示
					startTimeText.setText(TimeFormatter.formatTime((int) rangeSeekBar
							.getSelectedMin(), true));
					endTimeText.setText(TimeFormatter.formatTime(
							(int) rangeSeekBar.getSelectedMax(), true));

					if ((rangeSeekBar.getSelectedMax() - rangeSeekBar
							.getSelectedMin()) <= minDurationMs) {
						durationText
								.setText(TimeFormatter.formatTime(minDurationMs, true));
					} else {
						durationText.setText(TimeFormatter
								.formatTime((int) (rangeSeekBar.getSelectedMax() - rangeSeekBar
										.getSelectedMin()), true));
					}
				}
			}
				break;

			case 3: {
				seekToOffset((int) offset);
			}
				break;
			}

		}

	};

	/** 是否尚未开始拖动微调 */
	private boolean dragReady = true;
	private int dragStartTime;

	/**
	 * Set whenever the media clip range changes; consumed by resumePreview.
	 */
	private boolean needsReload;
	/**
	 * Set in onPause and cleared in onResume; after a failed export it decides whether playback
	 * restarts.
	 */
	boolean paused;

	/**
	 * True until the first onPlaybackStarted starts the thumbnail editor; also stops onResume from
	 * resuming before playback has started once.
	 */
	private boolean needsPreviewRender = true;
	/**
	 * Tick positions from the editor are accepted only once, from the first 201 info event.
	 */
	private boolean acceptUpdates = true;
	/** 返回的类型 */
	private int returnType = 0;
	// 三个提示状态
	final private int MSG_PREVIEW_READY = 6;
	final private int MSG_SHOW_CANCEL_DIALOG = 7;

	final private int MSG_SET_RANGE = 9;
	/**
	 * Runs on the main thread and receives work posted from the background thumbnail editor and
	 * from the save-cancel flow.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREVIEW_READY: {// 设置缩略图

				int screenW = DisplayUtil.getDisplayMetrics().widthPixels;
				// Half the screen width is added as a right margin so the last thumbnail can
				// scroll to the centre of the strip.
				int side = screenW / 2;
				EnhanceVideoEditor editor = (EnhanceVideoEditor) msg.obj;
				int[] size = thumbnailView.configureLayout(false, editor,
						(VideoObject) previewMedia);
				LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
						size[0], size[1]);
				containerLayoutParams.setMargins(0, 0, side, 0);
				thumbnailView.setLayoutParams(containerLayoutParams);
				FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(
						containerLayoutParams.width
								+ containerLayoutParams.leftMargin
								+ containerLayoutParams.rightMargin,
						containerLayoutParams.height);
				barLayoutParams.setMargins(0, 10, 0, 0);
				thumbnailView.layoutThumbs();
				rangeSeekBar.setVisibility((View.VISIBLE));

				// 原始视频时间长度，真实时长
				int videoDuration = (int) ((videoClip.maxEnd - videoClip.baseOffset) / videoClip
						.getFactor());

				Message rangeMsg = handler.obtainMessage(MSG_SET_RANGE,
						videoDuration);
				// Delayed by 500 ms so the range is applied after the thumbnail strip has been
				// laid out.
				handler.sendMessageDelayed(rangeMsg, 500);
			}
				break;
			case MSG_SHOW_CANCEL_DIALOG:
				// Marks a cancel in progress: if the user cancels this dialog before onSaveEnd
				// clears the flag, the activity finishes.
				exporting = true;
				progressDialog = DialogHelper.showProgressDialog(
						InterceptMediaActivity.this, "取消中...", false,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (videoEditor != null) {
									videoEditor.release();
									videoEditor = null;
								}
								progressDialog = null;
								if (exporting) {
									finish();
								}
							}
						});
				progressDialog.show();
				// The "cancelling" dialog cannot be dismissed for its first 5 seconds and only
				// becomes cancellable if it is still showing by then.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.setCancelable(true);
						}
					}
				}, 5000);
				break;
			case MSG_SET_RANGE:
				// Order matters: the maximum must be set before the selected range so that
				// clipStart..clipEnd fits within it.
				rangeSeekBar.setMaxValue(((Integer) msg.obj));
				rangeSeekBar.setSelectedRange(videoClip.clipStart,
						videoClip.clipEnd);
				rangeSeekBar.updateProgressRect(videoClip.clipStart);
				break;
			}
		};
	};

	private LoadingDialog loadingDialog;
	Dialog progressDialog;

	/** 监听Editor信息回调 */
	private EnhanceVideoEditor.InfoListener editorListener = new EnhanceVideoEditor.InfoListener() {

		@Override
		public boolean onInfo(int what, Object extra) {
			// Info code 2 shows a loading dialog, which onPlaybackStarted or resumePreview later
			// dismisses; code 201 carries an int[] of tick positions.
			if (what == 2) {
				DialogHelper.showProgressDialog(InterceptMediaActivity.this,
						"加载中...", false, null);
			} else if (what == 201) {
				if ((extra != null)) {
					int[] tick = (int[]) extra;
					if (acceptUpdates) {
						rangeSeekBar.setTickPositions(tick);
						acceptUpdates = false;
					}
				}
			}
			// Returns false for every info code.
			return false;
		}
	};
	/** 监听预览播放情况 */
	private EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {

		@Override
		public void onPlaybackStarted(EnhancePlaybackView view) {
			// 渲染
			if (needsPreviewRender) {// 需要时渲染
				// The thumbnail editor is prepared off the main thread, then handed to the Handler
				// as msg.obj for the layout work.
				ThreadUtils.runInBackground(new Runnable() {

					@Override
					public void run() {
						// The activity may have lost its clip before this runs; in that case no
						// editor is built and no message is sent.
						if (videoClip == null) {
							return;
						}
						EnhanceVideoEditor editor = new EnhanceVideoEditor(
								InterceptMediaActivity.this);
						previewMedia = videoClip.media.copy();
						previewMedia.setClipRange(videoClip.baseOffset,
								videoClip.maxEnd);
						editor.addMediaObject(previewMedia);
						editor.prepare();
						handler.sendMessage(handler.obtainMessage(
								MSG_PREVIEW_READY, editor));
					}
				});
				needsPreviewRender = false;
			}
			DialogHelper.dismissProgressDialog();
			updatePreviewRatio(view.getVideoWidth(), view.getVideoHeight());
			if (videoClip != null) {
				startTimeText.setText(TimeFormatter.formatTime(videoClip.clipStart,
						true));
				endTimeText
						.setText(TimeFormatter.formatTime(videoClip.clipEnd, true));
				if ((videoClip.clipEnd - videoClip.clipStart) <= minDurationMs) {
					durationText
							.setText(TimeFormatter.formatTime(minDurationMs, true));
				} else {
					durationText.setText(TimeFormatter.formatTime(
							videoClip.clipEnd - videoClip.clipStart, true));
				}
			}
			if ((videoClip != null)) {
				// The progress strip spans only the selected clip, e.g. clipStart 1000, clipEnd
				// 4000 → max 3000.
				progressView.setMaxProgress(videoClip.clipEnd
						- videoClip.clipStart);
				progressView.setProgress(0);
			}

			if (loadingDialog != null) {
				loadingDialog = DialogHelper.showLoadingDialog(
						getApplicationContext(), "加载中...");

				loadingDialog.show();
			}
			// Starts the preview 300 ms into the clip.
			playbackView.seekTo(300);

		}

		@Override
		public boolean onPlaybackError(int what, int extra) {
			Log.e("InterceptMeidaActivity", "Player error:" + what + ","
					+ extra);
			DialogHelper.dismissProgressDialog();
			DialogHelper.showAlertDialog(InterceptMediaActivity.this, "剪辑",
					"无法预览当前剪辑!", "确定", null, null, null);
			return false;
		}

		@Override
		public void onPlaybackEnded(EnhancePlaybackView view) {
			// Rewinds to the clip start and moves the seek bar marker back to the selected start
			// thumb.
			view.seekTo(0);
			playButton.setImageResource(ResourceIds.DrawableIds.ic_play);
			playButton.setVisibility(View.VISIBLE);
			rangeSeekBar.updateProgressRect(rangeSeekBar.getSelectedMin());
		}

		private int playbackCount;
		private boolean countPlayback;

		@Override
		public void onPlaybackProgress(EnhancePlaybackView view, int msec) {
			// When counting is on, the view pauses on its second non-zero progress callback and
			// the count restarts.
			if (countPlayback && msec > 0) {
				playbackCount++;
				if (playbackCount > 1) {
					view.pause();
					playbackCount = 0;
				}
			}

			// With absolute positions off, playback-relative msec is shifted by clipStart to place
			// the marker in seek bar time.
			if (useAbsolutePosition) {
				rangeSeekBar.updateProgressRect(msec);
			} else if (videoClip != null) {
				rangeSeekBar.updateProgressRect(videoClip.clipStart + msec);
			}
			progressView.setProgress(msec);
		}
	};
	private boolean useAbsolutePosition = false;
	String outputPath;
	String savePath;
	boolean useHardware = EditorUtils.supportsHardwareCodec();
	/**
	 * Cleared in onSaveEnd and set again when the cancel dialog opens; read by that dialog's
	 * cancel handler.
	 */
	boolean exporting = true;
	/**
	 * Save callbacks for startExport; the save dialog is created once and kept across a
	 * software-codec retry because onSaveEnd returns before dismissing it.
	 */
	EnhanceVideoEditor.SaveListener exportListener = new EnhanceVideoEditor.SaveListener() {
		LoadingDialog2 saveDialog = null;

		@Override
		public void onSaveProgress(int progress) {
			if (saveDialog != null) {
				saveDialog.setProgress(progress);
				saveDialog.refresh();
			}
		}

		@Override
		public void onSaveStart(EnhanceVideoEditor editor) {
			if (saveDialog == null) {
				saveDialog = DialogHelper.showLoadingDialog2(
						InterceptMediaActivity.this,
						getString(ResourceIds.StringIds.saving_video),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the save dialog stops the save and opens the
								// "cancelling" dialog; onSaveEnd then arrives with a negative
								// result.
								videoEditor.cancelSave();
								saveDialog = null;
								handler.obtainMessage(MSG_SHOW_CANCEL_DIALOG)
										.sendToTarget();
							}
						});
				saveDialog.setCanceledOnTouchOutside(false);
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		public void onSaveEnd(EnhanceVideoEditor editor, int resultCode) {
			// Clears the flag that startExport set just before saving.
			AppConfig.setHardwareChecked(false);
			if (videoEditor != null) {
				videoEditor.release();
				videoEditor = null;
			}

			exporting = false;
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (resultCode >= 0) {
				if (!TextUtils.isEmpty(outputPath)) {
					NavigationHelper.getInstance().openVideo(
							InterceptMediaActivity.this, outputPath);
					finish();
				}
			} else {
				// Any negative result deletes the partial output file first.
				new File(outputPath).delete();
				// -8 is handled as the cancel path: only the cancelling dialog is closed before
				// the clip is reloaded.
				if (resultCode == -8) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} else if ((resultCode == -264)
						&& useHardware) {// 使用软编重试
					useHardware = false;
					startExport();// 重试
					return;
				} else {
					String errorMessage = getString(ResourceIds.StringIds.export_failed);
					if (resultCode == -281) {
						errorMessage = getString(ResourceIds.StringIds.export_failed_281);
					}
					DialogHelper.showMessageDialog(
							InterceptMediaActivity.this, null, errorMessage, 0);
					String msg = errorMessage + ",result:" + resultCode;
					LogUtils.writeLog(msg);
					Log.e("InterceptMeidaActivity", msg);
				}
				// The current media and VideoOb are written back into the Intent so loadIntentData
				// rebuilds the player with the trimmed state.
				getIntent().putExtra("intercept_media_objects", imageObject);
				getIntent().putExtra("intercept_mediaob_objects", videoClip);
				playbackView.reset();
				loadIntentData();
				if (!paused) {
					resumePreview();
				}
			}
			if (saveDialog != null) {
				saveDialog.dismiss();
				saveDialog = null;
			}
		}
	};
	EnhanceVideoEditor videoEditor;

	private void startExport() {
		// A new editor is created for each export and released in onSaveEnd or when the cancelling
		// dialog is cancelled.
		videoEditor = new EnhanceVideoEditor(getApplicationContext());

		videoEditor.addMediaObject(imageObject);
		MediaInfo outInfo = new MediaInfo();
		if (ExportSettings.getBitrateMbps() != -1.0) {
			// Converts Mbps to bits per second, e.g. 2.5 → 2,500,000; -1.0 leaves the bitrate at
			// MediaInfo's default.
			outInfo.setBitrate((int) (ExportSettings.getBitrateMbps() * 1E6));
		}

		if (AppConfig.isHardwareBlocked()) {
			useHardware = false;
		}
		// Set before each save and cleared in onSaveEnd, so an interrupted save leaves it set.
		AppConfig.setHardwareChecked(true);

		// One flag drives both hardware encoding and hardware decoding.
		outInfo.setUseHardware(useHardware);
		outInfo.setHardwareDecode(useHardware);

		// A null or empty savePath uses the default path. Otherwise the directory is created first, and a
		// new mp4 name is built inside it.
		if (TextUtils.isEmpty(savePath)) {
			outputPath = MediaPathBuilder.defaultPath();
		} else {
			MediaPathBuilder.ensureDir(new File(savePath));
			outputPath = MediaPathBuilder.buildPath(savePath, "VIDEO", "mp4");
		}
		videoEditor.startSaveWithRatio(outputPath, outInfo, exportListener, 0f);
	}

	private boolean isLandscape;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = getString(ResourceIds.StringIds.intercept_page_title);
		setContentView(ResourceIds.LayoutIds.activity_intercept_media);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}

		if (!AppStateChecker.isInitialized(this)) {
			AppConfig.initialize();
		}

		// Must be paired with the unregisterReceiver call in onDestroy.
		registerReceiver(resultReceiver, new IntentFilter("返回截取类型的广播"));

		Intent intent = getIntent();
		savePath = intent.getStringExtra("intercept_save_path");
		String title = intent.getStringExtra("intercept_title");
		int titleColor = intent.getIntExtra("intercept_title_bar_color", 0);
		String cancelButton = intent
				.getStringExtra("intercept_cancel_button");
		String confirmButton = intent
				.getStringExtra("intercept_confirm_button");
		int buttonColor = intent.getIntExtra("intercept_button_color", 0);
		WindowManager wm = (WindowManager) this.getSystemService("window");
		Display d = wm.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		// Landscape preview ratio leaves 130 dp of width and 70 dp of height for controls. E.g. if
		// those are 390 px and 210 px on a 1920×1080 screen, the ratio is 1530 / 870 ≈ 1.76.
		float ratio = (float) (size.x - DisplayUtil.dpToPx(130.0F))
				/ (size.y - DisplayUtil.dpToPx(70.0F));
		previewFrame = (PreviewFrameLayout) findViewById(ResourceIds.ViewIds.preview_frame);
		previewFrame.setClickable(true);
		if (isLandscape) {
			previewFrame.setAspectRatio(ratio);
		} else {
			previewFrame.setAspectRatio(AppConfig.defaultAspectRatio);
			findViewById(ResourceIds.ViewIds.landscape_bar).setVisibility(View.GONE);
			titleText = (TextView) findViewById(ResourceIds.ViewIds.title_text);
			if (title != null) {
				titleText.setText(title);
			} else {
				titleText.setText(pageName);
			}

			// A color extra of 0 keeps the layout's own background.
			if (titleColor != 0) {
				findViewById(ResourceIds.ViewIds.title_bar).setBackgroundColor(
						titleColor);
			}
			if (buttonColor != 0) {
				findViewById(ResourceIds.ViewIds.confirm_view).setBackgroundColor(
						buttonColor);

				findViewById(ResourceIds.ViewIds.cancel_view).setBackgroundColor(
						buttonColor);

			}
			if (confirmButton != null) {
				ExtButton ok = (ExtButton) findViewById(ResourceIds.ViewIds.confirm_button);
				ok.setText(confirmButton);
				// Custom button text replaces the icon: clearing the compound drawables leaves a
				// text-only button.
				ok.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			}

			if (cancelButton != null) {
				ExtButton cancel = (ExtButton) findViewById(ResourceIds.ViewIds.cancel_button);

				cancel.setText(cancelButton);
				cancel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

		}
		thumbnailView = (VideoThumbNailAlterView) findViewById(ResourceIds.ViewIds.thumbnail_view);
		progressView = (ProgressView) findViewById(ResourceIds.ViewIds.progress_view);
		progressView.setEditable(true);
		progressView.setProgressListener(progressListener);
		hintLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.hint_layout);
		offsetText = (TextView) findViewById(ResourceIds.ViewIds.offset_text);
		dragTimeText = (TextView) findViewById(ResourceIds.ViewIds.drag_time_text);
		rangeSeekBar = (ExtRangeSeekbarPlus) findViewById(ResourceIds.ViewIds.range_seekbar);
		rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
		rangeSeekBar.setSeekbarListener(rangeListener);
		// Hidden until MSG_PREVIEW_READY has laid out the thumbnail strip.
		rangeSeekBar.setVisibility(View.INVISIBLE);

		bottomPreviewFrame = (PreviewFrameLayout) findViewById(ResourceIds.ViewIds.bottom_preview_frame);
		playButton = (ImageView) findViewById(ResourceIds.ViewIds.play_button);
		startTimeText = (TextView) findViewById(ResourceIds.ViewIds.start_time_text);
		endTimeText = (TextView) findViewById(ResourceIds.ViewIds.end_time_text);
		durationText = (TextView) findViewById(ResourceIds.ViewIds.duration_text);
		playbackView = (EnhancePlaybackView) findViewById(ResourceIds.ViewIds.playback_view);
		playbackView.setPlaybackListener(playbackListener);
		playbackView.setEditorCallback(editorListener);

		// Called last because it adds media to playbackView, which needs the listeners registered
		// above.
		loadIntentData();
	}

	/**
	 * 加载界面参数
	 */
	final void loadIntentData() {
		// Also called after a failed export to reload from the Intent extras written back there.
		Intent intent = getIntent();
		// 返回的类型 0 返回的是mediaObject 1 返回的是VideoOb
		returnType = intent.getIntExtra("intercept_return_type", 0);
		imageObject = (ImageObject) intent
				.getParcelableExtra("intercept_media_objects");

		if (imageObject == null) {
			Log.w("InterceptMeidaActivity", "Trim media not exists");
			// Without a media object there is nothing to trim, so the activity closes.
			finish();
		} else {
			if (returnType == 0) {
				videoClip = (VideoOb) intent
						.getParcelableExtra("intercept_mediaob_objects");
			} else if (returnType == 1) {// 返回VideoOb
				videoClip = (VideoOb) intent
						.getParcelableExtra("intercept_mediaob_objects");
				if (videoClip == null) {// VideoOb使用默认的参数
					// Default VideoOb: displayed, scaled and max ranges all equal the media's own
					// clip range, factor 1.0 and base offset 0, so displayed time equals source
					// time.
					videoClip = new VideoOb(imageObject.getClipStart(),
							imageObject.getClipEnd(),
							imageObject.getClipStart(),
							imageObject.getClipEnd(),
							imageObject.getClipStart(),
							imageObject.getClipEnd(), imageObject, (float) 1.0,
							0, null, 0);
				}
			}
			playbackView.addMedia(imageObject);
		}
	}

	/**
	 * 根据视频预览窗口的宽高比
	 */
	protected final void updatePreviewRatio(int videoWidth, int videoHeight) {
		if (previewFrame != null) {
			// Adding 0D forces floating-point division, e.g. 1280 / 720 → 1.777 instead of 1.
			float ratio = (float) (videoWidth / (videoHeight + 0D));
			bottomPreviewFrame.setAspectRatio(ratio);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void clickView(View v) {
		super.clickView(v);
		int id = v.getId();
		if (id == ResourceIds.ViewIds.confirm_view || id == ResourceIds.ViewIds.confirm_button) {
			switch (returnType) {
			case 0:// mediaObject
				Intent intent = new Intent();
				// The media is prepared before it is put into the result Intent.
				imageObject.prepare();
				intent.putExtra("intercept_media_objects", imageObject);
				intent.putExtra("intercept_mediaob_objects", videoClip);
				setResult(RESULT_OK, intent);
				onBackPressed();
				break;
			default:
				// 跳转
				NavigationHelper.getInstance().navigate(this, 4);

				break;

			}
		} else if (id == ResourceIds.ViewIds.cancel_view
				|| id == ResourceIds.ViewIds.cancel_button) {
			setResult(RESULT_CANCELED);
			onBackPressed();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// The host is notified first, then pausePreview swaps the button to the play icon.
		playbackView.onHostPause();
		if (playbackView != null) {
			pausePreview();
		}

	}

	@Override
	protected void onDestroy() {
		// Stores the current trim state in the Intent so a recreated activity picks it up in
		// loadIntentData.
		getIntent().putExtra("intercept_media_objects", imageObject);
		getIntent().putExtra("intercept_mediaob_objects", videoClip);
		if (playbackView != null) {
			playbackView.destroy();
			playbackView = null;
		}
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		getIntent().putExtra("intercept_media_objects", imageObject);
		getIntent().putExtra("intercept_mediaob_objects", videoClip);
		// No object is retained; the state travels only through the Intent extras written above.
		return null;
	}

	@Override
	protected void onResume() {
		// Does not auto-resume before the first playback start, nor right after a broadcast has
		// begun an export or handoff.
		if (!needsPreviewRender && !resumedFromBroadcast) {// 除切割外
			resumePreview();
		}
		paused = false;
		resumedFromBroadcast = false;
		super.onResume();
	}

	/**
	 * 开启预览
	 */
	final void resumePreview() {
		// Re-adding the media is the step that makes a changed clip range take effect in the
		// player.
		if (needsReload) {
			playbackView.reset();
			playbackView.addMedia(imageObject);
			needsReload = false;
		}
		DialogHelper.dismissProgressDialog();
		playbackView.resume();
		playButton.setImageResource(ResourceIds.DrawableIds.ic_pause);
		AnimUtils.startAnimation((Context) this, this.playButton);
	}

	private void pausePreview() {
		// Pauses only if playing, but the play icon is shown either way, so the button stays right
		// after playback ends.
		if (playbackView.isEditorPlaying()) {
			playbackView.pause();
		}
		playButton.setImageResource(ResourceIds.DrawableIds.ic_play);
		playButton.setVisibility(View.VISIBLE);
	}

	private boolean resumedFromBroadcast;

	/**
	 * The broadcast's return type picks the path: 0 exports the clip here, 1 hands clipStart and
	 * clipEnd to the trim-result screen and closes this activity.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "返回截取类型的广播")) {
				// 返回截取的类型
				int returnType = intent.getIntExtra("返回截取的类型", -1);
				// Set before acting so the onResume that follows does not restart playback.
				resumedFromBroadcast = true;
				if (returnType == 0) {// 容器
					pausePreview();
					startExport();
				} else if (returnType == 1) {// 单独的activity
					// 返回VideoOb
					// 跳转
					if (videoClip != null) {
						// Sends displayed times, not scaled source times; nothing happens when
						// videoClip is null.
						NavigationHelper.getInstance().openTrimResult(
								InterceptMediaActivity.this,
								videoClip.clipStart, videoClip.clipEnd);

						finish();
					}
				}
			}
		}
	};
}

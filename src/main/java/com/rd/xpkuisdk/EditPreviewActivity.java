/*
 * Lets the user arrange a sequence of video and image clips with transitions between them, and
 * preview the result. State lives in three parallel lists: mediaObjects holds the clips in order;
 * addItems holds one slot per clip, where slot i carries the transition between clip i-1 and clip
 * i; mediaInfoList holds VideoOb records that are matched to clips by identity. Each edit changes
 * those lists and then calls updateAddItemStates, syncEditorMedia and refreshPlayer in that order,
 * which rebuilds the adapter list and then the playback view from them. Child activities report
 * edits through onActivityResult by request code, and split mode runs through
 * SplitPreviewController callbacks.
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
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.ianalysis.Analytics;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.DisplayUtil;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaInfo;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.adapter.MediaListAdapter;
import com.rd.xpkuisdk.config.EditConfig;
import com.rd.xpkuisdk.manager.MusicManager;
import com.rd.xpkuisdk.model.ExtPicInfo;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DeviceFeatures;
import com.rd.xpkuisdk.ui.DraggableAddGridView;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.DraggedTrashLayout;
import com.rd.xpkuisdk.ui.DraggedView;
import com.rd.xpkuisdk.ui.ExtListItemView;
import com.rd.xpkuisdk.ui.LoadingDialog;
import com.rd.xpkuisdk.ui.PriviewLayout;
import com.rd.xpkuisdk.ui.PriviewLinearLayout;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.ui.RdSeekBar;
import com.rd.xpkuisdk.ui.ViewHighlighter;
import com.rd.xpkuisdk.utils.AnimUtils;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.ImageUtils;
import com.rd.xpkuisdk.utils.MediaPathBuilder;
import com.rd.xpkuisdk.utils.ProportionDialog;
import com.rd.xpkuisdk.utils.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频编辑界面
 */
@SuppressLint("HandlerLeak")
public class EditPreviewActivity extends BaseActivity {
	private DraggableAddGridView mediaGrid;
	private DraggedView draggedView;
	private DraggedTrashLayout trashArea;

	private LinearLayout optionsLayout;
	private PriviewLinearLayout previewLinear;
	private PriviewLayout previewLayout;
	private RelativeLayout splitPanel;
	private ExtButton cutButton;
	private ExtButton interceptButton;
	private ExtButton editButton;
	private ExtButton speedButton;
	private ExtButton durationButton;
	private ExtButton extPhotoButton;
	private ExtButton reverseButton;
	private ProgressView progressView;
	private ImageView playButton;
	private ImageView playButtonLandscape;
	private RelativeLayout loadingLayout;
	private PreviewFrameLayout previewFrame;
	private TextView timeLabel;

	private TextView hintText, statusLabel;

	private ImageView confirmButton;
	private ImageView cancelButton;
	private ImageView extraButtonOne;
	private ImageView extraButtonTwo;

	private LinearLayout addMenuLayout;
	private LinearLayout imageBottomLayout;
	private ExtButton rightButton;
	private ExtButton leftButton;

	private ImageView audioButton;

	private LoadingDialog loadingDialog;
	private EnhancePlaybackView playbackView;

	/**
	 * Saved by onPause and read by onResume. A value of 0 means rewind to the start, a positive
	 * value means seek there and play after 800 ms, and -1 means leave the position alone.
	 */
	private int resumePosition;

	private PreviewFrameLayout previewContainer;
	private SplitPreviewController previewController;
	private View splitProgressView, splitHintView;
	private RdSeekBar seekBar;
	/**
	 * Pauses the preview while the user drags the top seek bar, and resumes on release only if it
	 * was playing when the drag began.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		// Records whether playback was running when the touch started, so onStopTrackingTouch
		// restarts only what it stopped.
		private boolean mPlaying;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mPlaying) {
				play();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (playbackView.isEditorPlaying()) {
				pause();
				mPlaying = true;
			} else {
				mPlaying = false;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
			// The timer task and the playback callbacks also call setProgress, which reports
			// fromUser false. Seeking only on user changes keeps those updates from seeking the
			// player to its own position.
			if (fromUser) {
				timeLabel.setText("" + TimeFormatter.format(progress, true) + '/'
						+ TimeFormatter.format(playbackView.getDuration(), true));
				playbackView.seekTo(progress);
			}
		}
	};
	/**
	 * Holds the list that refreshPlayer feeds to the player. After syncEditorMedia, its first
	 * mediaObjects.size() entries are the clips in order, followed by the transition objects.
	 */
	MediaListAdapter mediaAdapter;
	private MediaListAdapter.OnItemActionListener adapterListener = new MediaListAdapter.OnItemActionListener() {

		@Override
		public void onDeleteClick() {
			// Deletion is refused while the adapter reports a single item. The toast names video
			// when that item is a VideoObject, and media otherwise.
			if (mediaAdapter.getCount() == 1) {
				int messageType = R.string.only_retain_media;
				MediaObject media = mediaAdapter.getMedia(selectedIndex);
				if (media instanceof VideoObject) {
					messageType = R.string.only_retain_video;
				}
				DialogHelper.showToast(EditPreviewActivity.this, null, 
						getString(messageType), 
						0);
				return;
			}
			// Dialog 3 asks for confirmation, and its positive button runs deleteSelectedMedia.
			onCreateDialog(3).show();
		}

		@Override
		public boolean isExtPicItem(int position) {
			// Positions at or past the clip count are never ext-pic items; these include the
			// transition entries that syncEditorMedia appends.
			if (position >= mediaObjects.size()) {
				return false;
			}
			MediaObject media = mediaObjects.get(position);
			VideoOb videoOb = findVideoOb(media);
			if (videoOb == null) {
				return false;
			}
			// Type 1 is set by the ext-photo result (request 12) and by additions whose result
			// carries extra_media_objects_ext_isextpic equal to 1.
			return videoOb.type == 1;
		}
	};
	private DraggableAddGridView.AddListener gridListener = new DraggableAddGridView.AddListener() {
		@Override
		public void onKindClick(int kind) {
			// Kind 1 adds media at the end of the sequence: with pendingAddIndex at -1, the
			// requestAddMedia result appends at mediaObjects.size().
			if (kind == 1) {
				pendingAddIndex = -1;
				if (isExtPic) {
					AlbumLauncher.getInstance()
							.openMediaAlbum(EditPreviewActivity.this);
				} else {

					Intent intent = new Intent(EditPreviewActivity.this,
							SelectMediaActivity.class);
					intent.putExtra("追加资源", true);
					startActivityForResult(intent, requestAddMedia);
				}

			} else if (kind == 2) { // 调序
				// Kind 2 hands all three lists to the sort screen; the requestSort result replaces
				// every one of them.
				recordEvent("enterSort", "调序");
				Intent intent = new Intent();
				intent.setClass(EditPreviewActivity.this,
						SortMediaActivity.class);
				intent.putExtra("sort_additem_list", addItems);
				intent.putExtra("sort_media_list", mediaObjects);
				intent.putExtra("sort_meidaob_list", mediaInfoList);
				startActivityForResult(intent, requestSort);
				overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onClick(int index) {
			// The index names the gap after clip index, so slot index+1 (between clip index and
			// index+1) becomes the pending insertion point. For example, index 0 selects slot 1,
			// shows the add toolbar instead of clip options, and seeks just before the end of clip
			// 0.
			if (addItems != null) {
				selectedAddItem = addItems.get(index + 1);
				pendingAddIndex = index + 1;
				optionsLayout.setVisibility(View.GONE);
				setToolbarVisible(true);
				mediaAdapter.setSelectedIndex(-1);
				seekToItemEnd(index);
				pause();
			}			
		}

		@Override
		public void onOrderChanged(ArrayList<AddItem> items, int order) {
			// Only the slot list is adopted here; onDropEnd rebuilds mediaObjects from the adapter
			// list once the drag finishes.
			addItems = items;
			selectedIndex = order;
			pendingAddIndex = -1;
			mediaGrid.clearSelection();
			mediaAdapter.setSelectedIndex(selectedIndex);
			updateOptionButtons();
			updateStatusViews();
		}
	};
	/**
	 * Set to -1 while a clip is selected. Otherwise it is the addItems index of the selected gap:
	 * new media is inserted at this position, and seeks go to the end of clip pendingAddIndex-1.
	 */
	int pendingAddIndex = -1;

	private BroadcastReceiver albumReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The custom album sends paths under this action. The receiver is registered in
			// onCreate and unregistered in onDestroy.
			if (TextUtils.equals(action, "自定义相册")) {
				final ArrayList<String> paths = intent
						.getStringArrayListExtra("媒体地址列表");
				final ArrayList<MediaObject> list = new ArrayList<MediaObject>();
				// The paths and an empty result list go to a runnable posted on the grid, so the
				// work runs after onReceive returns.
				mediaGrid.post(new EditPreviewActivity$28(EditPreviewActivity.this, paths, list));
			}
		}
	};

	private View coverView;
	EditConfig config;
	/**
	 * Ratio choice (0, 1 or 2 from quick import; the dialog's selectedType otherwise). It arrives
	 * and leaves under edit_proportion_status.
	 */
	int proportionStatus;
	/**
	 * Order of the clip whose thumbnail is being dragged, or -1 when no drag is active;
	 * onDropDelete does nothing while it is -1.
	 */
	private int draggingIndex = -1;
	private DraggableGridView.OnDragListener dragListener = new DraggableGridView.OnDragListener() {
		// Selects the dragged clip, marks the sequence modified and pauses playback. If the item
		// has a thumbnail, it also locks scrolling, shows the trash area and starts a floating
		// copy. The drop and move listeners are cleared first, so a drag without a bitmap leaves
		// no old handlers attached.
		@Override
		public void onDragStart(final int order, final View view) {
			// 移除position线程
			draggedView.setDropListener((DraggedView.OnDropListener) null);
			draggedView.setMoveListener((DraggedView.OnMoveListener) null);
			// isDragging suppresses timer progress updates and lets onPlaybackProgress pause the
			// player. needsRefresh makes onDropEnd rebuild the sequence.
			isDragging = true;
			needsRefresh = true;
			selectedIndex = order;
			pendingAddIndex = -1;
			mediaGrid.clearSelection();
			mediaAdapter.setSelectedIndex(selectedIndex);
			updateOptionButtons();
			updateStatusViews();
			isModified = true;
			if (playbackView != null && playbackView.isEditorPlaying()) {
				playbackView.pause();
			}
			final ExtListItemView item = (ExtListItemView) view
					.findViewById(R.id.list_view_item);
			if (item != null) {
				draggingIndex = order;
				// The floating bitmap is the item thumbnail scaled 16 px wider and 9 px taller
				// than the item view.
				final Bitmap dragBitmap = ImageUtils.scaleBitmap(
						item.getThumbnail(),
						item.getWidth() + 16, item.getHeight() + 9);
				previewLinear.setScrollEnabled(false);
				previewLayout.setChildTouchEnabled(true);
				if (dragBitmap != null) {
					draggedView.setDropListener(draggedViewListener);
					trashArea.setVisibility(View.VISIBLE);
					final int[] location = new int[2];
					view.getLocationOnScreen(location);
					final int[] pLocation = new int[2];
					final View pView = previewLayout.findViewById(R.id.prev_framelayout);
					pView.getLocationOnScreen(pLocation);
					// Screen coordinates of the item and of the preview frame are subtracted, so
					// the drag runs in the preview frame's space. For example, an item at screen y
					// 900 under a frame at y 200 starts the drag at pTop 700.
					final int pTop = location[1] - pLocation[1];
					final int halfHeight = pView.getHeight() / 2;

					// The coordinates captured above are final locals, so the delayed start uses
					// the values from the moment the drag began.
					draggedView.postDelayed(new Runnable() {
						@Override
						public void run() {
							draggedView.setBoundary(halfHeight);
							draggedView.startDrag(dragBitmap, location[0], pTop,
									location[0] + dragBitmap.getWidth(), pTop
											+ dragBitmap.getHeight());
						}
					}, 50);

					draggedView.setMoveListener(new DraggedView.OnMoveListener() {
						@Override
						public void onMove(int x, int y) {
							// Moves reach the grid only while y is past the half-height boundary
							// and above the item's bottom edge. The grid receives y relative to
							// the item's top.
							if ((y - halfHeight) > 0
									&& y < pTop + view.getHeight())
							mediaGrid.onDragMove(x, y - pTop);
						}
					});
				}
			}
		}

		@Override
		public void onDragEnd() {
			draggedView.endDrag();
		}
	};
	private DraggedView.OnDropListener draggedViewListener = new DraggedView.OnDropListener() {

		@Override
		public void onDropDelete() {
			// A drop onto the trash restores touch and scrolling, makes the dragged clip the
			// selected one, and resets the grid's drag state. Deletion then runs in a posted
			// runnable after this callback returns.
			if (draggingIndex != -1) {
				if (trashArea.getVisibility() == View.VISIBLE) {
					trashArea.setVisibility(View.GONE);
				}
				previewLayout.setChildTouchEnabled(false);
				previewLinear.setScrollEnabled(true);
				selectedIndex = draggingIndex;
				mediaGrid.resetDragState();
				previewLayout.post(new Runnable() {
					@Override
					public void run() {
						draggingIndex = -1;
						deleteSelectedMedia();
					}
				});
			}
		}

		@Override
		public void onDropEnd() {
			if (trashArea.getVisibility() == View.VISIBLE) {
				trashArea.setVisibility(View.GONE);
			}
			previewLayout.setChildTouchEnabled(false);
			previewLinear.setScrollEnabled(true);

			// Grid cleanup and the rebuild are posted so they run after the drop handling
			// finishes.
			previewLayout.post(new Runnable() {
				@Override
				public void run() {
					mediaGrid.finishDrag();
					if (needsRefresh) {
						// Clip order is taken from the adapter list, skipping the Transition
						// entries that syncEditorMedia appended. The full sync sequence then runs
						// and playback restarts.
						mediaObjects.clear();
						for (MediaObject obj : mediaAdapter.getMediaList()) {
							if (!(obj instanceof Transition)) {
								mediaObjects.add(obj);
							}
						}
						updateAddItemStates();
						syncEditorMedia();
						refreshPlayer();
						play();
						needsRefresh = false;
					}
				}
			});
		}
	};
	private SplitPreviewController.Callback previewListener = new SplitPreviewController.Callback() {

		@Override
		public void onPauseSeek(int position) {
			pause();
			// A negative position means pause without seeking; onStopSeek and onSeek follow the
			// same rule.
			if (position >= 0)
				playbackView.seekTo(position);
		}

		// 分割操作，只有视频才能有该功能
		@Override
		public void onSplitFinished(ArrayList<VideoObject> videoObjects) {
			// Restores the normal editing UI and then replaces the selected clip with the split
			// pieces. For example, if clip 2 splits into three pieces, they land at indexes 2, 3
			// and 4. New empty slots go in at 3 and 4, while slot 2 keeps the transition in front
			// of the first piece.
			progressView.setEditable(true);
			isModified = true;
			pausePlaybackIfRunning();

			splitPanel.setVisibility(View.GONE);
			seekBar.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			splitProgressView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			splitHintView.setVisibility(View.GONE);
			if (isLandscape) {
				setViewVisible(R.id.top_bar, true);

				hintText.setText(R.string.draged_hint);
				hintText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.vs_drag_icon, 0, 0);
				confirmButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				extraButtonOne.setVisibility(View.GONE);
				extraButtonTwo.setVisibility(View.GONE);
			} else {
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
			}

			// The old clip and its VideoOb are removed before the pieces go in, so identity
			// lookups never see both.
			MediaObject obj = mediaObjects.remove(selectedIndex);
			VideoOb videoOb = null;

			if (obj != null && obj instanceof VideoObject) {

				videoOb = findVideoOb((VideoObject) obj);
				if (videoOb != null) {
					int kind = videoOb.type;
					mediaInfoList.remove(videoOb);
					for (int i = 0; i < videoObjects.size(); i++) {
						VideoObject video = videoObjects.get(i);
						mediaAdapter.addMedia(video);
						mediaObjects.add(selectedIndex + i, video);

						// The first piece reuses the slot already at selectedIndex, so only later
						// pieces need a new slot.
						if (i != 0) {
							addItems.add(selectedIndex + i, new AddItem((byte) 0));
						}
						// Each piece gets its own VideoOb: the first pair holds the piece's clip
						// range, the next two pairs span 0 to its duration, and the original's
						// kind, ext-pic info and edit flag are kept.
						mediaInfoList.add(new VideoOb(video.getClipStart(),
								video.getClipEnd(), 0, video.getDuration(), 0,
								video.getDuration(), video, video.getSpeed(),
								kind, videoOb.getExtPicInfo(), videoOb.getEditFlag()));
					}
				}

			}

			// The list mutation above is followed by the standard sequence, so the adapter and
			// player see the pieces.
			updateAddItemStates();
			syncEditorMedia();

			draggedView.setLocked(false);
			// Ends the reload state that onReloadMedia set during the split.
			pendingRefresh = false;
			scrollToItem(selectedIndex);
			refreshPlayer();
			// Makes onPlaybackStarted start playback 500 ms after the reloaded sequence begins.
			needsPlaybackRefresh = true;
			seekToMediaIndex(selectedIndex);
		}

		@Override
		public void onStopSeek(int position) {
			if (playbackView.isEditorPlaying())
				playbackView.pause();
			if (position >= 0)
				playbackView.seekTo(position);
		}

		@Override
		public void onSplitCanceled() {
			onBackPressed();
			cancelSplit();
		}

		@Override
		public void onReloadMedia(ArrayList<VideoObject> medias,int position) {
			// Reloads the player with the given media at the given position and keeps the current
			// play state. skipNextToggle then makes the next pause() call a no-op, after which it
			// clears.
			pendingRefresh = true;
			boolean isPlaying = playbackView.isEditorPlaying();
			playbackView.reset();
			previewController.setPrepared(false);
			for (int i = 0; i < medias.size(); i++)
				playbackView.addMedia(medias.get(i));
			playbackView.seekTo(position);
			if (isPlaying)
				play();
			else
				pause();

			// 跳过下一次暂停请求
			skipNextToggle = true;
		}

		@Override
		public void onSeek(int position) {
			if (position >= 0)
				playbackView.seekTo(position);
		}

		@Override
		public void onPauseRequested() {
			pause();
		}

		@Override
		public void onTogglePlay() {
			if (playbackView.isEditorPlaying()) {
				pause();
			} else {
				play();
			}
		}
	};
	/**
	 * When true, the next pause() only clears this flag and leaves playback running.
	 */
	private boolean skipNextToggle = false;
	/**
	 * When set, going back asks for confirmation with dialog 1 instead of finishing at once.
	 */
	boolean isModified = false;
	private boolean keepResources = false;
	private boolean isExtPic = false;
	private boolean recreateScheduled = false;
	private MediaObject currentMedia;
	boolean isPictureMode;
	private boolean needsRefresh;
	private boolean isDragging;
	/**
	 * While a drag is in progress, counts nonzero progress callbacks and pauses the player on the
	 * second one, then starts counting again.
	 */
	private int playCount;
	private String recordedPath = null;
	boolean isLandscape;
	private AddItem selectedAddItem = null;
	/**
	 * Width over height of the last video the player started, written by updatePreviewRatio.
	 */
	public static float aspectRatio;

	private EnhanceVideoEditor.InfoListener infoListener = new EnhanceVideoEditor.InfoListener() {
		@Override
		public boolean onInfo(int event, Object param) {
			// Event 2 shows a loading dialog. For event 201, the int array param becomes the seek
			// bar's dot positions. Returning false in every case leaves the event to the editor.
			if (event == 2) {
				DialogHelper.showLoading(EditPreviewActivity.this, "加载中...", false, null);
			} else if (event == 201) {
				// The cast assumes the editor always delivers an int array for event 201.
				int[] positions = (int[]) param;
				seekBar.setDotPositions(positions);
			}
			return false;
		}
	};

	private EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {
		@SuppressLint("SetTextI18n")
		@Override
		public void onPlaybackStarted(EnhancePlaybackView view) {
			// Runs each time the player (re)starts a sequence. It resizes the preview to the
			// video, refreshes thumbnails and resets the timeline.
			DialogHelper.dismissLoading();
			updatePreviewRatio(view.getVideoWidth(), view.getVideoHeight());
			mediaAdapter.notifyDataSetChanged();
			MediaObject media = mediaAdapter.getMedia(selectedIndex);
			view.removeTrack(VideoEditActivity.filterIndex);
			VideoOb videoOb = findVideoOb(media);
			if (videoOb != null) {

				// The label resets to 0 over the total duration only when the selected clip has a
				// VideoOb.
				timeLabel.setText(""
						+ TimeFormatter.format(0, true)
						+ '/'
						+ TimeFormatter.format(playbackView.getDuration(), true));
			}
			playOffset = 0;
			// The task and timer are created once and reused across restarts, and onDestroy
			// cancels them. Every 500 ms the task posts a bar update to the UI thread, but skips
			// it while paused or dragging. The bar shows playOffset plus the player position.
			if (progressTask == null) {
				progressTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (playbackView == null || !playbackView.isEditorPlaying() || isDragging) {
									return;
								}
								seekBar.setProgress(playOffset + playbackView.getCurrentPosition());
							}
						});

					}
				};
			}
			if (progressTimer == null) {
				progressTimer = new Timer();
				progressTimer.schedule(progressTask, 0, 500);
			} 

			// Transition offsets are recomputed before any seek that depends on them, including
			// the deferred seek after a transition edit.
			updateSplitSequence();
			// Outside split mode, the seek bar and progress view take the full sequence duration.
			// In split mode, the progress view is locked and the controller is told the player is
			// ready.
			if (!previewController.isSplitting()) {
				seekBar.setMax(view.getDuration());
				progressView.setMaxProgress(view.getDuration());
				progressView.setProgress(0);
			} else {
				progressView.setEditable(false);
				previewController.setPrepared(true);
			}

			if (loadingDialog != null) {
				loadingDialog = DialogHelper.createLoadingDialog(getApplicationContext(), "加载中...");
				loadingDialog.show();
			}

			// A one-shot request from edits and result handling: playback starts 500 ms after the
			// new sequence begins, and the flag is then cleared.
			if (needsPlaybackRefresh && (playbackView != null)) {
				progressView.postDelayed(new Runnable() {
					@Override
					public void run() {
						play();
					}
				}, 500);
				needsPlaybackRefresh = false;
			}
		}

		@Override
		public boolean onPlaybackError(int what, int extra) {
			// Logs the codes, replaces the loading dialog with an alert, and returns false.
			Log.e("EditPreviewActivity", "Player error:" + what + "," + extra);
			DialogHelper.dismissLoading();
			DialogHelper.showAlert(EditPreviewActivity.this, "剪辑",
					"无法预览当前剪辑!", "确定", null, null, null);
			return false;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onPlaybackProgress(EnhancePlaybackView view, int pos) {
			// Position 0 is ignored; onPlaybackEnded resets the label and bar to zero itself.
			if (pos == 0) {
				return;
			}
			timeLabel.setText(""
					+ TimeFormatter.format(pos, true)
					+ '/'
					+ TimeFormatter.format(playbackView.getDuration(), true));
			seekBar.setProgress(pos);

			// During a grid drag, the player is paused on the second nonzero progress callback,
			// which keeps the drag from competing with playback.
			if (isDragging) {
				if (pos > 0) {
					playCount++;
					if (playCount > 1) {
						view.pause();
						playCount = 0; 
					}
				}
			}
			// In split mode the position drives the split controller's own timeline; otherwise it
			// drives the progress view.
			if (pendingRefresh) {
				if (!previewController.isSplitting()) {
					progressView.setProgress(pos);
				} else {
					previewController.setProgress(pos);
				}
			} else {
				if (!previewController.isSplitting()) {
					progressView.setProgress(pos);
				} else {
					previewController.setProgress(pos);
				}
			}
		}

		// At the end of the sequence, rewinds to 0 and resets the bar and label. In split mode it
		// also lets the controller handle completion and shows the grey icon in landscape.
		@Override
		public void onPlaybackEnded(EnhancePlaybackView view) {
			playButton.setImageResource(R.drawable.vs_play_icon);
			if (!previewController.isSplitting()) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				if (isLandscape) {
					playButtonLandscape.setImageResource(R.drawable.vs_play_icon_grey);
				}
			}

			view.seekTo(0);
			seekBar.setProgress(0);

			timeLabel.setText(""
					+ TimeFormatter.format(0, true)
					+ '/'
					+ TimeFormatter.format(playbackView.getDuration(), true));
			if (previewController.isSplitting()) {
				previewController.onPlaybackCompleted();
			}
		}
	};

	/**
	 * True from onReloadMedia until the split is finished, canceled or exited, or until
	 * clearPendingMedia runs.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Ratio value 0, 1, 16/9 or about 1.777778 in picture mode. It is passed to
	 * playbackView.setSpeed and returned under extra_media_proportion.
	 */
	float proportion = 0.00f;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the
	 * ext-photo edit uses the literal 12.
	 */
	private final int requestCropEdit = 6;
	final private int requestSpeed = 7;
	final private int requestSubEdit = 8;
	final private int requestAddMedia = 10;
	final private int requestDuration = 11;
	final private int requestSort = 13;
	final private int requestIntercept = 14;
	final private int requestTransition = 15;

	final private int requestBack = 16;
	final private int requestCamera = 17;
	final private int requestFinalEdit = 18;

	/**
	 * Consumed by onPlaybackStarted to auto-play once. While set, onResume skips its own
	 * seek-and-play.
	 */
	boolean needsPlaybackRefresh = false;
	/**
	 * Set by a transition result, so that updateSplitSequence seeks only after the new overlaps
	 * are known; onActivityResult skips its own seek meanwhile.
	 */
	private boolean transitionApplied = false;
	int selectedIndex;
	ArrayList<MediaObject> mediaObjects;
	/**
	 * Entry k is the overlap of slot k+1, the boundary between clip k and clip k+1, so the list
	 * holds one entry fewer than the clips.
	 */
	private ArrayList<Integer> transitionOffsets = new ArrayList<>();
	/**
	 * One VideoOb per clip, located through the clip's identity rather than by index, so its order
	 * does not need to follow mediaObjects.
	 */
	ArrayList<VideoOb> mediaInfoList = null;
	/**
	 * Same length as mediaObjects. Slot 0 only carries order 0; slot i for i from 1 up carries the
	 * transition into clip i.
	 */
	ArrayList<AddItem> addItems;
	ProportionDialog proportionDialog;

	/**
	 * 重建界面时保留的选中位置
	 */
	private final class EditPosition {
		int addIndex;
		int mediaIndex;

		/**
		 * This holds the gap and media selection across a recreation. onRetainCustomNonConfigurationInstance creates it and
		 * onCreate reads it back through getLastCustomNonConfigurationInstance.
		 */
		public EditPosition(int pendingAddIndex, int selectedIndex) {
			this.addIndex = pendingAddIndex;
			this.mediaIndex = selectedIndex;
		}
	}

	/**
	 * Builds the screen from the intent extras or from the retained state, wires the views and
	 * listeners, and ends with the standard sync sequence plus play. The orientation check runs
	 * before anything reads the lists, because a mismatch returns right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = this.getString(R.string.edit_page_name);
		setContentView(R.layout.activity_edit_preview);

		// If the configured orientation does not match the current one, the activity recreates
		// itself at once. recreateScheduled then makes onPause, onResume, onDestroy and
		// onRetainCustomNonConfigurationInstance skip their work for this instance.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		// AppConfig.init runs only when AppStateChecker reports the app as not yet checked.
		if (!AppStateChecker.isChecked(this)) {
			AppConfig.init();
		}
		config = SdkEntry.getInstance().getEditConfig();
		// Mode 1 forces a recreate when the device is in landscape, and orientation 2 forces one
		// in portrait.
		VideoEditActivity.orientationMode = config.orientation;
		// 屏幕方向变化要重新刷新editpreviewactivity界面
		if ((isLandscape && VideoEditActivity.orientationMode == 1)
				|| (!isLandscape && config.orientation == 2)) {
			recreateScheduled = true;
			recreate();
			return;
		}
		final Intent extras = getIntent();
		// After a recreation the gap and clip selection come back from EditPosition; on a first
		// start both keep their defaults.
		if (getLastCustomNonConfigurationInstance() != null) {
			EditPosition position = (EditPosition) getLastCustomNonConfigurationInstance();
			pendingAddIndex = position.addIndex;
			selectedIndex = position.mediaIndex;
		}
		// After a recreation, these extras are the lists written back by onRetainCustomNonConfigurationInstance, not the
		// ones the caller passed.
		mediaObjects = extras
				.getParcelableArrayListExtra("extra_media_list");
		addItems = extras
				.getParcelableArrayListExtra("extra_additem_list");
		mediaInfoList = extras
				.getParcelableArrayListExtra("extra_mediaob_list");
		// Media mode 1 is picture mode, where the ratio is fixed at about 16:9 and the proportion
		// extra is ignored.
		isPictureMode = SdkEntry.getMediaMode() == 1;
		isExtPic = config.useCustomAlbum;
		if (isPictureMode) {
			proportion = 1.777778f;
		} else {
			proportion = extras.getFloatExtra("extra_media_proportion", 0.0f);
		}
		proportionStatus = extras.getIntExtra("edit_proportion_status", 0);
		// Quick import overrides the ratio only on a first creation, so a recreation keeps the
		// ratio the user chose. proportionType 0 gives 0, 1 gives 1, and any other value gives
		// 16/9 with status 2.
		if (getLastCustomNonConfigurationInstance() == null) {
			if (config.quickImport) {
				if (config.proportionType == 0) {
					proportion = 0;
					proportionStatus = 0;
				} else if (config.proportionType == 1) {
					proportion = 1;
					proportionStatus = 1;
				} else {
					proportion = (float) (16.0 / 9.0);
					proportionStatus = 2;
				}
			}
		}

		// Without incoming slots, one slot per clip is made; picture mode uses the byte
		// constructor with 0.
		if (addItems == null) {
			addItems = new ArrayList<AddItem>();
			for (int i = 0; i < mediaObjects.size(); i++) {
				if (isPictureMode) {
					addItems.add(new AddItem((byte) 0));
				} else {
					addItems.add(new AddItem());
				}

			}
		}
		resumePosition = 0;
		// 第一次Media与MediaObject相同
		if (mediaInfoList == null) {
			// Each clip gets a type-0 VideoOb with no ext-pic info, through addVideoOb.
			mediaInfoList = new ArrayList<VideoOb>();
			for (int i = 0; i < mediaObjects.size(); i++) {
				MediaObject obj = mediaObjects.get(i);
				addVideoOb(obj);
			}
		}
		mediaAdapter = new MediaListAdapter(this, getLayoutInflater());
		mediaAdapter.setOnItemActionListener(adapterListener);
		mediaAdapter.setPictureMode(isPictureMode);

		// 自定义相册的广播，用来接收发送过来的。
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("自定义相册");
		// From API 33, runtime receivers can take an export flag; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(albumReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(albumReceiver, mFilter);
		}

		// Seeds the adapter with the clips; syncEditorMedia later rebuilds it with the transitions
		// appended.
		for (int i = 0; i < mediaObjects.size(); i++) {
			MediaObject obj = mediaObjects.get(i);
			mediaAdapter.addMedia(obj);
		}
		// A recorded video path passed in is deleted from disk in onDestroy.
		recordedPath = extras.getStringExtra("录制的地址视频");

		previewFrame = (PreviewFrameLayout) findViewById(R.id.prev_framelayout);
		previewFrame.setClickable(true);

		float widthByHeightPre = 1.0f;
		if (isLandscape) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			int width = point.x;
			int height = point.y;
			// In landscape the preview ratio leaves 130 dp across and 70 dp down for controls. For
			// example, a 1920x1080 screen at density 3 gives (1920-390)/(1080-210), about 1.76.
			widthByHeightPre = (float) (width - DisplayUtil.dpToPx(130)) / (height - DisplayUtil.dpToPx(70));
		}

		addMenuLayout = (LinearLayout) findViewById(R.id.edit_grid_menu);
		if (isLandscape) {
			hintText = (TextView) findViewById(R.id.hint_text);
			playButtonLandscape = (ImageView) findViewById(R.id.play_button_landscape);
			previewFrame.setAspectRatio(widthByHeightPre);
			confirmButton = (ImageView) findViewById(R.id.accept_btn);
			cancelButton = (ImageView) findViewById(R.id.cancel_btn);
			extraButtonOne = (ImageView) findViewById(R.id.extra_button_1);
			extraButtonTwo = (ImageView) findViewById(R.id.extra_button_2);
			confirmButton.setOnClickListener(new EditPreviewActivity$31(this));
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else {
			imageBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
			previewFrame.setAspectRatio(AppConfig.previewRatio);
			leftButton = (ExtButton) findViewById(R.id.left_btn);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			leftButton.setPadding(25, 0, 0, 0);
			statusLabel = (TextView) findViewById(R.id.status_label);
			statusLabel.setText(R.string.draged_hint);
			leftButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.vs_drag_icon_2, 0, 0, 0);

			rightButton = (ExtButton) findViewById(R.id.right_btn);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("");
			// Quick import shows a text complete button in place of the edit icon.
			if (config.quickImport) {
				rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				rightButton.setText(R.string.complete);
				rightButton.setTextColor(getResources().getColor(R.color.complete_text));
			} else {
				rightButton
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.re_img_edit_icon_3, 0, 0, 0);
			}
			rightButton.setOnClickListener(new EditPreviewActivity$34(this));

		}

		previewLayout = (PriviewLayout) findViewById(R.id.previewlayout);
		progressView = (ProgressView) findViewById(R.id.video_seek_bar);
		progressView.setEditable(true);
		progressView.setProgressListener(progressChangeListener);
		cutButton = (ExtButton) findViewById(R.id.cut_button);
		interceptButton = (ExtButton) findViewById(R.id.intercept_button);
		editButton = (ExtButton) findViewById(R.id.edit_button);
		speedButton = (ExtButton) findViewById(R.id.speed_button);
		durationButton = (ExtButton) findViewById(R.id.duration_button);
		extPhotoButton = (ExtButton) findViewById(R.id.extphoto_button);
		reverseButton = (ExtButton) findViewById(R.id.reverse_button);
		// Picture mode reuses the video option buttons with other icons and labels.
		if (isPictureMode) {
			cutButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.vs_anim_icon, 0, 0);
			editButton.setText(R.string.edit);
			speedButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.vs_reverse_icon, 0, 0);
			durationButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.vs_reverse_icon, 0, 0);
		}
		splitPanel = (RelativeLayout) findViewById(R.id.split_panel);
		// 点击播放
		splitPanel.setOnClickListener(new EditPreviewActivity$35(this));
		splitProgressView = findViewById(R.id.split_progress_view);
		splitHintView = findViewById(R.id.hint_text_view);
		seekBar = (RdSeekBar) findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setMax(100);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		audioButton = (ImageView) findViewById(R.id.audio_button);

		// The audio button is hidden in picture mode or when the feature flag hides it;
		// updateStatusViews repeats this rule.
		if (isPictureMode || DeviceFeatures.isAudioButtonHidden()) {
			audioButton.setVisibility(View.GONE);
		} else {
			audioButton.setVisibility(View.VISIBLE);
		}
		audioButton.setOnClickListener(new EditPreviewActivity$2(this));
		previewController = new SplitPreviewController(this,

				previewLayout, previewListener);
		previewContainer = (PreviewFrameLayout) findViewById(R.id.ll_prev);
		playButton = (ImageView) findViewById(R.id.play_button);
		timeLabel = (TextView) findViewById(R.id.tv_progress_time);
		timeLabel.setVisibility(View.VISIBLE);
		// -1 makes the first onResume take neither seek branch; the initial play() below starts
		// playback.
		resumePosition = -1;

		playbackView = (EnhancePlaybackView) findViewById(R.id.playback_view);

		playbackView.setPlaybackListener(playbackListener);
		playbackView.setEditorCallback(infoListener);
		// The initial proportion is handed to the player through setSpeed, as the ratio dialog
		// does later.
		playbackView.setSpeed(proportion);

		mediaGrid = (DraggableAddGridView) findViewById(R.id.add_grid);
		mediaGrid.setChangeListener(dragListener);
		mediaGrid.setOnItemClickListener(itemClickListener);
		mediaGrid.setAddListener(gridListener);
		mediaGrid.setItemSize(R.dimen.list_view_item_width, R.dimen.list_view_item_height);

		coverView = (View) findViewById(R.id.asp_cover);
		optionsLayout = (LinearLayout) findViewById(R.id.options_panel);

		previewLinear = (PriviewLinearLayout) previewLayout.findViewById(R.id.linearLayout);
		trashArea = (DraggedTrashLayout) previewLayout.findViewById(R.id.trash_area);
		draggedView = (DraggedView) previewLayout.findViewById(R.id.dragged_view);

		proportionDialog = new ProportionDialog(this);

		// Applies the ratio choice when the dialog closes. selectedType -1 means the dialog was
		// dismissed without a choice. After any choice the full sync sequence runs and the status
		// is stored before the dialog resets.
		proportionDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (proportionDialog.selectedType != -1) {
							if (proportionDialog.selectedType == 0) { // 原画面
								proportion = 0;
								playbackView.setSpeed(proportion);
							} else if (proportionDialog.selectedType == 1) {
								proportion = 1;
								playbackView.setSpeed(proportion);
							} else if (proportionDialog.selectedType == 2) {
								// Type 2 starts at 0 and becomes 16/9 as soon as any clip is
								// narrower than 4:3. For example, a 1080x1920 clip gives 0.5625
								// below 1.333, so 16/9 is chosen.
								proportion = 0;
								playbackView.setSpeed(proportion);
								for (MediaObject media : mediaObjects) {
									float width, height;
									if (media instanceof VideoObject) {
										height = ((VideoObject) media)
												.getHeight();
										width = ((VideoObject) media)
												.getWidth();
									} else {
										height = ((ImageObject) media)
												.getHeight();
										width = ((ImageObject) media).getWidth();
									}
									// The division uses floats, so 4/3f and width/height keep
									// their fractions.
									if (width / height < (4 / 3f)) {
										proportion = (float) (16.0 / 9.0);
										playbackView.setSpeed(proportion);
										break;
									}
								}
							} else if (proportionDialog.selectedType == 3) {
								// Type 3 uses 0. If any clip is wider than it is tall, a toast
								// appears and selectedType becomes 0, which is what
								// proportionStatus then stores.
								proportion = 0;
								playbackView.setSpeed(proportion);
								for (MediaObject media : mediaObjects) {
									float width, height;
									if (media instanceof VideoObject) {
										height = ((VideoObject) media)
												.getHeight();
										width = ((VideoObject) media)
												.getWidth();
									} else {
										height = ((ImageObject) media)
												.getHeight();
										width = ((ImageObject) media).getWidth();
									}
									if (width > height) {
										DialogHelper.showToast(EditPreviewActivity.this, null,
												"有横屏视频,竖屏画面效果不佳,系统将选择最佳画面.", 1);
										proportionDialog.selectedType = 0;
										break;
									}
								}
							}
							updateAddItemStates();
							syncEditorMedia();
							refreshPlayer();
							play();
							proportionStatus = proportionDialog.selectedType;
							proportionDialog.reset();
						}
					}
				});
		// The grid shows one cell per slot. The trailing cell is enabled when sorting is hidden or
		// in picture mode.
		mediaGrid.setItems((addItems));
		if (DeviceFeatures.isSortHidden() || isPictureMode) {
			mediaGrid.enableTrailing();
		}
		// scrollToItem reinstalls the adapter and applies the restored selection. The lists are
		// then synced and playback starts.
		scrollToItem(selectedIndex);
		updateAddItemStates();
		syncEditorMedia();
		refreshPlayer();
		play();
		// Reversed clips are written into the reverse folder, which is emptied on every creation.
		MediaPathBuilder.clearDir("reverse");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Relays the new intent's action and video path as a broadcast, clears the selection flag
		// and closes this screen.
		super.onNewIntent(intent);
		Intent newintent = new Intent();
		newintent.setAction(intent.getStringExtra("action"));
		newintent.putExtra("intent_key_video_path",
				intent.getStringExtra("intent_key_video_path"));
		sendBroadcast(newintent);
		SelectMediaActivity.isSelecting = false;
		this.finish();
	}

	/**
	 * Lets the progress view scrub the preview, pausing during the drag and resuming only if it
	 * was playing.
	 */
	private ProgressView.OnProgressChangeListener progressChangeListener = new ProgressView.OnProgressChangeListener() {
		boolean wasPlaying = false;

		@Override
		public void onDragStart() {
			wasPlaying = playbackView.isEditorPlaying();
			if (wasPlaying)
				pause();
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onProgressChanged(int progress) {
			// Each scrub step seeks the player and mirrors the position on the seek bar and the
			// label.
			playbackView.seekTo(progress);
			seekBar.setProgress(progress);
			timeLabel.setText(""
					+ TimeFormatter.format(progress, true)
					+ '/'
					+ TimeFormatter.format(playbackView.getDuration(), true));

		}

		@Override
		public void onFineProgressChanged(int progress) {
		}

		@Override
		public void onDragEnd() {
			if (wasPlaying)
				play();
			// At drag end the loading layout is hidden and the progress text comes back.
			loadingLayout.setVisibility(View.INVISIBLE);
			progressView.setShowText(true);
		}

		@Override
		public void onClick() {
			// A tap on the progress view toggles playback through clickView(null).
			clickView(null);
		}
	};

	/**
	 * 根据媒体索引来跳转到指定位置
	 */
	private void seekToMediaIndex(int index) {
		// Start of clip index on the timeline: the durations of the earlier clips minus every
		// overlap except the one just before this clip, plus 100 ms. For example, with durations
		// 3000, 4000 and 5000 and overlaps [500, 0], index 2 gives 3000-500+4000 = 6500, so the
		// seek goes to 6600.
		int pos = 0;
		for (int i = 0; i < index; i++) {
			pos += mediaObjects.get(i).getDuration();
			if (i != index - 1) {
				pos -= transitionOffsets.get(i);
			}
		}
		if (pos < 0)
			pos = 0;
		// The player gets 100 ms past the computed start, while the bar and label show the start
		// itself.
		playbackView.seekTo(pos + 100);
		seekBar.setProgress(pos);
		timeLabel.setText("" + TimeFormatter.format(pos, true)
				+ '/'
				+ TimeFormatter.format(playbackView.getDuration(), true));
	}

	/**
	 * 根据条目索引来跳转到指定位置
	 */
	private void seekToItemEnd(int index) {
		// End of clip index: the sum of durations minus overlaps through that clip, minus 100 ms
		// for the player. For example, with duration 3000 and overlap 500, index 0 gives 2500, so
		// the seek goes to 2400.
		int pos = 0;
		for (int i = 0; i <= index; i++) {
			pos += mediaObjects.get(i).getDuration();
			pos -= transitionOffsets.get(i);
		}
		if (pos < 0) {
			pos = 0;
		}
		playbackView.seekTo(pos - 100);
		seekBar.setProgress(pos);
		timeLabel.setText("" + TimeFormatter.format(pos, true)
				+ '/'
				+ TimeFormatter.format(playbackView.getDuration(), true));
	}

	/**
	 * 记录每个转场重叠的时长，用于计算媒体在时间线上的位置
	 */
	private void updateSplitSequence() {
		// Rebuilds transitionOffsets from slots 1 to n-1. It runs on each playback start, so the
		// seek helpers always use the current transitions.
		transitionOffsets.clear();
		for (int i = 1; i < mediaObjects.size(); i++) {
			// Transition types 8, 9, 0 and -1, and slots without a transition object, count as
			// zero overlap.
			AddItem item = addItems.get(i);
			if (item.transitionType != 8 && item.transitionType != 9
					&& item.transitionType != 0 && item.transitionType != -1) {
				if (item.transition != null) {
					transitionOffsets.add(item.transition.getDuration());
				} else {
					transitionOffsets.add(0);
				}
			} else {
				transitionOffsets.add(0);
			}
		}
		// A pending transition edit seeks here, once the offsets include the new transition: to
		// the selected clip, or to the end of the clip before the selected gap.
		if (transitionApplied) {
			if (pendingAddIndex == -1) {
				seekToMediaIndex(selectedIndex);
			} else {
				seekToItemEnd(pendingAddIndex - 1);
			}
			transitionApplied = false;
		}
	}

	/***
	 * 根据媒体类型配置相关按钮的可用性和文字提示
	 */
	private void updateStatusViews() {
		// Resets the portrait hint text and applies the audio button rule from onCreate.
		if (!isLandscape) {
			statusLabel.setText(R.string.draged_hint);
		}

		if (isPictureMode || DeviceFeatures.isAudioButtonHidden()) {
			audioButton.setVisibility(View.GONE);
		} else {
			audioButton.setVisibility(View.VISIBLE);
		}

	}

	private VideoOb findVideoOb(MediaObject object) {
		// Linear search by identity that returns the first match, or null when no VideoOb belongs
		// to the clip.
		int count = mediaInfoList.size();
		for (int i = 0; i < count; i++) {
			VideoOb v = mediaInfoList.get(i);
			if (v.media.getIdentity() == object.getIdentity()) {
				return v;
			}
		}
		return null;
	}

	/**
	 * 用新的替换老的VideoOb
	 */
	/**
	 * A copy of the VideoOb of media.
	 */
	final VideoOb copyVideoOb(MediaObject media) {
		// Passes the lookup result straight to the copy constructor.
		return new VideoOb(findVideoOb(media));
	}

	public final void replaceVideoOb(VideoOb oldOne, VideoOb newOne) {

		// Swaps in newOne at the position of the first entry with oldOne's identity, and does
		// nothing if there is none.
		int count = mediaInfoList.size();
		for (int i = 0; i < count; i++) {
			VideoOb v = mediaInfoList.get(i);
			if (v.media.getIdentity() == oldOne.media.getIdentity()) {
				mediaInfoList.set(i, newOne);
				break;
			}
		}
	}

	/**
	 * 根据媒体类型配置相关按钮的可用性
	 */
	private void updateOptionButtons() {
		// Shows the option row for the selected clip, hides the add toolbar, and picks buttons and
		// margins by clip type and feature flags.
		currentMedia = mediaAdapter.getMedia(selectedIndex);
		optionsLayout.setVisibility(View.VISIBLE);
		setToolbarVisible(false);
		if (currentMedia instanceof VideoObject) {
			// Six counts the five toggled buttons plus the copy button. Each feature flag that
			// hides one subtracts one.
			int visibleButtons = 6;
			cutButton.setVisibility(View.VISIBLE);
			speedButton.setVisibility(View.VISIBLE);
			interceptButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			reverseButton.setVisibility(View.VISIBLE);

			extPhotoButton.setVisibility(View.GONE);
			durationButton.setVisibility(View.GONE);

			if (DeviceFeatures.isSpeedHidden()) {
				speedButton.setVisibility(View.GONE);
				visibleButtons--;
			}

			if (DeviceFeatures.isEditHidden()) {
				editButton.setVisibility(View.GONE);
				visibleButtons--;
			}

			if (DeviceFeatures.isInterceptHidden()) {
				interceptButton.setVisibility(View.GONE);
				visibleButtons--;
			}

			if (DeviceFeatures.isSplitHidden()) {
				cutButton.setVisibility(View.GONE);
				visibleButtons--;
			}

			if (DeviceFeatures.isReverseHidden()) {
				reverseButton.setVisibility(View.GONE);
				visibleButtons--;
			}

			// If hiding copy leaves no button, it becomes INVISIBLE, which keeps its layout space;
			// otherwise it is GONE.
			if (DeviceFeatures.isCopyHidden()) {
				visibleButtons--;
				if (visibleButtons == 0) {
					findViewById(R.id.dupButton).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.dupButton).setVisibility(View.GONE);
				}
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Three or fewer buttons are centred with equal side margins. In portrait the margin
			// is (width - 240 × density)/2, for example (1080-720)/2 = 180 at density 3. Landscape
			// also subtracts 320 × density and 65 dp from the width.
			if (visibleButtons <= 3) {
				int margin;
				int width = getWindowManager().getDefaultDisplay().getWidth();
				if (isLandscape) {
					margin = (width - (int) (320 * DisplayUtil.getDensity()) - DisplayUtil.dpToPx(65)) / 2;
				} else {
					margin = (width - (int) (240 * DisplayUtil.getDensity())) / 2;
				}
				lp.setMargins(margin, 0, margin, 0);
			} else {
				lp.gravity = Gravity.LEFT;
			}
			optionsLayout.setLayoutParams(lp);

		} else {
			cutButton.setVisibility(View.GONE);
			speedButton.setVisibility(View.GONE);
			reverseButton.setVisibility(View.GONE);

			VideoOb videoOb = findVideoOb(currentMedia);
			// Ext-photo images (type 1) show only the ext-photo button. Other images show edit,
			// and duration outside picture mode.
			if (videoOb.type == 1) {
				extPhotoButton.setVisibility(View.VISIBLE);
				interceptButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				durationButton.setVisibility(View.GONE);
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int margin;
				if (isLandscape) {
					margin = (width - (int) (240 * DisplayUtil.getDensity()) - DisplayUtil.dpToPx(65)) / 2;
				} else {
					margin = (width - (int) (240 * DisplayUtil.getDensity())) / 2;
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				optionsLayout.setLayoutParams(lp);

			} else {
				extPhotoButton.setVisibility(View.GONE);
				interceptButton.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				if (isPictureMode) {

					durationButton.setVisibility(View.GONE);
				} else {

					durationButton.setVisibility(View.VISIBLE);
				}
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int margin;
				if (isLandscape) {
					margin = (width - (int) (320 * DisplayUtil.getDensity()) - DisplayUtil.dpToPx(65)) / 2;
				} else {
					margin = (width - (isPictureMode ? (int) (180 * DisplayUtil.getDensity()) : (int) (240 * DisplayUtil.getDensity()))) / 2;
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				optionsLayout.setLayoutParams(lp);
			}

			// Counts duration, edit and copy. Copy becomes INVISIBLE when only one is left for a
			// non-ext image, and is otherwise removed.
			int shownButtons = 3;
			if (DeviceFeatures.isDurationHidden()) {
				durationButton.setVisibility(View.GONE);
				shownButtons--;
			}

			if (DeviceFeatures.isEditHidden()) {
				editButton.setVisibility(View.GONE);
				shownButtons--;
			}

			if (DeviceFeatures.isCopyHidden()) {
				if (shownButtons == 1 && videoOb.type != 1) {
					findViewById(R.id.dupButton).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.dupButton).setVisibility(View.GONE);
				}

			}

		}

	}

	// 取消分割
	private void cancelSplit() {
		// Returns from split mode to the full sequence: unlocks dragging, restores the seek bar,
		// reloads every clip into the player and seeks back to the selected clip with auto-play
		// queued.
		draggedView.setLocked(false);

		seekBar.setVisibility(View.VISIBLE);

		splitPanel.setVisibility(View.GONE);
		pendingRefresh = false;

		refreshPlayer();

		needsPlaybackRefresh = true;

		seekToMediaIndex(selectedIndex);
	}

	@Override
	public void clickView(View v) {
		// Only a null view, as sent by the progress view tap, toggles playback; other views are
		// ignored.
		if (v == null) {
			if (playbackView.isEditorPlaying()) {
				pause();
			} else
				play();
		}
	}

	/**
	 * 控制按钮点击回调
	 */
	public void onPreviewOptionClick(View ofs) {
		// Dispatches option and add-menu buttons by view id. Nothing happens while no clip is
		// selected, and any running playback is stopped first.
		int targetId = ofs.getId();
		if (selectedIndex < 0) {
			return;
		}
		pausePlaybackIfRunning();
		MediaObject selected = mediaAdapter.getMedia(selectedIndex);
		if (targetId == R.id.cut_button) {
			// Clips of 500 ms or less cannot be split. Otherwise the player is reloaded with only
			// the selected clip, a copy of its VideoOb goes to the controller, dragging is locked,
			// and the split UI replaces the timeline.
			if (selected instanceof VideoObject) {
				// 对视频进行分割
				currentMedia = mediaAdapter.getMedia(selectedIndex);
				//1.如果视频时长小于0.5秒的话提示不能够进行分割
				if(currentMedia.getDuration()<=500){
					AppStateChecker.showToast(this, "视频小于0.5秒，不能分割");
				}else{
					//否则进入视频的分割页面
					VideoObject srcObject = (VideoObject) mediaAdapter
							.getMedia(selectedIndex);
					Analytics.onEvent(this, "enterComminute", "分割");
					progressView.setEditable(false);
					draggedView.setLocked(true);

					// The controller gets a copy, so the stored VideoOb stays unchanged until
					// onSplitFinished replaces it.
					VideoOb videoOb = new VideoOb(findVideoOb(srcObject));
					seekBar.setVisibility(View.INVISIBLE);

					playbackView.stop();
					playbackView.reset();
					playbackView.addMedia(currentMedia);
					previewController
							.startSplit(videoOb);
					playButton.setVisibility(View.INVISIBLE);
					if (isLandscape) {
						playButtonLandscape
								.setImageResource(R.drawable.vs_play_icon_grey);
					}

					splitPanel.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.INVISIBLE);
					

					splitProgressView.setVisibility(View.INVISIBLE);
					
					
					splitHintView.setVisibility(View.VISIBLE);

					if (isLandscape) {
						setViewVisible(R.id.top_bar, false);

						hintText.setText(R.string.spliting_hint);
						hintText.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.vs_scissor_icon, 0, 0);
						
						confirmButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);
						extraButtonOne.setVisibility(View.VISIBLE);
						extraButtonTwo.setVisibility(View.VISIBLE);
					} else {
						statusLabel.setText(R.string.spliting_hint);
							statusLabel
									.setVisibility(View.VISIBLE);
						leftButton.setVisibility(View.INVISIBLE);
						rightButton.setVisibility(View.INVISIBLE);
					}

					audioButton.setVisibility(View.GONE);
					playbackView.resume();
				}

			}
		} else if (targetId == R.id.edit_button) {
			// The cropper gets the clip and its VideoOb; its result is handled under
			// requestCropEdit.
			Analytics.onEvent(this, "enterEdit", "编辑");
			Intent intent = new Intent();
			intent.setClass(this, CropRotateMirrorActivity.class);
			if (selected instanceof VideoObject) 
				intent.putExtra("video_info_key", (VideoObject) selected);
			else {
				intent.putExtra("video_info_key", selected);
			}
			intent.putExtra("extra_media_ob", findVideoOb(selected));
			startActivityForResult(intent, requestCropEdit);
			overridePendingTransition(0, 0);

		} else if (targetId == R.id.speed_button) {
			VideoOb videoOb = findVideoOb(selected);
			if (videoOb != null && videoOb.media instanceof VideoObject) {
				Analytics.onEvent(this, "enterChangeSpeed", "变速");
				Intent intent = new Intent(this, SpeedPreviewActivity.class);

				intent.putExtra("video_info_key", videoOb);
				// The mute flag this screen was started with is passed on to the speed screen.
				intent.putExtra("xpk_all_media_mute", getIntent().getBooleanExtra("xpk_all_media_mute", false));
				startActivityForResult(intent, requestSpeed);
			} else {
				DialogHelper.showToast(this, "", getString(R.string.can_not_operation), 0);
			}

		} else if (targetId == R.id.dupButton) {
			// The copy is placed at selectedIndex and the original moves to selectedIndex+1. For
			// example, A B C with B selected becomes A B' B C. The new slot goes in at
			// selectedIndex+1, in front of the original.
			Analytics.onEvent(this, "enterReproduce", "复制");
			isModified = true;
			MediaObject copy = mediaAdapter.getMedia(selectedIndex)
					.copy();
			ArrayList<MediaObject> objects = mediaAdapter.getMediaList();

			ArrayList<MediaObject> newObjects = new ArrayList<MediaObject>();
			// The adapter list also holds transitions after the clips, so only the first
			// mediaObjects.size() entries are copied as clips.
			for (int i = 0; i < selectedIndex; i++) {
				newObjects.add(objects.get(i));
			}

			VideoOb info = findVideoOb(objects
					.get(selectedIndex));
			// The copy gets its own VideoOb with the original's settings and edit flag. It is
			// appended at the end, which is fine because lookups go by identity.
			VideoOb copyInfo = new VideoOb(info);
			copyInfo.media = copy;
			copyInfo
					.setEditFlag(info.getEditFlag());
			mediaInfoList.add(copyInfo);
			newObjects.add(copy);

			for (int i = selectedIndex; i < mediaObjects.size(); i++) {
				newObjects.add(objects.get(i));
			}

			objects.clear();
			objects.addAll(newObjects);

			if (isPictureMode) {
				addItems.add(selectedIndex + 1, new AddItem((byte) 0));
			} else {
				addItems.add(selectedIndex + 1, new AddItem());
			}
			// The slot transitions are appended back onto the adapter list. syncEditorMedia below
			// rebuilds that list from mediaObjects and addItems anyway.
			ArrayList<MediaObject> copyTranstions = new ArrayList<MediaObject>();
			for (int i = 1; i < addItems.size(); i++) {
				if (addItems.get(i).transition != null) {
					copyTranstions.add(addItems.get(i).transition);
				}
			}
			objects.addAll(copyTranstions);
			mediaObjects.clear();
			mediaObjects.addAll(newObjects);
			newObjects.clear();
			mediaAdapter.refresh();
			updateAddItemStates();
			syncEditorMedia();

			scrollToItem(selectedIndex);
			refreshPlayer();
			needsPlaybackRefresh = true;
			seekToMediaIndex(selectedIndex);
			updateStatusViews();
		} else if (targetId == R.id.reverse_button) {
			VideoOb videoOb = findVideoOb(selected);
			if (videoOb != null && videoOb.media instanceof VideoObject) {
				Analytics.onEvent(this, "enterReproduce", "倒序");
				// Reversing uses a separate editor with a fresh VideoObject from the same path,
				// limited to the VideoOb's clip range and written at 24 fps into the reverse
				// folder.
				final EnhanceVideoEditor editor = new EnhanceVideoEditor(this);
				VideoObject video = (VideoObject) EnhanceVideoEditor.createMediaObject(videoOb.media.getPath());
				video.setClipRange(videoOb.clipStart, videoOb.clipEnd);
				editor.addMediaObject(video);
				MediaInfo mediaInfo = new MediaInfo();
				mediaInfo.setFrameRate(24);
				
				final String file = MediaPathBuilder.createPath("reverse", "mp4");
				// The save listener swaps the reversed file in at selectedIndex once it is written.
				editor.startSaveReverse(file, mediaInfo,
						new EditPreviewActivity$8(this, file, videoOb, editor));
			}
			else {
				DialogHelper.showToast(this, "", getString(R.string.can_not_operation), 0);
			}
		} else if (targetId == R.id.duration_button) {
			Analytics.onEvent(this, "enterDuration", "图片时长");
			// The duration screen opens only for image clips.
			MediaObject selectMediaObject = mediaAdapter.getMedia(selectedIndex);
			if (selectMediaObject instanceof ImageObject) {
				Intent intent = new Intent(this,ImageDurationActivity.class);
				intent.putExtra("video_info_key",
						findVideoOb(selectMediaObject));
				startActivityForResult(intent, requestDuration);
			}
		} else if (targetId == R.id.extphoto_button) { // 延时摄影
			// currentMedia is the clip that updateOptionButtons last selected. The ext-photo
			// screen edits its info under request 12.
			VideoOb videoOb = findVideoOb(currentMedia);
			Intent intent = new Intent(this,
					ExtPhotoActivity.class);
			intent.putExtra(
					"extra_ext_pic_info",
					videoOb.getExtPicInfo());
			intent.putExtra(
					"extra_media_objects_ext_isedit",
					true);
			startActivityForResult(intent, 12);
			updateStatusViews();
		} else if (targetId == R.id.intercept_button) { // 截取
			// Intercept needs a clip of at least 1000 ms.
			if (currentMedia.getDuration() < 1000) {
				AppStateChecker.showToast(EditPreviewActivity.this, "视频小于1秒，无法截取");
				return;
			}

			VideoOb videoOb = findVideoOb(currentMedia);
			Intent intent = new Intent();
			intent.setClass(this, InterceptMediaActivity.class);
			intent.putExtra("intercept_media_objects", currentMedia);
			intent.putExtra("intercept_mediaob_objects", videoOb);
			startActivityForResult(intent, requestIntercept);
			overridePendingTransition(0, 0);
		} else if (targetId == R.id.add_image_button
				|| targetId == R.id.vs_add_image_vertical) {
			Log.e("addimage", toString());
			// With a custom album the app's own picker is skipped; the picked paths arrive later
			// through albumReceiver.
			if (isExtPic) {
				AlbumLauncher.getInstance().openImageAlbum(this);
			} else {
				Intent intent = new Intent(EditPreviewActivity.this,
						SelectMediaActivity.class);
				intent.putExtra("追加资源", true);
				intent.putExtra("edit.addmenu.addimage", true);
				startActivityForResult(intent, requestAddMedia);
			}
		} else if (targetId == R.id.add_video_button
				|| targetId == R.id.vs_add_video_vertical) {
			if (isExtPic) {
				AlbumLauncher.getInstance().openMediaAlbum(this);
			} else {
				Intent intent = new Intent(EditPreviewActivity.this,SelectMediaActivity.class);
				intent.putExtra("追加资源", true);
				startActivityForResult(intent, requestAddMedia);
			}
		} else if (targetId == R.id.add_ext_photo_button
				|| targetId == R.id.vs_add_ext_photo_vertical) {
			// 延时摄影视频
			startActivityForResult(new Intent(this, ExtPhotoActivity.class),
					requestAddMedia);
		} else if (targetId == R.id.add_transition_button
				|| targetId == R.id.vs_add_transition_vertical) {
			boolean canAdd = true;
			// A transition goes into slot pendingAddIndex, between clips pendingAddIndex-1 and
			// pendingAddIndex, and both need at least 500 ms. updateAddItemStates applies the same
			// limit.
			if (mediaObjects.get(pendingAddIndex - 1).getDuration() < 500
					|| mediaObjects.get(pendingAddIndex).getDuration() < 500)
				canAdd = false;

			if (canAdd) {
				Intent intent = new Intent(this, TransitionActivity.class);
				intent.putExtra("transition_type",
						selectedAddItem.transitionType);
				intent.putExtra("transition_time", selectedAddItem.duration);
				startActivityForResult(intent, requestTransition);
			} else {
				AppStateChecker.showToast(this, "视频小于0.5秒，无法添加转场");
			}

		}

	}

	/**
	 * 删除当前选中的媒体
	 */
	private void deleteSelectedMedia() {
		// Removes the selected clip with its VideoOb, its adapter entry and the slot at the same
		// index, which is the transition into that clip. When clip 0 is deleted, the old slot 1
		// becomes slot 0 and updateAddItemStates gives it only order 0.
		Analytics.onEvent(this, "enterDeleted", "删除");
		isModified = true;
		MediaObject obj = mediaAdapter
				.getMedia(selectedIndex);
		VideoOb videoOb = findVideoOb(obj);
		pausePlaybackIfRunning();
		mediaInfoList.remove(videoOb);
		mediaAdapter.removeMedia(obj);
		mediaObjects.remove(selectedIndex);
		addItems.remove(selectedIndex);
		updateAddItemStates();
		syncEditorMedia();

		int count = mediaObjects.size();
		// After removing the last clip, the selection moves to the new last one; picture mode
		// always goes back to clip 0.
		if (selectedIndex >= count) {
			selectedIndex = count - 1;
		}

		if (isPictureMode)
			selectedIndex = 0;

		scrollToItem(selectedIndex);
		updateStatusViews();
		refreshPlayer();
		play();
	}

	/**
	 * 完成编辑：进入下一步编辑或把结果返回
	 */
	private void onEditComplete() {
		// Calls prepare on every clip and puts the three lists, ratio and status into an intent.
		Intent intent = new Intent();
		for (MediaObject obj : mediaObjects) {
			obj.prepare();
		}
		intent.putExtra("extra_media_list", mediaObjects);
		intent.putExtra("extra_media_proportion", proportion);
		intent.putExtra("extra_additem_list", addItems);
		intent.putExtra("extra_mediaob_list", mediaInfoList);
		intent.putExtra("edit_proportion_status", proportionStatus);
		// Quick import forwards the result to VideoEditActivity and waits for requestFinalEdit.
		// Otherwise the intent goes back to the caller and this screen closes.
		if (config.quickImport) {
			intent.setClass(this, VideoEditActivity.class);
			startActivityForResult(intent, requestFinalEdit);
		} else {
			setResult(RESULT_OK, intent);
			finish();
		}
		overridePendingTransition(0, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 confirms discarding clip edits, id 3 confirms deletion, and id 5 confirms leaving
		// quick import; any other id returns null.
		Dialog dialog = null;
		if (id == 1) {
			dialog = DialogHelper.showAlert(this, "", "您确定要放弃片段编辑吗？", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
						}
					}, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							setResult(RESULT_CANCELED);
							finish();
							overridePendingTransition(0, 0);
						}
					});
		}
		else if (id == 3) {
			dialog = DialogHelper.showAlert(this, "", "是否删除此媒体项？", "否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {

						}

					}, "是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							deleteSelectedMedia();
						}
					});
		} else if (id == 5) {
			dialog = DialogHelper.showAlert(this, "", "确定要放弃编辑吗？", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
						}
					}, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							finish();
							overridePendingTransition(0, 0);
						}
					});
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Seek bar dots are cleared on every return; the editor reports them again through event
		// 201.
		seekBar.setDotPositions(null);
		if (resultCode == RESULT_OK) {
			// Every successful result marks the sequence modified and queues auto-play for the
			// next playback start.
			isModified = true;
			needsPlaybackRefresh = true;
			if (requestCode == requestSpeed) {
				VideoOb videoOb = data
						.getParcelableExtra("video_info_key");
				VideoOb oldVideob = findVideoOb(videoOb.media);
				VideoOb newVideob = new VideoOb(oldVideob);
				newVideob.media = videoOb.media;
				newVideob.setSpeed(videoOb.getSpeed());
				// Trim points scale by old speed over new speed. For example, a trimStart of 2000
				// at speed 1 becomes 1000 at speed 2.
				newVideob.trimStart = (int) (oldVideob.trimStart * oldVideob
						.getSpeed() / newVideob.getSpeed());
				newVideob.trimEnd = (int) (oldVideob.trimEnd * oldVideob
						.getSpeed() / newVideob.getSpeed());
				// Both the adapter list and mediaObjects get the new clip, so the index-based sync
				// that follows stays aligned.
				mediaAdapter.getMediaList().set(selectedIndex, newVideob.media);
				mediaAdapter.notifyDataSetChanged();
				mediaObjects.set(selectedIndex, newVideob.media);
				replaceVideoOb(oldVideob, newVideob);
				updateOptionButtons();
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
			} else if (requestCode == requestCropEdit|| requestSubEdit == requestCode) {

				MediaObject mediaObject = data
						.getParcelableExtra("video_info_key");
				VideoOb videoOb = data
						.getParcelableExtra("extra_media_ob");
				VideoOb oldVideoOb = findVideoOb(mediaObject);
				VideoOb newVideOb = new VideoOb(oldVideoOb);
				newVideOb.media = mediaObject;
				newVideOb.setEditFlag(videoOb.getEditFlag());
				// The edited clip replaces the selected one, and a new VideoOb with the returned
				// edit flag replaces the old one.
				mediaObjects.set(selectedIndex, mediaObject);
				replaceVideoOb(oldVideoOb, newVideOb);
				mediaGrid.post(new Runnable() {

					@Override
					public void run() {
						scrollToItem(selectedIndex);

					}
				});
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
			} else if (requestCode == requestAddMedia) {
				// The local isExtPic flag becomes the new VideoOb's type.
				ArrayList<MediaObject> addList = data.getParcelableArrayListExtra("extra_media_list");
				int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
				int addNum = addList.size();
				for (int i = 0; i < addNum; i++) {
					MediaObject addMediaOb = addList.get(i);
					int pos;
					// Consecutive items keep their order at the gap. For example, with
					// pendingAddIndex 2, two items land at 2 and 3. Without a gap selection they
					// are appended.
					if (pendingAddIndex != -1) {
						pos = pendingAddIndex + i;
					} else {
						pos = mediaObjects.size();
					}
					mediaAdapter.insertMedia(pos, addMediaOb);
					mediaObjects.add(pos, addMediaOb);
					if (isPictureMode) {
						addItems.add(pos, new AddItem((byte) 0));
					} else {
						addItems.add(pos, new AddItem());
					}
					// Only ext-pic additions read the returned ext-pic info; the others get null.
					if (isExtPic == 1) {
						insertVideoOb(pos, addMediaOb, isExtPic, (ExtPicInfo) data
														.getParcelableExtra("extra_ext_pic_info"));
					} else {
						insertVideoOb(pos, addMediaOb, isExtPic, null);
					}
				}
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
				mediaGrid.post(new Runnable() {
					@Override
					public void run() {
						scrollToItem(selectedIndex);
					}
				});

			} else if (requestCode == requestDuration) {
				// A nonzero value is a duration applied to every type-0 image. Each one gets the
				// clip range 0 to that duration, and its trim, clip and range pairs copy it.
				int duration = data.getIntExtra("extra_media_objects_ext_applytoall", 0);
				if (duration != 0) {
					for (int i = 0; i < mediaObjects.size(); i++) {
						MediaObject obj = mediaObjects.get(i);
						if (!(obj instanceof VideoObject)) {
							// 全是imageOb
							VideoOb videoOb = findVideoOb(obj);
							if (videoOb.type == 0) { 
								obj.setClipRange(0, duration);
								((ImageObject) obj).setSourceLength(duration);

								videoOb.trimStart = obj.getClipStart();
								videoOb.trimEnd = obj.getClipEnd();
								videoOb.clipStart = videoOb.trimStart;
								videoOb.clipEnd = videoOb.trimEnd;
								videoOb.rangeStart = videoOb.trimStart;
								videoOb.rangeEnd = videoOb.trimEnd;

								mediaAdapter.getMediaList().set(i, videoOb.media);
								mediaObjects.set(i, videoOb.media);
							}
						}
					}
				} else {
					// Otherwise only the selected clip's VideoOb and clip are replaced with the
					// returned ones.
					VideoOb newData = data
							.getParcelableExtra("extra_media_objects");
					VideoOb oldData = findVideoOb(mediaAdapter.getMedia(selectedIndex));
					replaceVideoOb(oldData, newData);
					mediaAdapter.getMediaList().set(selectedIndex, newData.media);
					mediaObjects.set(selectedIndex, newData.media);
				}
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
				mediaAdapter.notifyDataSetChanged();
				updateOptionButtons();

			} else if (requestCode == 12) {
				ImageObject mediaObject = data
						.getParcelableExtra("extra_media_objects");
				// The returned image gets a fresh type-1 VideoOb: all three pairs are its clip
				// range, speed is 1, the returned ext-pic info is kept, and the edit flag is 0.
				VideoOb oldData = new VideoOb(
						mediaObject.getClipStart(),
						mediaObject.getClipEnd(),
						mediaObject.getClipStart(),
						mediaObject.getClipEnd(),
						mediaObject.getClipStart(),
						mediaObject.getClipEnd(),
						mediaObject, 1f, 1,
						(ExtPicInfo) data
								.getParcelableExtra("extra_ext_pic_info"),
						0);
				mediaAdapter.getMediaList().set(selectedIndex,
						mediaObject);
				mediaObjects.set(selectedIndex, mediaObject);
				replaceVideoOb(findVideoOb(currentMedia), oldData);
				currentMedia = mediaAdapter.getMedia(selectedIndex);
				mediaGrid.post(new Runnable() {

					@Override
					public void run() {
						scrollToItem(selectedIndex);

					}
				});
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
			} else if (requestCode == requestBack) {
				onBackPressed();
			} else if (requestCode == requestSort) {
				// All three lists are replaced by the sorted ones, the grid is reloaded, and the
				// selection resets to the first clip.
				mediaAdapter.clearMedia();
				mediaInfoList = data
						.getParcelableArrayListExtra("sort_meidaob_list");
				mediaObjects = data
						.getParcelableArrayListExtra("sort_media_list");
				addItems = data
						.getParcelableArrayListExtra("sort_additem_list");

				for (MediaObject obj : mediaObjects) {
					mediaAdapter.addMedia(obj);
				}
				mediaGrid.setItems((addItems));
				updateAddItemStates();
				syncEditorMedia();

				selectedIndex = 0;
				pendingAddIndex = -1;
				refreshPlayer();
				mediaGrid.post(new Runnable() {
					@Override
					public void run() {
						scrollToItem(selectedIndex);
					}
				});
			} else if (requestCode == requestIntercept) {
				// Despite the old prefix, these extras hold the intercepted results that replace
				// the current clip's VideoOb and clip.
				VideoOb oldData = data
						.getParcelableExtra("intercept_mediaob_objects");
				MediaObject oldObject = data
						.getParcelableExtra("intercept_media_objects");
				// 用新的替换老的VideoOb重建列表
				VideoOb oldVideoOb = findVideoOb(currentMedia);
				replaceVideoOb(oldVideoOb, oldData);
				mediaObjects.set(selectedIndex, oldObject);
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
				mediaAdapter.notifyDataSetChanged();
				updateOptionButtons();
			} else if (requestCode == requestTransition) {
				boolean to_all = data
						.getBooleanExtra("transition_apply_to_all", false);
				if (to_all) {
					// Apply-to-all writes the returned duration and type into every slot, slot 0
					// included, with defaults of 1000 and -1.
					for (int i = 0; i < addItems.size(); i++) {
						addItems.get(i).duration = data.getIntExtra(
								"transition_time",
								1000);
						addItems.get(i).setTransitionType(
								data.getIntExtra(
										"transition_type",
										-1));
					}
				} else {
					// If no gap was recorded, the slot at pendingAddIndex receives the transition.
					if(selectedAddItem==null){
						selectedAddItem=addItems.get(pendingAddIndex);
					}
					selectedAddItem.duration = data
							.getIntExtra("transition_time",
									1000);
					selectedAddItem.setTransitionType(data
							.getIntExtra("transition_type",
									-1));

				}
				// Defers the seek to updateSplitSequence, so it uses the new overlaps.
				transitionApplied=true;
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();

			} else if (requestCode == requestCamera) {
				VideoObject media=data.getParcelableExtra("edit_camera_media");
				// The camera clip goes after the selected one, and its VideoOb is appended.
				mediaObjects.add(selectedIndex+1,media);
				addVideoOb(media);
				if (isPictureMode) {
					addItems.add(new AddItem((byte) 0));
				} else {
					addItems.add(new AddItem());
				}
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
				mediaGrid.post(new Runnable() {
					@Override
					public void run() {
						scrollToItem(selectedIndex);
					}
				});
				
			}else if (requestCode == requestFinalEdit) {
				// When the final edit screen returns OK, its lists replace all three here.
				mediaAdapter.clearMedia();
				mediaObjects = data.getParcelableArrayListExtra("extra_media_list");
				addItems = data.getParcelableArrayListExtra("extra_additem_list");
				mediaInfoList = data.getParcelableArrayListExtra("extra_mediaob_list");

				for (int i = 0; i < mediaObjects.size(); i++) {
					MediaObject obj = mediaObjects.get(i);
					mediaAdapter.addMedia(obj);
				}
				mediaGrid.setItems((addItems));
				updateAddItemStates();
				syncEditorMedia();
				refreshPlayer();
			}
			// Restores the preview position: to the selected clip, or just before the selected
			// gap.
			if (!transitionApplied) {
				if (pendingAddIndex == -1) {
					seekToMediaIndex(selectedIndex);
				} else {
					seekToItemEnd(pendingAddIndex - 1);
				}
			}

		} else {
			// When the final edit screen returns without OK, its data is passed to this screen's
			// caller and this screen closes as well.
			if (requestCode == requestFinalEdit) {
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			// Other cancelled results still restore the position and queue auto-play; requestBack
			// also reloads the player.
			needsPlaybackRefresh = true;
			if (pendingAddIndex == -1) {
				seekToMediaIndex(selectedIndex);
			} else {
				seekToItemEnd(pendingAddIndex - 1);
			}
			if (requestCode == requestBack) {
				refreshPlayer();
			}
		}
		updateStatusViews();
	}


	/**
	 * Appends a type-0 VideoOb whose three pairs all use the clip range. Its speed comes from a
	 * VideoObject and is 1.0 for images.
	 */
	private void addVideoOb(MediaObject mediaObject) {
		float speed = 1.0f;
		if (mediaObject instanceof VideoObject) {
			VideoObject obj = (VideoObject) mediaObject;
			speed = obj.getSpeed();
		}
		VideoOb videoOb = new VideoOb(mediaObject.getClipStart(),mediaObject.getClipEnd(),
								mediaObject.getClipStart(),mediaObject.getClipEnd(),
								mediaObject.getClipStart(),mediaObject.getClipEnd(),
								mediaObject, speed, 0, null, 0);
		mediaInfoList.add(videoOb);
	}

	/**
	 * 在指定位置插入媒体对应的VideoOb
	 */
	final void insertVideoOb(int position, MediaObject mediaObject,
			int imgOb, ExtPicInfo extPicInfo) {
		// Same record as addVideoOb, except that the type comes from imgOb, ext-pic info can be
		// attached, and the VideoOb is inserted at a position.
		float speed = 1.0f;
		if (mediaObject instanceof VideoObject) {
			VideoObject obj = (VideoObject) mediaObject;
			speed = obj.getSpeed();
		}
		VideoOb info = new VideoOb(mediaObject.getClipStart(), mediaObject.getClipEnd(), 
							mediaObject.getClipStart(), mediaObject.getClipEnd(),
							mediaObject.getClipStart(), mediaObject.getClipEnd(), 
							mediaObject, speed, imgOb, extPicInfo, 0);
		mediaInfoList.add(position, info);
	}

	final void scrollToItem(final int index) {
		// Setting the adapter again rebuilds the grid cells from the current adapter list.
		mediaGrid.setAdapter(mediaAdapter);
		currentMedia = mediaAdapter.getMedia(selectedIndex);
		mediaGrid.post(new Runnable() {
			@Override
			public void run() {
				// Runs after the grid has laid out. pendingAddIndex is clamped to the last slot
				// first, in case deletions shrank the list.
				if (pendingAddIndex >= addItems.size()) {
					pendingAddIndex = addItems.size() - 1;
				}
				// Slot 0 has no clip before it, so 0 is treated like -1 and the clip at index is
				// selected.
				if (pendingAddIndex == -1 || pendingAddIndex == 0) {
					selectedIndex = index;
					pendingAddIndex = -1;
					mediaGrid.clearSelection();
					mediaAdapter.setSelectedIndex(selectedIndex);
					updateOptionButtons();
					updateStatusViews();
				} else {
					// Otherwise the gap stays selected: the grid highlights the cell before slot
					// pendingAddIndex and the add toolbar is shown.
					selectedAddItem=addItems.get(pendingAddIndex);
					mediaGrid.selectItem(pendingAddIndex - 1);
					optionsLayout.setVisibility(View.GONE);
					setToolbarVisible(true);
					mediaAdapter.setSelectedIndex(-1);
				}
			}
		});
	}

	protected final void updatePreviewRatio(int width, int height) {
		if (previewFrame == null) {
			return;
		}
		// Adding 0.0 forces floating division. For example, 1920x1080 gives about 1.778 rather
		// than 1.
		aspectRatio = (float) (width / (height + 0.0));
		previewContainer.setAspectRatio( aspectRatio);
		// The cover stays over the preview until the first ratio is known.
		coverView.setVisibility(View.GONE);	
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		private long timeStamp;

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			// Clicks within 1000 ms of the last handled one are dropped.
			if (SystemClock.uptimeMillis() - timeStamp < 1000) {
				return;
			}
			timeStamp = SystemClock.uptimeMillis();
			// A click that ends a drag keeps the selection that onDragStart already made, and the
			// drag flag is cleared.
			if (!isDragging) {
				selectedIndex = position;
				pendingAddIndex = -1;
				mediaGrid.clearSelection();
				mediaAdapter.setSelectedIndex(selectedIndex);
				updateOptionButtons();
				updateStatusViews();
			}
			isDragging = false;
			// 同步预览位置
			seekToMediaIndex(position);

			// 停止播放
			pause();
			// With hints enabled and more than one cell, a sort hint is anchored to the clicked
			// cell. Tapping the hint turns hints off.
			if (mediaGrid.getChildCount() > 1 && AppConfig.isHintEnabled()) {
				if (position == 0) {
					ViewHighlighter.showHint(view, true, view.getWidth() / 2,
							0, new ViewHighlighter.OnHintClickListener() {
								@Override
								public void onClick() {
									AppConfig.disableHint();
								}
							}, R.string.sort_hint, 0);
				} else {
					ViewHighlighter.showHint(
							view,
							view.getWidth() / 2,
							view.getWidth() / 2,
							new ViewHighlighter.OnHintClickListener() {
								@Override
								public void onClick() {
									AppConfig.disableHint();
								}
							}, R.string.sort_hint);
				}
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Back in split mode leaves the split only if the controller agrees. Otherwise quick
		// import asks with dialog 5, a modified sequence asks with dialog 1, and an unmodified one
		// cancels at once.
		SelectMediaActivity.isSelecting = false;
		pausePlaybackIfRunning();
		if (previewController.isSplitting()) {
			if (previewController.exitSplit()) {
				cancelSplit();
				playButton.setVisibility(View.VISIBLE);
				splitProgressView.setVisibility(View.VISIBLE);
				
				progressView.setVisibility(View.VISIBLE);
				updateStatusViews();

				if (isLandscape) {
					setViewVisible(R.id.top_bar, true);

					hintText.setText(R.string.draged_hint);
					hintText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.vs_drag_icon, 0, 0);
					confirmButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					extraButtonOne.setVisibility(View.GONE);
					extraButtonTwo.setVisibility(View.GONE);
				} else {
					leftButton.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.VISIBLE);
				}
				pendingRefresh = false;
				updateOptionButtons();
				progressView.setEditable(true);
			}
		} else if (config.quickImport) {
			onCreateDialog(5).show();
		} else if (isModified) {
			onCreateDialog(1).show();
		} else {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Created on the first playback start and cancelled in onDestroy.
	 */
	private TimerTask progressTask = null;
	private Timer progressTimer = null;
	/**
	 * Added to the player position whenever the timer updates the seek bar; reset to 0 on each
	 * playback start.
	 */
	int playOffset = 0;// 不可播放片段的偏移值

	@Override
	protected void onPause() {
		super.onPause();
		if (!recreateScheduled) {
			playbackView.onHostPause();
			if (playbackView != null) {
				// The position is saved so that onResume can seek back to it.
				resumePosition = playbackView.getCurrentPosition();
				pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (recreateScheduled) {
			super.onDestroy();
		} else {
			DialogHelper.dismissLoading();
			// The next instance inflates a player of its own, so this one's is always released.
			if (playbackView != null) {
				playbackView.destroy();
				playbackView = null;
			}
			// keepResources is set by onRetainCustomNonConfigurationInstance. The lists handed to the next instance are
			// then neither cleared nor recycled.
			if (!keepResources) {
				mediaInfoList.clear();
				if (mediaAdapter != null) {
					mediaAdapter.recycle();
					mediaAdapter = null;
				}
			}
			super.onDestroy();
			// The timer and task are cancelled so that no update is posted after the views are
			// gone.
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			if (progressTask != null) {
				progressTask.cancel();
			}
			unregisterReceiver(albumReceiver);
			// The shared music is released only in quick import mode.
			if (MusicManager.getInstance() != null && config.quickImport) {
				MusicManager.getInstance().release();
			}

			// A failed delete is only logged, and the path is cleared either way.
			if (!TextUtils.isEmpty(recordedPath)) {
				try {
					new File(recordedPath).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				recordedPath = null;
			}
		}
	}

	@Override
	public void finish() {
		// The shared loading dialog is dismissed before the window goes away.
		DialogHelper.dismissLoading();
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!recreateScheduled) {
			playbackView.onHostResume();

			// Outside split mode, and with no queued auto-play, 0 rewinds; a positive saved
			// position seeks there, plays after 800 ms and is reset to -1.
			if (!previewController.isSplitting() && !needsPlaybackRefresh) {
				if (resumePosition == 0) {
					playbackView.seekTo(0);
				}
				if (resumePosition > 0 && playbackView != null) {
					playbackView.seekTo(resumePosition);
					resumePosition = -1;
					progressView.postDelayed(new Runnable() {
						@Override
						public void run() {
							play();
						}
					}, 800);
				}
			}
			// In split mode the saved position is restored and playback resumes after 800 ms.
			if (previewController.isSplitting()) {
				playbackView.seekTo(resumePosition);
				progressView.postDelayed(new Runnable() {
					@Override
					public void run() {
						play();
					}
				}, 800);
			}
		}
	}

	/**
	 * Resumes the player, shows the pause icon (grey in landscape split mode) and animates the
	 * button. Nothing happens once the player is released.
	 */
	final void play() {
		if (playbackView != null) {
			playbackView.resume();
			playButton.setImageResource(R.drawable.vs_pause_icon);
			if (previewController.isSplitting()) {
				playButton.setImageResource(R.drawable.vs_pause_icon);
				if (isLandscape) {
					playButtonLandscape.setImageResource(R.drawable.vs_pause_icon_grey);
				}
			}
			AnimUtils.startAnim(EditPreviewActivity.this, playButton);
		}
	}

	private void pause() {
		// Honours skipNextToggle, then pauses and shows the play icon and button in both modes.
		if (skipNextToggle) {
			skipNextToggle = false;
		} else if (playbackView != null) {
			playbackView.pause();
			playButton.setImageResource(R.drawable.vs_play_icon);
			if (previewController.isSplitting()) {
				playButton.setVisibility(View.VISIBLE);
				if (isLandscape) {
					playButtonLandscape.setImageResource(R.drawable.vs_play_icon_grey);
				}
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unlike pause(), this stops the engine only if it is playing and ignores skipNextToggle. The
	 * play icon is still reset either way.
	 */
	private void pausePlaybackIfRunning() {
		if (playbackView != null) {
			if (playbackView.isEditorPlaying()) {
				playbackView.stop();
			}
			playButton.setImageResource(R.drawable.vs_play_icon);
			if (previewController.isSplitting()) {
				if (isLandscape) {
					playButtonLandscape.setImageResource(R.drawable.vs_play_icon_grey);
				}
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
	}

	final void refreshPlayer() {
		// With the mute flag set, setFlipped(true) is called on every video in the adapter list
		// and in mediaInfoList before the reload.
		if (getIntent().getBooleanExtra("xpk_all_media_mute", false)) {
			ArrayList<MediaObject> medias = mediaAdapter.getMediaList();
			for (MediaObject mediaObject : medias) {
				if (mediaObject instanceof VideoObject) {
					VideoObject video = (VideoObject) mediaObject;
					video.setFlipped(true);
				}
			}

			if (mediaInfoList != null) {
				for (VideoOb videoOB : mediaInfoList) {
					if ((videoOB.media instanceof VideoObject)) {
						VideoObject video = (VideoObject) videoOB.media;
						video.setFlipped(true);
					}
				}
			}
		}

		// The player is cleared and refilled from the adapter list: the clips in order, then the
		// transition objects that syncEditorMedia appended.
		playbackView.reset();
		seekBar.setDotPositions(null);
		ArrayList<MediaObject> mediaList = mediaAdapter.getMediaList();
		for (MediaObject media : mediaList) {
			playbackView.addMedia(media);
		}
		// Background music from MusicManager is attached unless the music feature is hidden.
		if (!DeviceFeatures.isMusicHidden()) {
			playbackView
					.setAudioTrack(MusicManager.getInstance().getMusic(),
							true);
		}
	}

	/**
	 * Shows or hides the add toolbar: the bottom layout in picture mode, the add menu otherwise.
	 * addMediaType 2 hides the video button and 1 hides the image button.
	 */
	private void setToolbarVisible(boolean visible) {
		if (isPictureMode) {
			if (imageBottomLayout != null) {
				if (visible) {
					imageBottomLayout.setVisibility(View.VISIBLE);
				} else {
					imageBottomLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (addMenuLayout != null) {
				if (visible) {
					addMenuLayout.setVisibility(View.VISIBLE);

					if (DeviceFeatures.isExtPhotoHidden()) {
						findViewById(R.id.add_ext_photo_button)
								.setVisibility(View.GONE);
					}

					if (config.addMediaType == 2) {
						findViewById(R.id.add_video_button).setVisibility(
								View.GONE);
					} else if (config.addMediaType == 1) {
						findViewById(R.id.add_image_button).setVisibility(
								View.GONE);
					}
				} else {
					addMenuLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Numbers the slots and applies each slot's transition between its two neighbouring clips.
	 * Slot 0 only gets order 0.
	 */
	final void updateAddItemStates() {
		for (int i = 0; i < addItems.size(); i++) {
			if (i == 0) {
				addItems.get(i).setOrder(0);
			} else {
				// With fewer than two clips there are no boundaries, so the loop stops.
				if (mediaObjects.size() < 2)
					break;
				addItems.get(i).setOrder(i);
				
				ImageObject before = (ImageObject) mediaObjects.get(i - 1);
				ImageObject after = (ImageObject)mediaObjects.get(i);
				// If either neighbour is shorter than 500 ms, transition 0 is applied instead of
				// the slot's current one.
				if (before.getDuration() < 500 || after.getDuration() < 500) {
					addItems.get(i).applyTransition(0,before, after, this);
				} else {
					addItems.get(i).applyCurrentTransition(before, after, this);
				}
			}
		}
	}

	/**
	 * Rebuilds the adapter list from the two lists: every clip in order, then the transition of
	 * each slot from 1 up that has one. refreshPlayer and onDropEnd rely on this layout.
	 */
	final void syncEditorMedia() {
		mediaAdapter.clearMedia();
		ArrayList<MediaObject> transitions = new ArrayList<MediaObject>();
		for (int i = 0; i < mediaObjects.size(); i++) {
			mediaAdapter.addMedia(mediaObjects.get(i));
			if (i != 0) {
				AddItem ai = addItems.get(i);
				if (ai.transition != null) {
					transitions.add(ai.transition);
				}
			}
		}
		// Transitions go after all clips, so the first mediaObjects.size() entries still match
		// clip indexes.
		mediaAdapter.getMediaList().addAll(transitions);
	}

	/**
	 * Package-level hook that runs onEditComplete for code outside this class.
	 */
	static void handleOptionClick(EditPreviewActivity activity) {
		activity.onEditComplete();
	}

	/**
	 * Package-level hook that clears pendingRefresh.
	 */
	static void clearPendingMedia(EditPreviewActivity activity) {
		activity.pendingRefresh = false;
	}

	/**
	 * Package-level hook that inserts a type-0 VideoOb without ext-pic info at the given index.
	 */
	static void onMediaInserted(EditPreviewActivity activity, int index, MediaObject media) {
		activity.insertVideoOb(index, media, 0, null);
	}

	/**
	 * Package-level hook that seeks the preview to the start of a clip.
	 */
	static void resumePlaybackAt(EditPreviewActivity activity, int index) {
		activity.seekToMediaIndex(index);
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Returning null during a scheduled recreate hands nothing on; onCreate then takes the
		// lists from the intent as they are.
		if (recreateScheduled) {
			return null;
		} else {
			// The live lists are written back into this screen's intent, where the next onCreate
			// reads them. keepResources stops onDestroy from clearing them, and EditPosition
			// carries the selection.
			keepResources = true;
			getIntent().putExtra("extra_media_list", mediaObjects);
			getIntent().putExtra("extra_additem_list", addItems);
			getIntent().putExtra("extra_mediaob_list", mediaInfoList);
			getIntent().putExtra("extra_media_proportion", proportion);
			getIntent().putExtra("edit_proportion_status", proportionStatus);
			return new EditPosition(pendingAddIndex, selectedIndex);
		}
	}
}

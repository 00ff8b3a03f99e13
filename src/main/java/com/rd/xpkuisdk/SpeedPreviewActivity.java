/*
 * Plays one video and lets the user pick its playback speed from five steps, then returns the
 * updated VideoOb. onCreate reads the VideoOb from the intent and finishes early if it is missing
 * or not a video; otherwise the media is added to an EnhancePlaybackView and played at once. Each
 * speed pick writes the speed into both the media and the VideoOb, then stops, resets, re-adds the
 * media and plays again. onPause remembers the playback position and onResume seeks back to it.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.lib.utils.DisplayUtil;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.utils.AnimUtils;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.TimeFormatter;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.DragItemScrollView;
import com.rd.xpkuisdk.ui.RdSeekBar;

/**
 * 视频调速
 */
public class SpeedPreviewActivity extends BaseActivity {
	/** 速度选择列表 */
	private DragItemScrollView scrollView;
	/** 处理音视频播放、编辑参数视图 */
	private EnhancePlaybackView playbackView;
	private ImageView playImage;
	/** 播放时间 */
	private TextView timeText;
	/** 滚动条 */
	RdSeekBar seekBar;
	/** 页面是横屏方式 */
	private boolean isLandscape;
	/** 播放时父容器 */
	private PreviewFrameLayout previewLayout;

	/*** 待编辑视频 */
	private VideoOb videoOb;
	/** 播放中断时的保存点 */
	private int savedPosition;
	/*** 速度 */
	private int speedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_speed);
		pageName = getString(R.string.title_speed);
		// 屏幕横竖屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		try {
			// Errors reading the extra are only logged; the finally check catches both a failed
			// read and media that is not a video.
			videoOb = getIntent().getParcelableExtra("video_info_key");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (videoOb == null || !(videoOb.media instanceof VideoObject))
				finish();
		}
		// 没有可编辑的视频时不再继续初始化
		if (isFinishing()) {
			return;
		}

		WindowManager mWm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		int screenWidth = mWm.getDefaultDisplay().getWidth();
		int screenHeight = mWm.getDefaultDisplay().getHeight();

		// In landscape the preview ratio comes from the screen minus 130dp wide and 70dp high; if
		// those came to 260 and 140 px on a 1920x1080 screen, the ratio is 1660/940, about 1.77.
		int width = screenWidth - DisplayUtil.dpToPx(130.0F); // 计算预览窗口宽度
		int height = screenHeight - DisplayUtil.dpToPx(70.0F); // 预览窗口高度

		float aspectRatio = ((float) width / (float) height);

		PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.previewFrameLayout);
		// 调整播放窗口比例
		if (isLandscape) {
			previewFrameLayout.setAspectRatio(aspectRatio);

		} else {
			previewFrameLayout.setAspectRatio(AppConfig.aspectRatio);
			// 设置标题文字
			((TextView) findViewById(R.id.title_text)).setText(pageName);
			// 竖屏时隐藏该视图
			findViewById(R.id.portrait_hidden_view).setVisibility(View.INVISIBLE);
		}
		scrollView = (DragItemScrollView) findViewById(R.id.speed_list);
		seekBar = (RdSeekBar) findViewById(R.id.timeSeekBar);
		previewLayout = (PreviewFrameLayout) findViewById(R.id.preview_layout);
		previewLayout.setClickable(true);// 捕获点击事件
		playImage = (ImageView) findViewById(R.id.title_play);
		timeText = (TextView) findViewById(R.id.time);
		// -1 means no saved position; onResume acts only on 0 or positive values.
		savedPosition = -1;
		playbackView = (EnhancePlaybackView) findViewById(R.id.playbackView);
		playbackView.setOnClickListener(playClickListener);
		playbackView.setPlaybackListener(playbackListener);
		playbackView.setEditorCallback(new EnhanceVideoEditor.InfoListener() {

			@Override
			public boolean onInfo(int what, Object arg) {
				// Info code 2 shows the loading dialog that onPlaybackStarted dismisses, and 201
				// carries an int array of marker positions for the seek bar.
				if (what == 2) {
					// 显示加载中
					DialogHelper.showLoading(SpeedPreviewActivity.this, "加载中...", false, null);
				} else if (what == 201) {
					// 设置进度条上的节点位置
					int[] dotPositions = (int[]) arg;
					seekBar.setDotPositions(dotPositions);
				}
				return false;
			}
		});

		// 应用视频
		applyVideo();
		// 开始播放
		play();

		float videoSpeed = videoOb.getSpeed();
		// Maps speed to list index by exact float match: 0.25 to 0, 0.5 to 1, 2 to 3, 4 to 4, any
		// other value to 2. This is the inverse of speedListener.
		speedIndex = (videoSpeed == 0.25F) ? 0 : ((videoSpeed == 0.5F) ? 1 : ((videoSpeed == 2F) ? 3 : ((videoSpeed == 4F) ? 4 : 2)));
		scrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.setSelectedIndex(speedIndex);
			}
		}, 200);
		scrollView.setOnItemSelectedListener(speedListener);
	}

	/*** 监听选择 */
	private DragItemScrollView.OnItemSelectedListener speedListener = new DragItemScrollView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(int position) {
			// Index 2 and any unlisted position map to normal speed 1.
			float speed = 0;
			if (position == 0) {
				speed = 0.25F;
			} else if (position == 1) {
				speed = 0.5F;
			} else if (position == 3) {
				speed = 2F;
			} else if (position == 4) {
				speed = 4F;
			} else {
				speed = 1F;
			}
			((VideoObject) (videoOb.media)).setSpeed(speed);
			videoOb.setSpeed(speed);

			// The player is rebuilt from scratch so the new speed takes effect, restarting from
			// the beginning.
			playbackView.stop();
			playbackView.reset();
			applyVideo();
			play();
		}
	};

	/** 应用视频 */
	private void applyVideo() {
		// Clears the old markers; new ones arrive through info code 201.
		seekBar.setDotPositions(null);
		playbackView.addMedia(videoOb.media);
	}

	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (playbackView.isEditorPlaying()) {
				pause();
			} else {
				play();
			}
		}
	};

	/** 播放 */
	private void play() {
		playbackView.resume();
		playImage.setImageResource(R.drawable.bg_movie_editor_pause_image);
		AnimUtils.startAnim(SpeedPreviewActivity.this, playImage);
	}

	/** 暂停 */
	private void pause() {
		// The editor is paused only if it is playing, but the icon is always reset to the play
		// image.
		if (playbackView.isEditorPlaying())
			playbackView.pause();

		playImage.clearAnimation();
		playImage.setImageResource(R.drawable.bg_movie_editor_play_image);
		playImage.setVisibility(View.VISIBLE);

	}

	/** 更新播放窗口 */
	protected final void updateProgress(final int width, final int height) {

		// Float division gives the video's own ratio, for example 1280 by 720 gives about 1.78.
		previewLayout.setAspectRatio(((float) width / height));
	}

	@Override
	public void clickView(View view) {
		super.clickView(view);

		// A tap on the preview toggles playback, the same as a tap on the playback view.
		if (view.getId() == R.id.preview_layout) {
			if (playbackView.isEditorPlaying()) {
				pause();
			} else {
				play();
			}
		} else if (view.getId() == R.id.back_button) {

			// 退出
			setResult(RESULT_CANCELED);
			// 调用退出方法
			onBackPressed();
		} else if (view.getId() == R.id.done) {
			Intent intent = new Intent();

			videoOb.media.resetSortWeight();
			// 传出速度调整
			intent.putExtra("video_info_key", videoOb);
			setResult(RESULT_OK, intent);
			// 调用退出方法
			onBackPressed();
		}
	}

	/** 播放事件监听 */
	private EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {

		@Override
		public void onPlaybackStarted(EnhancePlaybackView view) {
			// Closes the loading dialog opened for info code 2 and sizes the seek bar and total
			// time to the clip's duration.
			DialogHelper.dismissLoading();

			seekBar.setMax(view.getDuration());
			timeText.setText(TimeFormatter.format(view.getDuration(), true));
			updateProgress(view.getVideoWidth(), view.getVideoHeight());

		}

		@Override
		public boolean onPlaybackError(int what, int extra) {
			// On any playback error the user is told and the screen is left.
			AppStateChecker.showToast(SpeedPreviewActivity.this,
					R.string.failed_to_open_file);
			onBackPressed();
			return false;
		}

		@Override
		public void onPlaybackEnded(EnhancePlaybackView view) {
			// Rewinds to the start and shows the play icon, so the next tap replays from 0.
			playImage.setImageResource(R.drawable.bg_movie_editor_play_image);
			playImage.setVisibility(View.VISIBLE);
			playbackView.seekTo(0);
			seekBar.setProgress(0);
		}

		@Override
		public void onPlaybackProgress(EnhancePlaybackView view, int position) {
			seekBar.setProgress(position);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// playbackView is null when onCreate returned early, so the saved position and pause are
		// skipped then.
		if (playbackView != null) {
			playbackView.onHostPause();
			savedPosition = playbackView.getCurrentPosition();
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (playbackView != null) {
			playbackView.stop();
			playbackView.reset();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playbackView.onHostResume();
		// A saved position of 0 only rewinds without playing; a positive one seeks, clears the
		// saved value and resumes playback.
		if (savedPosition == 0) {
			playbackView.seekTo(0);
		}

		if (savedPosition > 0) {
			if (playbackView != null) {
				playbackView.seekTo(savedPosition);
				savedPosition = -1;
				play();
			}
		}
	}
}

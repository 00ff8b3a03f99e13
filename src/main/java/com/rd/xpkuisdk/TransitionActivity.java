/*
 * Lets the user pick a transition effect and its duration, then returns the type, the time in
 * milliseconds and an apply-to-all flag as the activity result. The type starts from the intent,
 * or from the retained int array after a configuration change. selectionListener turns radio
 * button ids into type numbers, and typeToButtonId goes the other way. The seek bar maps progress
 * to seconds starting at 0.3. Choosing type 0 disables the bar and parks its position in
 * savedProgress. Landscape layouts have a no-transition toggle; portrait layouts get title-bar
 * back and done buttons.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.xpkuisdk.ui.MultiLineRadioGroup;

import java.text.DecimalFormat;

public class TransitionActivity extends BaseActivity {

	int transitionType = -1;
	int transitionTime;// 转场时间
	boolean applyToAll = false;
	private SeekBar timeSeekBar;
	TextView timeLabel;
	/**
	 * Seek bar position held while the bar is disabled for type 0, and put back when another type
	 * is chosen.
	 */
	private int savedProgress;
	MultiLineRadioGroup typeGroup;
	private boolean landscape;
	/**
	 * Last type other than -1, so the landscape no-transition toggle can switch back to it.
	 */
	int lastType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pageName = getString(R.string.transition_title);
		setContentView(R.layout.activity_transition);
		// Orientation is read once here; later handlers test the landscape flag because the two
		// layouts hold different views.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
		} else {
			landscape = false;
		}

		transitionTime = getIntent().getIntExtra("transition_time", 1000);
		transitionType = getIntent().getIntExtra("transition_type", -1);
		// Retained values override the intent extras, so a rotation keeps the choice the user has
		// not yet confirmed.
		if (getLastCustomNonConfigurationInstance() != null) {
			// The order is type, lastType, time, the same as the array built in onRetainCustomNonConfigurationInstance.
			int[] p = (int[]) getLastCustomNonConfigurationInstance();
			transitionType = p[0];
			lastType=p[1];
			transitionTime=p[2];
		}else{
			// On a fresh start lastType may be -1, and clearing the toggle then leaves the choice
			// at none.
			lastType=transitionType;
		}
		timeLabel = (TextView) findViewById(R.id.tv_transition_time);
		typeGroup = (MultiLineRadioGroup) findViewById(R.id.rg_transition_type);

		typeGroup.setOnTypeSelectedListener(selectionListener);
		if (landscape) {
			if (transitionType == -1)
				((ImageView)findViewById(R.id.iv_no_transition_check)).setBackgroundResource(
						R.drawable.check_on);
			findViewById(R.id.ll_no_transition).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switches back to the remembered type only when none is selected and there is
					// one to restore; every other press selects none.
					if (transitionType == -1 && lastType != -1) {
						((ImageView)findViewById(R.id.iv_no_transition_check))
								.setBackgroundResource(R.drawable.check_off);
						transitionType = lastType;
						typeGroup.check(typeToButtonId(transitionType));
					} else {
						((ImageView)findViewById(R.id.iv_no_transition_check))
								.setBackgroundResource(R.drawable.check_on);
						typeGroup.check(R.id.rb_none);
						transitionType = -1;
					}
				}
			});
		} else {
			ExtButton backButton = (ExtButton) findViewById(R.id.btn_title_left);
			ExtButton doneButton = (ExtButton) findViewById(R.id.btn_title_right);
			backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_title_back, 0, 0, 0);
			doneButton.setText("");
			doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_title_done, 0);
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("transition_type", transitionType);
					intent.putExtra("transition_time", transitionTime);
					intent.putExtra("transition_apply_to_all", applyToAll);
					setResult(RESULT_OK, intent);
					onBackPressed();

				}
			});
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					onBackPressed();
				}
			});
			TextView t = (TextView) findViewById(R.id.tv_title);
			t.setText(pageName);
		}
		// Found before the group is checked below, because selectionListener reads and changes
		// this seek bar.
		timeSeekBar = (SeekBar) findViewById(R.id.sb_transition_time);

		typeGroup.check(typeToButtonId(transitionType));

		findViewById(R.id.ll_apply_to_all).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyToAll = !applyToAll;
				ImageView check = (ImageView) findViewById(R.id.iv_apply_to_all_check);
				if (applyToAll) {
					check.setBackgroundResource(R.drawable.check_on);
				} else {
					check.setBackgroundResource(R.drawable.check_off);
				}
			}
		});

		timeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress p gives 0.3 + p/100 seconds; for example progress 70 gives 1.00
						// s and transitionTime 1000.
						double value = 0.3f + progress / 100f;
						DecimalFormat df = new DecimalFormat("##0.00");
						String s = df.format(value);
						timeLabel.setText(s + " 秒");

						transitionTime = (int) (value * 1000);

					}
				});
		// Inverse of the mapping above: 1000 ms gives 1.00 s and progress 70. A time of 300 ms or
		// less gives progress 0.
		double value = transitionTime / 1000f;
		DecimalFormat df = new DecimalFormat("##0.00");
		String s = df.format(value);
		timeLabel.setText(s + " 秒");

		timeSeekBar.setProgress((int) (100 * (value - 0.3)));
		savedProgress = timeSeekBar.getProgress();

		// A starting type of 0 shows the bar disabled at 0. savedProgress is set to 70 so that
		// choosing another type shows 1.00 s.
		if (typeToButtonId(transitionType) == R.id.rb_fade_in) {
			timeSeekBar.setEnabled(false);
			timeSeekBar.setProgress(0);
			savedProgress = 70;
			timeLabel.setText("0.00 秒");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// finish is posted so that it runs after the current click handling returns.
		// overridePendingTransition(0, 0) turns off the exit animation.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void clickView(View v) {
		int id = v.getId();
		// Builds the same result extras as the portrait done button.
		if (id == R.id.btn_transition_ok) {
			Intent intent = new Intent();
			intent.putExtra("transition_type", transitionType);
			intent.putExtra("transition_time", transitionTime);
			intent.putExtra("transition_apply_to_all", applyToAll);
			setResult(RESULT_OK, intent);
			onBackPressed();

		} else if (id == R.id.btn_transition_cancel) {
			setResult(RESULT_CANCELED);
			onBackPressed();
		}
	}

	// Maps a transition type to the id of its radio button; unknown types give 0.
	private static int typeToButtonId(int type) {
		// Stays 0 for any type not listed below.
		int buttonId = 0;
		if (type == 0) {
			buttonId = R.id.rb_fade_in;
		} else if (type == 1) {
			buttonId = R.id.rb_alpha;
		} else if (type == 9) {
			buttonId = R.id.rb_erase_down_up;
		} else if (type == 8) {
			buttonId = R.id.rb_erase_left_right;
		} else if (type == 3) {
			buttonId = R.id.rb_scale;
		} else if (type == 2) {
			buttonId = R.id.rb_circle;
		} else if (type == 5) {
			buttonId = R.id.rb_move_down_up;
		} else if (type == 6) {
			buttonId = R.id.rb_move_left_right;
		} else if (type == 7) {
			buttonId = R.id.rb_move_top_bottom;
		} else if (type == 4) {
			buttonId = R.id.rb_rotate;
		} else if (type == 10) {
			buttonId = R.id.rb_swing;
		} else if (type == -1) {
			buttonId = R.id.rb_none;
		}
		return buttonId;
	}

	private MultiLineRadioGroup.OnTypeSelectedListener selectionListener = new MultiLineRadioGroup.OnTypeSelectedListener() {

		@Override
		public void onTypeChecked(int id) {
			// Keeps the landscape no-transition check image in step with the group's selection.
			if (landscape) {
				((ImageView)findViewById(R.id.iv_no_transition_check)).setBackgroundResource(
						id == R.id.rb_none ? R.drawable.check_on : R.drawable.check_off);
			}
			if (id == R.id.rb_fade_in) {
				transitionType = 0;
				// Saves progress only while the bar is still enabled, so selecting type 0 twice
				// does not replace the saved value with 0.
				if (timeSeekBar.isEnabled()) {
					savedProgress = timeSeekBar.getProgress();
					timeSeekBar.setProgress(0);
					timeLabel.setText("0.00 秒");
				}
				timeSeekBar.setEnabled(false);
			} else {
				if (timeSeekBar.isEnabled())
					savedProgress = timeSeekBar.getProgress();
				timeSeekBar.setEnabled(true);
				timeSeekBar.setProgress(savedProgress);
				// When the restored progress is 0 the label would still read 0.00 from type 0, so
				// it is set to the 0.3 s minimum directly.
				if (savedProgress == 0)
					timeLabel.setText("0.30 秒");
				if (id == R.id.rb_alpha) {
					transitionType = 1;
				} else if (id == R.id.rb_circle) {
					transitionType = 2;
				} else if (id == R.id.rb_scale) {
					transitionType = 3;
				} else if (id == R.id.rb_rotate) {
					transitionType = 4;
				} else if (id == R.id.rb_move_down_up) {
					transitionType = 5;
				} else if (id == R.id.rb_move_left_right) {
					transitionType = 6;
				} else if (id == R.id.rb_move_top_bottom) {
					transitionType = 7;
				} else if (id == R.id.rb_erase_left_right) {
					transitionType = 8;
				} else if (id == R.id.rb_erase_down_up) {
					transitionType = 9;
				} else if (id == R.id.rb_swing) {
					transitionType = 10;
				} else if (id == R.id.rb_none) {
					transitionType = -1;
				}
			}
			
			// Only real effects are remembered, which is what the landscape toggle restores.
			if(transitionType!=-1)
				lastType=transitionType;
		}
	};

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Order must match the reads in onCreate: type, lastType, time.
		return new int[] { transitionType, lastType, transitionTime };
	}
}

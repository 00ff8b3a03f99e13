/*
 * Turns speed-curve points, placed as fractions of totalTime, into a dense series of time and
 * speed samples. Points are snapped to 10 ms, thinned so kept neighbours are at least 100 ms
 * apart, and padded with samples at 0 and totalTime. Each change of speed is then filled with
 * about 10 ms steps eased by the shared interpolator. The resulting playback length goes to
 * videoLength[0], and the samples are marshalled as a count followed by seconds and speed float
 * pairs.
 */
package com.alvaza.internal.filterutil;

import android.view.animation.Interpolator;

import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveSample {
	private final long time;
	private final float speed;
	/**
	 * Shared by every call; it shapes the speed ramp between two pre-samples whose speeds differ.
	 */
	static Interpolator interpolator = InterpolatorFactory.create(0, 0.5f, 1.0f, 0.5f);

	/**
	 * 通过时间取样整数
	 * 
	 * @param timeFactor
	 *            时间占总比例
	 * @param speed
	 *            速度值
	 * @param totalTime
	 *            总时间
	 */
	private SpeedCurveSample(float timeFactor, float speed, long totalTime) {
		this.time = (long) (timeFactor * totalTime);
		this.speed = speed;
	}

	/**
	 * 通过毫秒时间，按10毫秒取整
	 * 
	 * @param time
	 *            毫秒
	 * @param speed
	 */
	private SpeedCurveSample(long time, float speed) {
		this.time = roundTo10(time);
		this.speed = speed;
	}

	private SpeedCurveSample(SpeedCurvePoint point, long totalTime) {
		// Endpoints 0 and 1 stay exact; inner points are rounded and capped at totalTime, e.g.
		// factor 0.333 of 1000 gives 333, which becomes 330.
		if (point.timeFactor == 0.0f || point.timeFactor == 1.0f)
			time = (long) (point.timeFactor * totalTime);
		else
			time = Math.min(totalTime, roundTo10((long) (point.timeFactor * totalTime)));
		this.speed = point.speed;
	}

	private static long roundTo10(long val) { // rounds to the nearest multiple of 10
		// Example: 145 becomes 14.5, rounds to 15, giving 150; 144 gives 140.
		return Math.round(val / 10d) * 10L;
	}

	private boolean isAtLeast100msAfter(SpeedCurveSample sample) {
		long delta = sample.time - this.time;
		return delta >= 100L;
	}

	/**
	 * 将得到的点取样
	 * 
	 * @param curvePointInfo
	 *            用户输入的
	 * @param totalTime
	 *            总时长
	 * @param videoLength
	 *            视频长度数组
	 * @return 返回，另外一个点集
	 */
	public static byte[] toBytes(List<SpeedCurvePoint> curvePointInfo, long totalTime, long[] videoLength,
			boolean end_filter) {
		if (curvePointInfo == null || curvePointInfo.size() <= 0)
			return null;
		List<SpeedCurveSample> preSamples = new ArrayList<SpeedCurveSample>();
		SpeedCurveSample lastPre = null;
		for (int i = 0, size = curvePointInfo.size(); i < size; ++i) {
			SpeedCurvePoint curvePoint = curvePointInfo.get(i);
			if (curvePoint == null)
				continue;
			// 开头插入第一个点位
			if (i == 0 && curvePoint.timeFactor > 0) {

				lastPre = new SpeedCurveSample(0f, curvePoint.speed, totalTime);
				preSamples.add(lastPre);
			}
			SpeedCurveSample sample = new SpeedCurveSample(curvePoint, totalTime);
			// A point less than 100 ms after the last kept one is dropped.
			if (lastPre == null || lastPre.isAtLeast100msAfter(sample)) {
				preSamples.add(sample);
				lastPre = sample;
			}

		}
		// 结尾加点
		if (preSamples.size() > 0) {
			if (preSamples.get(preSamples.size() - 1).time != totalTime) {
				SpeedCurveSample last = new SpeedCurveSample(1.0f, preSamples.get(preSamples.size() - 1).speed, totalTime);

				// A last kept point within 100 ms of the end is replaced by the end point.
				if (!preSamples.get(preSamples.size() - 1).isAtLeast100msAfter(last)) {
					preSamples.remove(preSamples.size() - 1);
				}
				preSamples.add(last);
			}
		}
		List<SpeedCurveSample> samples = new ArrayList<SpeedCurveSample>();
		SpeedCurveSample last = null;
		// 首位计算
		for (int i = 0; i < preSamples.size() - 1; i++) {
			last = preSamples.get(i);
			SpeedCurveSample current = preSamples.get(i + 1);
			float speedDiff = current.speed - last.speed;
			if (last.speed != current.speed) {
				// Example: times 0 and 100 give 9 slices at 0, 11, 22 and so on up to 88; the
				// later pre-sample itself is not added here.
				long numberOfSlices = ((current.time - last.time) / 10) - 1;
				for (int x = 0; x < numberOfSlices; x++) {
					float multiplier = interpolator.getInterpolation((float) x / (float) numberOfSlices);
					samples.add(new SpeedCurveSample((last.time + (x * (current.time - last.time) / numberOfSlices)),
							last.speed + (multiplier * speedDiff)));
				}
			} else {
				samples.add(preSamples.get(i));
			}
		}
		// After the loop, last is the second-to-last pre-sample, so the closing sample takes its
		// speed; with a single pre-sample the loop never runs and nothing is added.
		if (last != null && last.time != totalTime)
			samples.add(new SpeedCurveSample(totalTime, last.speed));
		// 时长计算
		videoLength[0] = 0;
		for (int i = 0; i < samples.size(); i++) {
			if (i == 0)
				continue;
			// Each gap is divided by the speed at its start: 100 ms at speed 2 adds 50. The
			// compound assignment truncates to long at every step.
			videoLength[0] += (samples.get(i).time - samples.get(i - 1).time) / samples.get(i - 1).speed;
		}
		// With end_filter set, only the length is computed.
		if (end_filter)
			return null;

		byte[] result = null;
		ParcelEx parcel = ParcelEx.obtain();
		try {
			parcel.writeInt(samples.size());
			for (SpeedCurveSample s : samples) {
				// Milliseconds are written as seconds, e.g. 1500 becomes 1.5.
				parcel.writeFloat(s.time / 1000f);
				parcel.writeFloat(s.speed);
			}
			result = parcel.marshall();

		} finally {
			parcel.recycle();
		}

		return result;

	}
}

package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.util.ArrayList;
import java.util.List;

/**
 * brush information for current doodle area
 *
 */
public class DoodleItem implements Parcelable {
	// brush configuration inherited from doodle area
	private DoodleConfig mConfig;
	/**
	 * Holds the recorded points. Exactly one point means fill mode, and any other count means a
	 * brush stroke.
	 */
	private final ArrayList<PointInfo> mPointList = new ArrayList<>();
	// for filling, when mPointList.size() == 1, it's filling mode,mPointList.get(0).x,y is location.
    private int color;
	// cached painting operation
	private transient DoodleObject.DoodleOp mDoodleOp;

	/**
	 * initialize
	 */
	public DoodleItem() {
	}

	protected DoodleItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * brush configuration inherited from doodle area
	 *
	 * @param mConfig
	 *            reference address
	 */
	public DoodleItem(DoodleConfig mConfig) {
		// Copies the area's configuration so later edits to it don't reach this item. A null
		// config leaves mConfig null.
		if (mConfig != null) {
			this.mConfig = mConfig.copy();
		}
	}

	/**
	 * get specific painting behavior for brush
	 *
	 * @param ratioX
	 *            width ratio realtiv with source video
	 * @param ratioY
	 *            height ratio realtiv with source video
	 * @return painting struct
	 */
	public DoodleObject.DoodleOp getDoodleOp(float ratioX, float ratioY) {
		// cached painting operation
		if (mDoodleOp == null) {
			// The op is built once and reused, so later changes to points, color or config don't
			// rebuild it. A stroke holding only its start point also has size 1 and is rendered as
			// a fill.
			if (mPointList.size() == 1) {
				mDoodleOp  =getDoodleOpFillColor(ratioX,ratioY);
			} else {
				mDoodleOp  =getDoodleOpBrush(ratioX,ratioY);
			}
		}
		return mDoodleOp;
	}
	private DoodleObject.DoodleOp.PaintBrush getDoodleOpBrush(float ratioX, float ratioY){
		DoodleObject.DoodleOp.PaintBrush paint = new DoodleObject.DoodleOp.PaintBrush();
		// Without a config, the brush is returned with no events set.
		if (mConfig != null) {
			ArrayList<DoodleObject.EventInfo> pointList = new ArrayList<>();
			for (PointInfo info : mPointList) {
				pointList.add(info.getEventInfo(ratioX, ratioY));
			}
			paint.setEventInfoList(pointList);
			// Brush size uses the smaller ratio divided by 6. For example, ratioX 2 and ratioY 3
			// give 2 / 6 ≈ 0.33.
			mConfig.initConfig(paint, Math.min(ratioX, ratioY) / 6);
		}
		return paint;
	}
	private DoodleObject.DoodleOp.FillColor getDoodleOpFillColor(float ratioX, float ratioY){
		int len = mPointList.size();
		float x = 0;
		float y = 0;
		// An empty list fills at (0, 0).
		if (len > 0) {
			PointInfo info = mPointList.get(0);
			x =  (info.getX() * ratioX);
			y = (info.getY() * ratioY);
		}
		return new DoodleObject.DoodleOp.FillColor(x,y,color);
	}
	// start fill
	public void fillColor(float x, float y, int color) {
		mPointList.clear();
		// The fill point uses a fixed pressure of 1 and a time of 0.
		mPointList.add(new PointInfo(x,y,1,0));
		this.color = color;
	}
	// start record touch event
	public void startPaint(float x, float y, float pressure, long when) {
		mPointList.clear();
		mPointList.add(new PointInfo(x, y, pressure, when));
	}

	// continue record  touch event
	public void painting(float x, float y, float pressure, long when) {
		mPointList.add(new PointInfo(x, y, pressure, when));
	}

	// keep only the first point and append the new one
	public void paintingShape(float x, float y, float pressure, long when){
		// Leaves at most two points: the start and the current end. If the list was empty, only
		// the new point remains, which getDoodleOp treats as a fill.
		if (mPointList.size() > 0) {
			PointInfo first = mPointList.get(0);
			mPointList.clear();
			mPointList.add(first);
		}
		mPointList.add(new PointInfo(x, y, pressure, when));
	}

	/**
	 * get current painting configuration.(reference address,you can manipulate it directly
	 *
	 * @return reference address
	 */
	public DoodleConfig getConfig() {
		return mConfig;
	}

	/**
	 * set painting configuration
	 *
	 * @param mConfig
	 *            , painting configuration
	 */
	public void setConfig(DoodleConfig mConfig) {
		// Stores the reference as given, unlike the constructor, which copies it.
		this.mConfig = mConfig;
	}

	/**
	 * get painting point list. for FillColor, when mPointList.size() == 1, it's
	 * filling mode,mPointList.get(0).x,y is location.
	 *
	 * @return reference address
	 */
	public ArrayList<PointInfo> getPointList() {
		// Callers can change this list directly, and its size decides between fill and brush mode.
		return mPointList;
	}

	/**
	 * set painting point list.
	 * for FillColor, when mPointList.size() == 1, it's filling mode.
	 * @param pointList, painting point list
	 */
	public void setPointList(List<PointInfo> pointList) {
		// A null list just empties the points.
		mPointList.clear();
		if (pointList != null) {
			mPointList.addAll(pointList);
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * deep copy for DoodleItem.(reference address,you can manipulate it
	 * directly)
	 *
	 * @return new DoodleItem
	 */
	public DoodleItem copy() {
		// A parcel round trip produces the copy. The transient cached op is not carried, so the
		// copy builds its own. The new item starts empty, so the points read back are only the
		// parceled ones.
		DoodleItem item = new DoodleItem();
		Parcel dest = Parcel.obtain();
		writeToParcel(dest,0);
		dest.setDataPosition(0);
		item.readFromParcel(dest);
		dest.recycle();
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel: config, points, color.
		dest.writeParcelable(mConfig, flags);
		dest.writeTypedList(mPointList);
		dest.writeInt(color);
	}

	public void readFromParcel(Parcel in) {
		mConfig = in.readParcelable(DoodleConfig.class.getClassLoader());
		ArrayList<PointInfo> pointInfos = in.createTypedArrayList(PointInfo.CREATOR);
		// Appends to the current points rather than replacing them.
		mPointList.addAll(pointInfos);
		color = in.readInt();
	}

	public static final Parcelable.Creator<DoodleItem> CREATOR = new Parcelable.Creator<DoodleItem>() {
		@Override
		public DoodleItem createFromParcel(Parcel in) {
			return new DoodleItem(in);
		}

		@Override
		public DoodleItem[] newArray(int size) {
			return new DoodleItem[size];
		}
	};
}

/*
 * An image media object that keeps a set of media paths in native array slot 3 and turns on forced
 * grouping and blending from its constructors. It adds two features on top of the image base:
 * nine-patch borders and key frames. setNinePatch stores a border area, and setFilterType(List)
 * later puts a type 3 border filter built from it at the head of the filter chain. setKeyFrames
 * packs the frames into a ParcelEx buffer and sends it as native data. For parceling, the parent
 * state is written first and the key frame list after it, and readFromParcel reads them back in
 * that same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SEO extends ImageObject {

	/**
	 * Holds the frames from the last setKeyFrames call or from a parcel; stays null until one of
	 * those runs, and writeToParcel writes it after the parent state.
	 */
	private List<KeyFrame> keyFrames;
	/**
	 * contentWidth, contentHeight and borderArea are the nine-patch inputs from setNinePatch; a
	 * non-null borderArea makes setFilterType add a type 3 filter.
	 */
	private int contentWidth;
	private int contentHeight;
	private RectF borderArea;

	protected SEO() {
	}

	/**
	 * Sets the cell size, sets both repeat indexes to -1, turns blending on and clears any path
	 * array left in slot 3.
	 */
	public SEO(int CELL_WIDTH, int CELL_HEIGHT) {
		super();
		setWidth(CELL_WIDTH);
		setHeight(CELL_HEIGHT);
		setLayoutMode(0);
		setRepeatStartIndex(-1);
		setRepeatEndIndex(-1);
		setBlendEnabled(true, false);
		setBlendOneMode(true, false);

		enableRepeat(true);

		// clear previous media array data
		native_removeArrayData(3);
		enableForceGroup(true);
	}

	/**
	 * Unlike the cell-size constructor, leaves the repeat indexes and the slot 3 path array as
	 * they are.
	 */
	public SEO(int source, byte[] data, int width, int height) {
		super(source, data, width, height);
		setLayoutMode(0);

		setBlendEnabled(true, false);
		setBlendOneMode(true, false);
		enableForceGroup(true);
	}

	/**
	 * Reads the parent state, then the key frames, matching the order used by writeToParcel.
	 */
	public SEO(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Copy Constructor.
	 *
	 * @param src
	 */
	public SEO(SEO src) {
		super(src);
	}

	/**
	 * Default MediaObject Constructor<br>
	 *
	 * @param imagePath
	 *            Media file path
	 * @param CELL_WIDTH
	 *            default show width
	 * @param CELL_HEIGHT
	 *            default show height
	 */
	public SEO(String imagePath, int CELL_WIDTH, int CELL_HEIGHT) {
		this(CELL_WIDTH, CELL_HEIGHT);

		// The check runs after this(...) has already configured the object, so a null or empty
		// path throws only after that setup.
		if (TextUtils.isEmpty(imagePath)) {
			throw new InvalidParameterException("Invalid path");
		}
		setMediaFilePath(imagePath);
		// The check is a case-sensitive suffix test, so any path ending in "gif" turns blend-one
		// mode off.
		if (imagePath.endsWith("gif"))
			setBlendOneMode(false, false);
	}

	/**
	 * Default MediaObject Constructor<br>
	 *
	 * @param data
	 *            Media file data
	 * @param CELL_WIDTH
	 *            default show width
	 * @param CELL_HEIGHT
	 *            default show height
	 */
	public SEO(byte[] data, int CELL_WIDTH, int CELL_HEIGHT) {
		this(1004, data, CELL_WIDTH, CELL_HEIGHT);
	}

	public boolean addMediaFilePath(long mTimeStamp, String path) {
		// Once the placeholder has been taken, each later call returns true and adds nothing.
		if (mMediaPlaceHolderUsing)
			return true;
		// The placeholder replaces the path only when the path is missing and the placeholder file
		// exists; if both are missing, the original path is still used.
		if (!EnhanceVideoEditor.checkFileExists(path)
				&& EnhanceVideoEditor.checkFileExists(EnhanceVideoEditor
						.getMediaPlaceHolderPath())) {
			mMediaPlaceHolderUsing = true;
			VideoConfiguration config = new VideoConfiguration();
			EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getMediaPlaceHolderPath(), config, null);
			// The object takes the placeholder's video size as reported by getMediaInfo.
			setWidth(config.getVideoWidth());
			setHeight(config.getVideoHeight());
			Log.w("AlvaZa(MediaObject)",
					"Media path " + path + " not exists.");
			return super.setMediaSourcePath(-1, mTimeStamp,
					EnhanceVideoEditor.getMediaPlaceHolderPath());
		} else {
			return setMediaSourcePath(-1, mTimeStamp, path);
		}
	}

	public void enableForceGroup(boolean enabled) {
		// Sets or clears bit 262144, the same bit that forceGroupEnabled tests.
		if (enabled)
			appendFlag(262144L);
		else
			removeFlag(262144L);
	}

	@Override
	public void enableMainMedia(boolean value) {
		Log.w("AlvaZa(MediaObject)", "enableMainMedia not support. ");
	}

	@Override
	public void enableWritingPreloading(boolean enable) {
		if (enable)
			appendFlag(32L);
		else
			removeFlag(32L);
		// Queues rebuild operation 8 after the preload bit changes.
		rebuildOpList.add(8L);
	}

	public boolean forceGroupEnabled() {
		return existsFlag(262144L);
	}

	public int getMediaFilePathsCount() {
		// A negative size from native code is reported as 0.
		return Math.max(0, native_getArrayDataSize(3));
	}

	@Override
	protected int getMediaObjectType() {
		// Each call also sets the id to the hash code, as a side effect, before returning type 5.
		setId(hashCode());
		return 5;
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		keyFrames = source.createTypedArrayList(KeyFrame.CREATOR);
	}

	public void resetMediaFilePaths() {
		setMediaFilePath(null);
		native_removeArrayData(3);
	}

	@Override
	public void setClipRectangle(Rect cropRectMain, Rect cropRectATeam) {
		// The main crop rectangle is packed by rectToLong into slot 16, or 0 when it is null.
		native_setData(16, cropRectMain != null
				? rectToLong(cropRectMain)
				: 0L);
		// For any animation type after STATIC, if the main rectangle is not empty and the second
		// one is null or empty, the main one is copied; for example, main (0,0,100,100) with a
		// null second rectangle gives slots 16 and 17 the same value.
		if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal()
				&& cropRectMain != null && !cropRectMain.isEmpty()) {
			if (cropRectATeam == null || cropRectATeam.isEmpty())
				cropRectATeam = new Rect(cropRectMain);
		}
		native_setData(17,
				cropRectATeam != null ? rectToLong(cropRectATeam) : 0L);
		rebuildOpList.add(1L);
	}

	@Override
	public void setFilterType(List<FilterParameters> lstFilter) {
		FilterParameters imageFilter = null;
		// 特效参数处理
		if (borderArea != null) {
			imageFilter = new FilterParameters()
					.put("contentSize",
							new PointF(contentWidth, contentHeight))
					.put("inputSize",
							new PointF(getIntrinsicWidth(), getIntrinsicHeight()))
					.put("borderArea", borderArea);
			imageFilter.filterType = 3;
		}
		// 参数为空
		if (lstFilter == null || lstFilter.size() == 0) {
			if (imageFilter != null) {
				setFilterType(imageFilter.filterType, imageFilter);
			} else {
				setFilterType(0);
			}
		} else {
			if (imageFilter != null) {
				// Works on a copy, so the caller's list is left unchanged.
				ArrayList<FilterParameters> filterParametersArrayList = new ArrayList<>(
						lstFilter);
				// Removes any existing type 3 entries and a leading type 0, stepping i back after
				// each removal. For example, types [0,3,5] become [3,5], then [5], and after the
				// border filter is prepended, [3,5]. Because i returns to 0, a run of leading type
				// 0 entries is removed as well.
				for (int i = 0; i < filterParametersArrayList.size(); i++) {
					if (filterParametersArrayList.get(i).filterType == 0
							&& i == 0
							|| filterParametersArrayList.get(i).filterType == 3) {
						filterParametersArrayList.remove(i);
						i--;
					}
				}
				filterParametersArrayList.add(0, imageFilter);
				lstFilter = filterParametersArrayList;
			}

			for (int i = 0; i < lstFilter.size(); i++) {
				// Only the first filter passes true as the third argument; addFilterTypeFinished
				// then completes the chain.
				addFilterType(lstFilter.get(i).filterType, lstFilter.get(i), i == 0);
			}
			addFilterTypeFinished(true);
		}
	}

	public SEO setKeyFrames(List<KeyFrame> keyFrames) {
		// Reuses its own list and copies the caller's items into it, so the caller's list is not
		// kept.
		if (this.keyFrames == null)
			this.keyFrames = new ArrayList<>();
		else
			this.keyFrames.clear();
		if (keyFrames != null)
			this.keyFrames.addAll(keyFrames);

		// Writes the count, then each frame; a null or empty list sends null to slot 65542.
		if (this.keyFrames.size() > 0) {
			ParcelEx pack = ParcelEx.obtain();
			pack.writeInt(this.keyFrames.size());
			for (int i = 0; i < this.keyFrames.size(); i++)
				this.keyFrames.get(i).writeToParcel(pack);

			native_setData(65542, pack.marshall());
			pack.recycle();
		} else {
			native_setData(65542, null);
		}
		rebuildOpList.add(2L);
		return this;
	}

	public boolean setMediaSourceData(int mImageType, byte[] data) {
		// Returns true without using the data while the placeholder is in use, and false for null
		// or empty data.
		if (mMediaPlaceHolderUsing)
			return true;
		if (data == null || data.length <= 0)
			return false;
		setImageFormat(mImageType, data);
		return true;
	}

	public void setNinePatch(RectF viewRect, int contentWidth, int contentHeight) {
		// An empty rectangle is treated as null, which disables the border filter; a non-empty one
		// is stored as a copy.
		if (viewRect != null && viewRect.isEmpty())
			viewRect = null;
		this.borderArea = viewRect != null ? new RectF(viewRect) : null;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;

		// Resets the filter to type 0 only when slot 65537 holds no byte data.
		if (native_getByteArray(65537) == null) {
			setFilterType(0);
		}
	}

	public SEO setRepeatEndIndex(int index) {
		// The end index goes to property slot 4 and the start index to slot 3; the cell-size
		// constructor sets both to -1.
		setExternalProperty(4, index);
		return this;
	}

	public SEO setRepeatStartIndex(int index) {
		setExternalProperty(3, index);
		return this;
	}

	@Override
	public boolean setTimeRange(int start, int end) {
		// Always returns false; time is set with setTimelineRange instead.
		Log.w("AlvaZa(MediaObject)", "SEO not support setTimeRange");
		return false;
	}

	@Override
	public boolean setTimelineRange(int start, int end) {
		return super.setTimelineRange(start, end);
	}

	@Override
	public void writeToParcel(Parcel source, int flags) {
		super.writeToParcel(source, flags);
		// Has to come after the parent state so that readFromParcel reads it back in the right
		// order.
		source.writeTypedList(keyFrames);
	}

	public boolean writingPreloadingEnabled() {
		return existsFlag(32L);
	}

	public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
		@Override
		public SEO createFromParcel(Parcel parcel) {
			return new SEO(parcel);
		}

		@Override
		public SEO[] newArray(int size) {
			return new SEO[size];
		}
	};

}

/*
 * Holds an image as a MediaObject. Size, rotation, opacity, scale mode and the inner, outer, crop
 * and preview rects live in native slots; fitMode is the only Java-side field. The constructor,
 * setCropRects and setRotation choose fitMode 1 for tall or cropped images. applyToEditor uses
 * fitMode and the rounded aspect ratio to place the image in a target size, and for scale modes 2
 * and 3 it stores a pair of rects 5% apart. Parceling appends the image bytes and fitMode after
 * the parent data.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

public class ImageObject extends MediaObject {
	public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator() {

		@Override
		public final Object createFromParcel(Parcel parcel) {
			ImageObject object = new ImageObject();
			object.readFromParcel(parcel);
			return object;
		}

		@Override
		public final Object[] newArray(int size) {
			return new ImageObject[size];
		}
	};
	/**
	 * 0 leaves the rect unset in applyToEditor, 2 scales the image to cover the whole target, and
	 * any other value fits it inside the target with bars.
	 */
	protected int fitMode = 2;

	protected ImageObject() {
	}

	public ImageObject(ImageObject source) {
		super(source);
		this.fitMode = source.fitMode;
	}

	public ImageObject(String path, int length, int width, int height) {
		int sourceLength;
		if (length <= 0) {
			// A length of zero or less falls back to 4000.
			sourceLength = 4000;
		} else {
			sourceLength = length;
		}

		this.setWidth(width);
		this.setHeight(height);
		super.setSourceLength(sourceLength);
		this.setPath(path);
		// Scale mode 3 by default, so applyToEditor later stores a fitted rect together with its
		// 5% enlargement.
		this.resetScaleMode();
		// Width and height are already set at this point, so a portrait size or a crop switches to
		// the fit-inside mode 1.
		if (this.getAspectRatio() < 1.0F || !this.getActiveRect().isEmpty()) {
			this.fitMode = 1;
		}

	}

	/**
	 * Same as setRectsWithSize but for float rects, which packRectF rounds; a null rect stores 0,
	 * which unpacks to an empty rect.
	 */
	private void applyRects(RectF innerRect, RectF outerRect, int width, int height) {
		long packedOuter = 0L;
		long packedInner;
		if (innerRect != null) {
			packedInner = packRectF(innerRect);
		} else {
			packedInner = 0L;
		}

		this.native_setData(14, packedInner);
		if (outerRect != null) {
			packedOuter = packRectF(outerRect);
		}

		this.native_setData(15, packedOuter);
		if (width > 0 && height > 0) {
			this.setSecondaryWidth(width);
			this.setSecondaryHeight(height);
		}

	}

	@Override
	protected int getType() {
		this.setIdentity(this.hashCode());
		return 0;
	}

	/**
	 * When array item 0 is exactly 1, as set by setFlag(true), the stored opacity is forced to 0.
	 */
	public void setOpacity(int opacity) {
		boolean flagged;
		if (this.getArrayItem(0) == 1L) {
			flagged = true;
		} else {
			flagged = false;
		}

		if (flagged) {
			opacity = 0;
		}

		this.native_setData(4, opacity);
	}

	/**
	 * Both ratios are rounded down to two decimals, so nearly equal ratios keep the full target
	 * rect. For a 1000x1000 image in 1920x1080, fitMode 1 gives (420,0,1500,1080), and fitMode 2
	 * gives (0,-420,1920,1500), which overflows vertically to cover the target.
	 */
	@Override
	public final void applyToEditor(int width, int height, EnhanceVideoEditor editor) {
		Rect rect = new Rect(0, 0, width, height);
		float aspectRatio = roundToTwoDecimals(this.getAspectRatio());
		int mode = this.fitMode;
		if (mode == 0) {
			rect = null;
		} else if (aspectRatio != roundToTwoDecimals((float)width / (float)height)) {
			switch (mode) {
			case 2:
				float viewRatio = (float)width / (float)height;
				int fitWidth;
				if (viewRatio > aspectRatio) {
					fitWidth = width;
				} else {
					fitWidth = Math.round((float)height * aspectRatio);
				}

				int fitHeight;
				if (viewRatio < aspectRatio) {
					fitHeight = height;
				} else {
					fitHeight = Math.round((float)width / aspectRatio);
				}

				rect.left = (width - fitWidth) / 2;
				rect.right = rect.left + fitWidth;
				rect.top = (height - fitHeight) / 2;
				rect.bottom = rect.top + fitHeight;
				break;
			default:
				int scaledWidth = Math.round((float)height * aspectRatio);
				if (width >= scaledWidth) {
					rect.left = (width - scaledWidth) / 2;
					rect.right = rect.left + scaledWidth;
					rect.top = 0;
					rect.bottom = height;
				} else {
					int scaledHeight = (int)((float)width / aspectRatio);
					rect.left = 0;
					rect.right = width;
					rect.top = (height - scaledHeight) / 2;
					rect.bottom = rect.top + scaledHeight;
				}
			}
		}

		if (rect != null) {
			// Stores the placed rect as the inner rect, clears the outer one and records the
			// target size; scale modes 2 and 3 below overwrite both rects.
			this.setRectsWithSize(rect, (Rect)null, width, height);
		}

		// Scale modes 3 and 2 animate between the fitted rect and a 5% enlarged one, in opposite directions.
		int scaleMode = this.native_getInteger(13);
		if (scaleMode == 3) {
			RectF startRect = new RectF(rect);
			RectF endRect = new RectF();
			Matrix matrix = new Matrix();
			float widthF = (float)width;
			float heightF = (float)height;
			// Scaling is about the target centre. For example, (420,0,1500,1080) in 1920x1080
			// becomes about (393,-27,1527,1107).
			matrix.setScale(1.05F, 1.05F, widthF / 2.0F, heightF / 2.0F);
			matrix.mapRect(endRect, startRect);
			this.applyRects(startRect, endRect, width, height);
		} else if (scaleMode == 2) {
			RectF baseRect = new RectF(rect);
			RectF scaledRect = new RectF();
			Matrix matrix = new Matrix();
			float widthF = (float)width;
			float heightF = (float)height;
			matrix.setScale(1.05F, 1.05F, widthF / 2.0F, heightF / 2.0F);
			matrix.mapRect(scaledRect, baseRect);
			// Mode 2 stores the enlarged rect as inner and the fitted one as outer, the reverse of
			// mode 3.
			this.applyRects(scaledRect, baseRect, width, height);
		}

	}

	public void setCropRects(Rect cropRect, Rect previewRect) {
		long packedPreview = 0L;
		long packedCrop;
		if (cropRect != null) {
			packedCrop = packRect(cropRect);
		} else {
			packedCrop = 0L;
		}

		this.native_setData(16, packedCrop);
		// With a scale mode set, a non-empty crop that arrives without a preview also becomes the
		// preview.
		if (this.native_getInteger(13) > 0 && cropRect != null && !cropRect.isEmpty() && (previewRect == null || previewRect.isEmpty())) {
			previewRect = new Rect(cropRect);
		}

		if (previewRect != null) {
			packedPreview = packRect(previewRect);
		}

		this.native_setData(17, packedPreview);
		// The new crop now feeds getActiveRect, so fitMode is recomputed from it.
		if (this.getAspectRatio() < 1.0F || !this.getActiveRect().isEmpty()) {
			this.fitMode = 1;
		} else {
			this.fitMode = 2;
		}

	}

	public final void setRectsWithSize(Rect innerRect, Rect outerRect, int width, int height) {
		long packedOuter = 0L;
		long packedInner;
		if (innerRect != null) {
			packedInner = packRect(innerRect);
		} else {
			packedInner = 0L;
		}

		this.native_setData(14, packedInner);
		if (outerRect != null) {
			packedOuter = packRect(outerRect);
		}

		this.native_setData(15, packedOuter);
		if (width > 0 && height > 0) {
			this.setSecondaryWidth(width);
			this.setSecondaryHeight(height);
		}

	}

	/**
	 * Must mirror writeToParcel: after the parent data come the image bytes and then fitMode.
	 */
	@Override
	protected void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		this.native_setData(0, parcel.createByteArray());
		this.fitMode = parcel.readInt();
	}

	final void setTransitionIn(Transition transition) {
		this.native_setData(11, transition.getIdentity());
	}

	public void setSecondaryPath(String path) {
		this.setPathAt(1, 0L, path);
	}

	public final void setFlag(boolean flag) {
		long value;
		if (flag) {
			value = 1L;
		} else {
			value = 0L;
		}

		this.setArrayItem(0, value);
	}

	/**
	 * Null or empty input is ignored; otherwise the path is cleared and the size becomes 1x1
	 * before the bytes are stored.
	 */
	public void setImageBytes(byte[] bytes) {
		if (bytes != null && bytes.length > 0) {
			this.setPath((String)null);
			this.setWidth(1);
			this.setHeight(1);
			this.native_setData(0, bytes);
		}
	}

	/**
	 * The picture bytes set by setImageBytes, or null.
	 */
	public byte[] getImageBytes() {
		return this.native_getByteArray(0);
	}

	public final int getFitMode() {
		return this.fitMode;
	}

	public final void setFitMode(int fitMode) {
		this.fitMode = fitMode;
	}

	final void setTransitionOut(Transition transition) {
		this.native_setData(12, transition.getIdentity());
	}

	@Override
	public MediaObject copy() {
		return new ImageObject(this);
	}

	@Override
	public final void setSourceLength(int length) {
		super.setSourceLength(length);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public final int getRotation() {
		return this.native_getInteger(20);
	}

	public void setRotation(int rotation) {
		// For example, 450 is stored as 90, and -90 stays -90; getWidth still treats -90 as a
		// quarter turn because -90 % 180 is not 0.
		this.native_setData(20, rotation % 360);
		if (this.getAspectRatio() < 1.0F || !this.getActiveRect().isEmpty()) {
			this.fitMode = 1;
		} else {
			this.fitMode = 2;
		}

	}

	public final int getOpacity() {
		return this.native_getInteger(4);
	}

	public final void setScaleMode(int scaleMode) {
		this.native_setData(13, scaleMode);
	}

	public final int getScaleMode() {
		return this.native_getInteger(13);
	}

	public final void setAnimMode(int animMode) {
		this.native_setData(21, animMode);
	}

	public final int getAnimMode() {
		return this.native_getInteger(21);
	}

	public final Rect getInnerRect() {
		return unpackRect(this.native_getLong(14));
	}

	public final Rect getOuterRect() {
		return unpackRect(this.native_getLong(15));
	}

	public final Rect getCropRect() {
		return unpackRect(this.native_getLong(16));
	}

	public final Rect getPreviewRect() {
		return unpackRect(this.native_getLong(17));
	}

	final int getTransitionIn() {
		return this.native_getInteger(11);
	}

	final int getTransitionOut() {
		return this.native_getInteger(12);
	}

	// Width and height swap when the image is rotated by 90 or 270 degrees.
	@Override
	public final int getWidth() {
		int width;
		if (this.native_getInteger(20) % 180 == 0) {
			width = super.getWidth();
		} else {
			width = super.getHeight();
		}

		return width;
	}

	@Override
	public final int getHeight() {
		int height;
		if (this.native_getInteger(20) % 180 == 0) {
			height = super.getHeight();
		} else {
			height = super.getWidth();
		}

		return height;
	}

	/**
	 * A non-empty active rect wins. Otherwise the rotated size is used, so 1920x1080 turned by 90
	 * degrees gives 0.5625.
	 */
	public final float getAspectRatio() {
		Rect rect = this.getActiveRect();
		float ratio;
		if (rect.isEmpty()) {
			ratio = (float)this.getWidth() / (float)this.getHeight();
		} else {
			ratio = (float)rect.width() / (float)rect.height();
		}

		return ratio;
	}

	/**
	 * Here the crop rect; getAspectRatio and each fitMode choice depend on what this returns.
	 */
	protected Rect getActiveRect() {
		return this.getCropRect();
	}

	public void resetScaleMode() {
		this.native_setData(13, 3);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// The order must match readFromParcel.
		parcel.writeByteArray(this.native_getByteArray(0));
		parcel.writeInt(this.fitMode);
	}
}

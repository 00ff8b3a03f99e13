/*
 * Started for a result with a picture path. It decodes the picture within MAX_SIDE on each side
 * and shows it in a frame of the requested aspect ratio. The picture is scaled to cover the view
 * and can be dragged by touch. On confirm, the visible region is cut out, written to a temp file
 * with a jpg extension, and returned with its path and the caller's type. centerCrop, translate,
 * applyMatrix and onSure all share the scale and offset fields, and the decoded bitmap is recycled
 * in onDestroy.
 */
package com.pelvovik.demo.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

/**
 * 图片裁剪：按比例 asp 的取景框，拖动图片选取区域；确定后以 picture_path 返回裁好的图片
 */
public class EditPictureActivity extends BaseActivity {
    private static final String PARAM_PATH = "param_path";
    private static final String PARAM_ASP = "param_asp";
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_TYPE = "param_type";
    private static final String PARAM_CROP = "param_crop";
    /**
     * 读图的最长边
     */
    private static final int MAX_SIDE = 1920;

    private Bitmap mBitmap;
    private ImageView mIvPicture;
    private PreviewFrameLayout mFrame;
    private float mAsp;
    private int mType;
    private boolean mCrop;
    private final Matrix mMatrix = new Matrix();
    /**
     * 图片缩放与平移（取景框内的像素）
     */
    private float mScale = 1, mTransX = 0, mTransY = 0;
    /**
     * Last touch point. Each move translates by the difference from this point and then replaces
     * it, so a drag builds up step by step.
     */
    private float mLastX, mLastY;

    /**
     * @param asp   取景框宽高比（crop 为 false 时用图片本身的比例）
     * @param title 标题
     * @param type  调用方的用途，原样随结果返回（picture_type）
     * @param crop  是否按 asp 裁剪
     */
    public static void newInstance(Context context, String path, float asp, String title, int type, boolean crop, int requestCode) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra(PARAM_PATH, path);
        intent.putExtra(PARAM_ASP, asp);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_TYPE, type);
        intent.putExtra(PARAM_CROP, crop);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "EditPictureActivity";
        Intent intent = getIntent();
        String path = intent.getStringExtra(PARAM_PATH);
        mType = intent.getIntExtra(PARAM_TYPE, 0);
        // When the extras are missing, crop defaults to true and the ratio to 1, a square frame.
        mCrop = intent.getBooleanExtra(PARAM_CROP, true);
        mAsp = intent.getFloatExtra(PARAM_ASP, 1);
        mBitmap = TextUtils.isEmpty(path) ? null : BitmapUtils.getBitmap(this, path, MAX_SIDE, MAX_SIDE);
        // An unreadable picture finishes the activity before any view is set. That is why
        // onDestroy checks mIvPicture for null.
        if (mBitmap == null) {
            onToast(R.string.error_format);
            finish();
            return;
        }
        // Without cropping, or with a ratio of zero or less, the frame takes the picture's own
        // ratio. For example, 1600x1200 gives 1.333, so the whole picture fills the frame.
        if (!mCrop || mAsp <= 0) {
            mAsp = mBitmap.getWidth() * 1f / mBitmap.getHeight();
        }
        setContentView(R.layout.activity_edit_picture);
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(intent.getStringExtra(PARAM_TITLE));
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        $(R.id.btnSure).setOnClickListener(v -> onSure());
        mFrame = $(R.id.previewFrame);
        mFrame.setAspectRatio(mAsp);
        mIvPicture = $(R.id.ivPicture);
        mIvPicture.setScaleType(ImageView.ScaleType.MATRIX);
        mIvPicture.setImageBitmap(mBitmap);
        // The view's size is only known after layout. Re-centering happens only when the width or
        // height actually changes, so an ordinary relayout keeps the user's drag offset.
        mIvPicture.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                centerCrop();
            }
        });
        // Returning true keeps the MOVE events coming after DOWN.
        mIvPicture.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    translate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * 图片铺满取景框并居中
     */
    private void centerCrop() {
        int width = mIvPicture.getWidth();
        int height = mIvPicture.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The larger of the two ratios makes both sides cover the view. For a 1000x1000 view and a
        // 2000x1000 bitmap, the scale is max(0.5, 1.0) = 1.0, transX is (1000 - 2000) / 2 = -500,
        // and transY is 0.
        mScale = Math.max(width * 1f / mBitmap.getWidth(), height * 1f / mBitmap.getHeight());
        mTransX = (width - mBitmap.getWidth() * mScale) / 2f;
        mTransY = (height - mBitmap.getHeight() * mScale) / 2f;
        applyMatrix();
    }

    /**
     * 平移，图片不露出取景框
     */
    private void translate(float dx, float dy) {
        // minX and minY are zero or negative. Clamping the offset into [min, 0] keeps the picture
        // edges outside the view edges. In the example above, minX is -1000, so transX stays
        // between -1000 and 0.
        float minX = mIvPicture.getWidth() - mBitmap.getWidth() * mScale;
        float minY = mIvPicture.getHeight() - mBitmap.getHeight() * mScale;
        mTransX = Math.max(minX, Math.min(0, mTransX + dx));
        mTransY = Math.max(minY, Math.min(0, mTransY + dy));
        applyMatrix();
    }

    private void applyMatrix() {
        // Scale comes before translate, so the offsets are in view pixels rather than bitmap
        // pixels.
        mMatrix.reset();
        mMatrix.postScale(mScale, mScale);
        mMatrix.postTranslate(mTransX, mTransY);
        mIvPicture.setImageMatrix(mMatrix);
    }

    /**
     * 取景框内的部分存为 jpg 返回
     */
    private void onSure() {
        int width = mIvPicture.getWidth();
        int height = mIvPicture.getHeight();
        Bitmap result = mBitmap;
        if (width > 0 && height > 0 && mScale > 0) {
            // Maps the view's corner back to bitmap pixels. With scale 1.0 and transX -500, left
            // is 500. The crop width is the view width divided by the scale, here 1000, limited to
            // what is left of the bitmap to the right of left.
            int left = Math.max(0, Math.round(-mTransX / mScale));
            int top = Math.max(0, Math.round(-mTransY / mScale));
            int cropW = Math.min(mBitmap.getWidth() - left, Math.round(width / mScale));
            int cropH = Math.min(mBitmap.getHeight() - top, Math.round(height / mScale));
            // If the computed region is empty, the whole decoded bitmap is saved instead.
            if (cropW > 0 && cropH > 0) {
                result = Bitmap.createBitmap(mBitmap, left, top, cropW, cropH);
            }
        }
        String path = PathUtils.getTempFileNameForSdcard("picture", "jpg");
        // On failure the screen stays open and shows a toast, so the user can try again.
        if (BitmapUtils.saveBitmapToFile(result, path, false)) {
            Intent intent = new Intent();
            intent.putExtra("picture_path", path);
            intent.putExtra("picture_type", mType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onToast(R.string.error_format);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIvPicture != null) {
            // The view's image is cleared before recycling, so the view never draws a recycled
            // bitmap.
            mIvPicture.setImageBitmap(null);
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}

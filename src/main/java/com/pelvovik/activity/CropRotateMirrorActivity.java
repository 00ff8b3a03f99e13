/*
 * Edits the first media of a scene received through the intent. Rotation steps by 90° (disabled
 * when the angle is locked) and mirroring toggles each axis; both change mMediaObject directly. On
 * confirm, the crop frame's rect is written into the media's clip rect and the whole scene is
 * returned with RESULT_OK. The preview picture is made on a background thread: the media file is
 * decoded, or for a video a frame is taken from a temporary VirtualVideo, and the picture then
 * appears in the ImageView. showInfo rewrites the angle and mirror text after each change. Back
 * finishes without calling setResult.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.utils.BitmapUtils;
import com.rd.xpkuisdk.crop2.CropView;

/**
 * 裁剪、旋转与镜像: 编辑 scene 的第一个媒体, 结果为编辑后的 Scene (INTENT_EXTRA_SCENE);
 * 裁剪区 (媒体的像素) 在它的 clip rect 上
 */
public class CropRotateMirrorActivity extends BaseActivity {

    /**
     * Serves as the key for the incoming scene and for the returned one.
     */
    public static final String INTENT_EXTRA_SCENE = "intent_extra_scene";
    public static final String EXTRA_LOCK_ANGLE = "extra_lock_angle";

    /**
     * @param lockAngle 角度已锁定: 不能旋转
     */
    public static void onCropEdit(Context context, Scene scene, boolean lockAngle, int requestCode) {
        Intent intent = new Intent(context, CropRotateMirrorActivity.class);
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra(EXTRA_LOCK_ANGLE, lockAngle);
        // Only an Activity can receive the result. Any other context starts the screen in a new
        // task, and requestCode is then not used.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The scene that was received. onSure returns it after its first media has been edited.
     */
    private Scene mScene;
    private MediaObject mMediaObject;
    private TextView mTvInfo;
    private CropView mCropView;
    /**
     * 显示的图片的最长边
     */
    private static final int MAX_SIDE = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_rotate_mirror);
        mScene = getIntent().getParcelableExtra(INTENT_EXTRA_SCENE);
        // With no scene or no media, the screen closes at once without a result.
        if (mScene == null || mScene.getAllMedia().isEmpty()) {
            finish();
            return;
        }
        mMediaObject = mScene.getAllMedia().get(0);
        mTvInfo = $(R.id.tvInfo);
        // The picture, uncropped, under the crop frame; the frame opens on the current clip (all of it when none).
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Holds the decoded picture between the background step and onEnd, which sets it on
            // the UI thread.
            private Bitmap mPicture;

            @Override
            public void onBackground() {
                mPicture = getPicture();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                ((ImageView) $(R.id.ivPicture)).setImageBitmap(mPicture);
            }
        });
        mCropView = $(R.id.cropView);
        // The second rect is the full media in pixels and sets the outer limits of the crop frame.
        mCropView.setCropRect(mMediaObject.getClipRectF(), new RectF(0, 0, mMediaObject.getWidth(), mMediaObject.getHeight()));
        boolean lockAngle = getIntent().getBooleanExtra(EXTRA_LOCK_ANGLE, false);
        // A locked angle disables the rotate button, so the returned angle is the same as the one
        // received.
        $(R.id.btnRotate).setEnabled(!lockAngle);
        $(R.id.btnRotate).setOnClickListener(v -> {
            // The angle cycles 0→90→180→270→0; for example, 270 + 90 = 360, and 360 % 360 = 0.
            mMediaObject.setAngle((mMediaObject.getAngle() + 90) % 360);
            showInfo();
        });
        $(R.id.btnMirrorHorizontal).setOnClickListener(v -> flip(true));
        $(R.id.btnMirrorVertical).setOnClickListener(v -> flip(false));
        ((TextView) $(R.id.tvTitle)).setText(R.string.crop_rotate_title);
        // Back goes through onBackPressed, which finishes without calling setResult, so the
        // caller's scene is not replaced.
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> onSure());
        showInfo();
    }

    /**
     * Toggles one mirror axis and keeps the other.
     */
    private void flip(boolean horizontal) {
        FlipType type = mMediaObject.getFlipType();
        // Splits the four FlipType states into two independent flags; VERTICAL_HORIZONTAL sets
        // both.
        boolean h = type == FlipType.FLIP_TYPE_HORIZONTAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = type == FlipType.FLIP_TYPE_VERTICAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        if (horizontal) {
            h = !h;
        } else {
            v = !v;
        }
        FlipType result;
        // Rebuilds the state from the flags. For example, HORIZONTAL plus a vertical tap gives
        // h=true and v=true, which is VERTICAL_HORIZONTAL; a second horizontal tap would then
        // leave VERTICAL.
        if (h && v) {
            result = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (h) {
            result = FlipType.FLIP_TYPE_HORIZONTAL;
        } else if (v) {
            result = FlipType.FLIP_TYPE_VERTICAL;
        } else {
            result = FlipType.FLIP_TYPE_NONE;
        }
        mMediaObject.setFlipType(result);
        showInfo();
    }

    private void showInfo() {
        FlipType type = mMediaObject.getFlipType();
        int mirror;
        if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
            mirror = R.string.crop_rotate_mirror_horizontal;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
            mirror = R.string.crop_rotate_mirror_vertical;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            mirror = R.string.crop_rotate_mirror_both;
        } else {
            mirror = R.string.crop_rotate_mirror_none;
        }
        // The info line shows the current angle in degrees and the mirror label.
        mTvInfo.setText(getString(R.string.crop_rotate_info, mMediaObject.getAngle(), getString(mirror)));
    }

    /**
     * A picture is read from its file; a video's frame at its start comes from the engine.
     */
    private Bitmap getPicture() {
        // Decoded with both sides bounded by MAX_SIDE.
        Bitmap bitmap = BitmapUtils.getBitmap(this, mMediaObject.getMediaPath(), MAX_SIDE, MAX_SIDE);
        int width = mMediaObject.getWidth();
        int height = mMediaObject.getHeight();
        if (bitmap == null && width > 0 && height > 0) {
            // The scale only shrinks. For example, 1920×1080 gives 720/1920 = 0.375 and a 720×405
            // bitmap, while 640×480 gives min(1, 1.125) = 1 and stays 640×480.
            float scale = Math.min(1f, MAX_SIDE / (float) Math.max(width, height));
            // Each side is at least 1 px; for example, 4000×2 scales the height to 0.36, which
            // truncates to 0 and is raised to 1.
            bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), Bitmap.Config.ARGB_8888);
            VirtualVideo video = new VirtualVideo();
            // The clip rect is replaced on a copy, so the snapshot shows the frame without the
            // crop while mMediaObject keeps its crop for the CropView.
            video.addScene(VirtualVideo.createScene().addMedia(mMediaObject.copy().setClipRect(new Rect())));
            // A failed snapshot gives null, and the ImageView is given no picture.
            if (!video.getSnapshot(this, mMediaObject.getTrimStart(), bitmap)) {
                bitmap = null;
            }
            // The temporary engine is released whether or not the snapshot succeeded.
            video.release();
        }
        return bitmap;
    }

    private void onSure() {
        // Only the crop is taken from the view here; rotation and mirroring were applied to the
        // media as they were made.
        mMediaObject.setClipRectF(mCropView.getCropRect());
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_SCENE, mScene);
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Lets the user type text and renders it as white, centred lines on a black 720x1280 PNG saved to
 * a temporary file. editTextPic opens the screen, and onCreate wires the back and confirm buttons.
 * onSure checks the input, calls drawText and saves the bitmap. It then returns the text, the file
 * path and the caller's parcelable as a RESULT_OK result.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;

/**
 * 文字图片: 输入文字, 生成一张文字图片
 * <p>
 * 结果: EXTRA_EXT_PIC_INFO 传入的图片信息, EXTRA_TEXT 文字, EXTRA_PATH 生成的图片
 */
public class ExtPhotoActivity extends BaseActivity {

    public static final String EXTRA_EXT_PIC_INFO = "extra_ext_pic_info";
    public static final String EXTRA_TEXT = "extra_ext_pic_text";
    public static final String EXTRA_PATH = "extra_ext_pic_path";

    /**
     * 图片的大小 (竖屏)
     */
    private static final int PIC_WIDTH = 720;
    private static final int PIC_HEIGHT = 1280;

    public static void editTextPic(Context context, Parcelable extPic, int requestCode) {
        Intent intent = new Intent(context, ExtPhotoActivity.class);
        intent.putExtra(EXTRA_EXT_PIC_INFO, extPic);
        // Only an Activity can receive a result. From any other context the screen starts in a new
        // task, requestCode is unused and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private EditText mEtText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_photo);
        mEtText = $(R.id.etText);
        ((TextView) $(R.id.tvTitle)).setText(R.string.ext_photo_title);
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> onSure());
    }

    private void onSure() {
        String text = mEtText.getText().toString().trim();
        // The text is trimmed first, so input of only whitespace counts as empty and no file is
        // written.
        if (TextUtils.isEmpty(text)) {
            onToast(R.string.ext_photo_empty);
            return;
        }
        String path = PathUtils.getTempFileNameForSdcard("ext_pic", "png");
        if (!BitmapUtils.saveBitmapToFile(drawText(text), path, true)) {
            onToast(R.string.ext_photo_fail);
            return;
        }
        Intent intent = new Intent();
        // The cast picks the Parcelable overload of putExtra, so the caller gets back what it
        // passed in.
        intent.putExtra(EXTRA_EXT_PIC_INFO, (Parcelable) getIntent().getParcelableExtra(EXTRA_EXT_PIC_INFO));
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * White text, one line per input line, centred on black.
     */
    private Bitmap drawText(String text) {
        Bitmap bitmap = Bitmap.createBitmap(PIC_WIDTH, PIC_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 720 / 12 gives a 60 px text size.
        paint.setTextSize(PIC_WIDTH / 12f);
        // Lines are not wrapped, so one wider than 720 px is clipped at both edges.
        String[] lines = text.split("\n");
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // This centres the whole block vertically. With 3 lines of height h, the top is 640 -
        // 1.5h. Subtracting the negative ascent moves down to the first baseline.
        float y = PIC_HEIGHT / 2f - lineHeight * lines.length / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, PIC_WIDTH / 2f, y, paint);
            y += lineHeight;
        }
        return bitmap;
    }
}

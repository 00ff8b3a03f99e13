/*
 * Hosts a text-board editor: the user types up to six lines into editPic, then picks a font, text
 * color, background color and alignment, and on save the board is rendered to a PNG and returned
 * to the caller. Listeners on the radio groups, color pickers, font grid and a font-download
 * broadcast all write into editPic and into the selectedPosition and picker-index fields.
 * saveAndFinish and onRetainCustomNonConfigurationInstance pack these into an ExtPicInfo. An
 * ExtPicInfo in the launch intent is read in onCreate and applied to the views after a delay,
 * which brings back an earlier board or the state kept across a configuration change.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.ianalysis.Analytics;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.DisplayUtil;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpkuisdk.manager.FontManager;
import com.rd.xpkuisdk.model.ExtPicInfo;
import com.rd.xpkuisdk.ui.ColorPicker;
import com.rd.xpkuisdk.ui.ExtColorPicker;
import com.rd.xpkuisdk.ui.ExtEditPic;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.MediaPathBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExtPhotoActivity extends BaseActivity {
    /**
     * Filled in the delayed layout pass with the picker container's visible bounds; its height
     * becomes the height of both color pickers.
     */
    Rect visibleRect = null;
    /**
     * Set once in onCreate from the current configuration; it decides whether the title-bar
     * buttons are wired, which display dimension sizes the pickers, and how the preview frames get
     * their aspect ratios.
     */
    boolean isLandscape;
    DisplayMetrics displayMetrics;
    /**
     * 对齐
     */
    private final int alignLeft = 0, alignCenter = 1, alignRight = 2;
    ExtEditPic editPic;
    /**
     * 文字颜色
     */
    ExtColorPicker textColorPicker;
    /**
     * 背景颜色
     */
    ExtColorPicker backgroundColorPicker;
    /**
     * 字体grid
     */
    private GridView fontGrid;
    /**
     * RadioButton group
     */
    private RadioGroup modeGroup, alignGroup;
    /**
     * Grid position of the current font, updated by grid selection, by the download broadcast and
     * by restore, and saved into ExtPicInfo as fontPosition so the grid can be re-checked later.
     */
    private int selectedPosition;
    /**
     * The picker index is kept next to the color because ExtPicInfo stores both, and restore
     * re-checks each picker by index.
     */
    private int backgroundPickerIndex;
    private int textColorPickerIndex;
    /**
     * ColorPicker初始值
     */
    private int defaultPickerValue = 23;
    /**
     * Null when the activity was started without extra_ext_pic_info; saving then builds a fresh
     * ExtPicInfo instead of updating this one.
     */
    private ExtPicInfo picInfo;

    /**
     * Handles the "TTF_downLoaded" broadcast, which carries the font file in "ttf" and its grid
     * slot in "position" (default 0). If the typeface cannot be built from the file, the board
     * falls back to a null typeface and an empty ttf, so a bad file never stays recorded as the
     * font.
     */
    private BroadcastReceiver fontDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String path = intent.getStringExtra("ttf");
            selectedPosition = intent.getIntExtra("position", 0);
            try {
                editPic.setTtf(path);
                if (!TextUtils.isEmpty(path)) {
                    editPic.setTypeface(Typeface.createFromFile(path));
                }
            } catch (Exception e) {
                editPic.setTypeface(null);
                editPic.setTtf("");
            }
        }
    };
    private IntentFilter filter;
    /**
     * Shows exactly one of the three panels (font grid, text color, background color) and hides
     * the other two; the keyboard is closed first so the panel is not covered.
     */
    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editPic.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (checkedId == R.id.rbFont) {
                fontGrid.setVisibility(View.VISIBLE);
                textColorPicker.setVisibility(View.GONE);
                backgroundColorPicker.setVisibility(View.GONE);
            } else if (checkedId == R.id.rbTextColor) {
                textColorPicker.setVisibility(View.VISIBLE);
                backgroundColorPicker.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
            } else if (checkedId == R.id.rbBackgroundColor) {
                backgroundColorPicker.setVisibility(View.VISIBLE);
                textColorPicker.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Stored align values follow this pairing: the left button stores 1 (alignCenter), the center
     * button stores 0 (alignLeft) and the right button stores 2. The restore code in onCreate maps
     * those values back to the same buttons, so a save and reload returns to the button that was
     * checked.
     */
    private RadioGroup.OnCheckedChangeListener alignChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editPic.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (checkedId == R.id.rbAlignLeft) {
                editPic.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                editPic.setAlign(alignCenter);
            } else if (checkedId == R.id.rbAlignCenter) {
                editPic.setGravity(Gravity.CENTER);
                editPic.setAlign(alignLeft);

            } else if (checkedId == R.id.rbAlignRight) {
                editPic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editPic.setAlign(alignRight);
            }
        }
    };
    /**
     * Applies the picked color at once and remembers its index for saving.
     */
    private ColorPicker.ColorChangeListener textColorListener = new ColorPicker.ColorChangeListener() {
        @Override
        public void onColorChanged(final int color, final int index) {
            editPic.setTextColor(color);
            textColorPickerIndex = index;
        }
    };
    private ColorPicker.ColorChangeListener backgroundColorListener = new ColorPicker.ColorChangeListener() {
        @Override
        public void onColorChanged(final int color, final int index) {
            editPic.setBgColor(color);
            backgroundPickerIndex = index;
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onBackPressed();
        }
    };
    private FontGridHelper fontGridHelper;
    /**
     * The grid reports either a font file path or the literal "默认字体"; that literal selects the
     * default typeface and records an empty ttf, so saved state then holds no font path.
     */
    private FontGridHelper.OnFontSelectListener fontSelectListener = new FontGridHelper.OnFontSelectListener() {
        @Override
        public void onFontSelected(final String path, final int position) {
            selectedPosition = position;
            if (path.equals("默认字体")) {
                editPic.setTtf("");
                editPic.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                editPic.setTtf(path);
                editPic.setTypeface(Typeface.createFromFile(path));
            }

        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Example: "ab\ncde" splits into ["ab", "cde"]; only "ab" goes to setTextLines,
            // because the last line is never added, while longStr becomes "cde". Every edit
            // therefore resizes the whole board to the longest line.
            String str = editPic.getText().toString().trim();
            String[] lines = str.split("\n");
            String longStr = "";
            ArrayList<String> strList = new ArrayList<String>();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (i < lines.length - 1) {
                    strList.add(line);
                }
                if (longStr.length() < line.length()) {
                    longStr = line;
                }
            }
            editPic.setTextLines(strList);
            // The height budget is one sixth of the view, matching the six-line cap set by the key
            // listener in onCreate, so that six lines at the chosen size still fit.
            int textSize = getFitTextSize(longStr, new Paint(), editPic.getWidth(),
                    editPic.getHeight() / 6);
            editPic.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    };

    /**
     * Steps the text size down from 100 by 2 until the text fits the given width and
     * one line fits the given height.
     */
    private static int getFitTextSize(String text, Paint paint, int maxWidth, int maxHeight) {
        // Starts at 100 and tries 98, 96 and so on, returning the first size at which the text
        // width is at most maxWidth and a single line's height is at most maxHeight.
        int textSize = 100;
        paint.setAntiAlias(true);
        paint.setTextSize(100.0F);
        while (true) {
            paint.setTextSize(textSize);
            if (paint.measureText(text) > maxWidth) {
                textSize -= 2;
                continue;
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Line height is leading plus ascent plus descent; absolute values are taken because
            // FontMetrics reports ascent as negative above the baseline.
            float top = Math.abs(fontMetrics.leading) + Math.abs(fontMetrics.ascent);
            if (!(Math.abs(fontMetrics.descent) + top > maxHeight)) {
                return textSize;
            }
            textSize -= 2;
        }
    }

    /**
     * Renders editPic through its drawing cache to a PNG at outputPath and returns {width, height}
     * of that image, or null if the image could not be written. The bitmap is recycled here, so
     * only the sizes leave this method.
     */
    private int[] exportBitmap(String outputPath) {
        int[] wh = new int[2];
        // Enabling the drawing cache makes getDrawingCache return a bitmap of the view as it is
        // currently drawn, including background color and text.
        editPic.setDrawingCacheEnabled(true);
        Bitmap bitmap = editPic.getDrawingCache();
        File file = new File(outputPath);
        if (file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The size is read before compression and recycling because the bitmap cannot be used
        // after recycle.
        wh[0] = bitmap.getWidth();
        wh[1] = bitmap.getHeight();
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; a false result from
            // compress makes the method return null.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        }
        // The cache is turned off again only after the bitmap has been written.
        editPic.setDrawingCacheEnabled(false);
        bitmap.recycle();
        return saved ? wh : null;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveAndFinish();
        }
    };

    private void saveAndFinish() {
        // The cursor is hidden so it is not captured in the rendered image, and shown again if
        // export fails so that editing can go on.
        editPic.setCursorVisible(false);
        String outExport = MediaPathBuilder.getTempPath("Temp_bmp_", "png");
        int[] wh = exportBitmap(outExport);
        if (wh == null) {
            editPic.setCursorVisible(true);
            return;
        }
        // The exported PNG path and its measured pixel size describe the media item returned to
        // the caller.
        ImageObject obj = new ImageObject(outExport, 3000, wh[0], wh[1]);
        Intent intent = new Intent();
        // A picInfo passed in by the caller is updated in place; otherwise a new one is built.
        // onRetainCustomNonConfigurationInstance repeats this same block, so a new field must be added to both.
        if (picInfo != null) {
            picInfo.setText(editPic.getText().toString());
            picInfo.setTextColor(editPic.getTextColorValue());
            picInfo.setBgColor(editPic.getBgColor());
            picInfo.setTtf(editPic.getTtf());
            picInfo.setAlign(editPic.getAlign());
            picInfo.setFontPosition(selectedPosition);
            picInfo.setBgColorIndex(backgroundPickerIndex);
            picInfo.setTextColorIndex(textColorPickerIndex);
        } else {
            picInfo = new ExtPicInfo(
                    editPic.getTextColorValue(),
                    editPic.getBgColor(),
                    editPic.getText().toString(),
                    editPic.getTtf(),
                    editPic.getAlign(),
                    selectedPosition,
                    backgroundPickerIndex,
                    textColorPickerIndex
            );
        }

        ArrayList<ImageObject> extMediaList = new ArrayList<ImageObject>();
        extMediaList.add(obj);
        // The same ImageObject is sent both as a one-element list and as a single extra, along
        // with a flag of 1 and the board's full settings, so the caller can reopen it for editing.
        intent.putParcelableArrayListExtra("extra_media_list", extMediaList);
        intent.putExtra("extra_media_objects", obj);
        Analytics.onEvent(this, "onEditPic", "编辑图片");
        intent.putExtra("extra_media_objects_ext_isextpic", 1);
        // 传递ExtPicInfo
        intent.putExtra("extra_ext_pic_info", picInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageName is shown as the title in portrait only.
        pageName = "文字板";
        visibleRect = new Rect();
        setContentView(R.layout.rd_activity_ext_photo);
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        // Initialized here and released in onDestroy.
        FontManager.getInstance().init(this);
        // Present when reopening an earlier board, or after a configuration change through
        // onRetainCustomNonConfigurationInstance.
        picInfo = getIntent().getParcelableExtra("extra_ext_pic_info");
        backgroundColorPicker = (ExtColorPicker) findViewById(R.id.backgroundColorPicker);
        backgroundColorPicker.setOnColorChangeListener(backgroundColorListener);
        // The background picker starts at defaultPickerValue; the text picker is not preset here,
        // so its saved index stays 0 unless a restore or a pick changes it.
        backgroundColorPicker.setCheckedIndex(defaultPickerValue);
        backgroundPickerIndex = defaultPickerValue;
        textColorPicker = (ExtColorPicker) findViewById(R.id.textColorPicker);
        textColorPicker.setOnColorChangeListener(textColorListener);
        // In landscape the pickers only get the landscape flag; in portrait the title-bar back and
        // save buttons are wired to the same actions that clickView handles.
        if (isLandscape) {
            backgroundColorPicker.setLandscape(isLandscape);
            textColorPicker.setLandscape(isLandscape);
        } else {
            // 返回按钮
            ExtButton btn = (ExtButton) findViewById(R.id.btnLeft);
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backIcon, 0, 0, 0);
            btn.setOnClickListener(backClickListener);
            // 保存按钮
            final ExtButton save = (ExtButton) findViewById(R.id.btnRight);
            save.setText("");
            save.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.saveIcon, 0);
            save.setVisibility(View.VISIBLE);
            save.setOnClickListener(saveClickListener);
            TextView tv = (TextView) findViewById(R.id.tvTitle);
            tv.setText(pageName);
        }
        fontGrid = (GridView) findViewById(R.id.gridFonts);
        modeGroup = (RadioGroup) findViewById(R.id.rgMode);
        modeGroup.setOnCheckedChangeListener(modeChangeListener);
        alignGroup = (RadioGroup) findViewById(R.id.rgAlign);
        alignGroup.setOnCheckedChangeListener(alignChangeListener);
        editPic = (ExtEditPic) findViewById(R.id.editPic);
        // 新文字板从居中起：其对齐值0按 alignChangeListener 的配对即居中
        alignGroup.check(R.id.rbAlignCenter);
        // The watcher is added after the initial alignment is set.
        editPic.addTextChangedListener(textWatcher);
        // 最多6行：达到6行后拦截回车
        editPic.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Returning true consumes Enter once six lines are reached; any other key, or
                    // Enter below six lines, is passed on by returning false.
                    if (editPic.getLineCount() >= 6) {
                        return true;
                    }
                }
                return false;
            }
        });

        fontGridHelper = new FontGridHelper(fontGrid, fontSelectListener);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Landscape example at density 3 on a 1920x1080 screen: height is 1080*6/11 = 589 (integer
        // division), width is 1920-390 = 1530, and the ratio is about 2.60.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight() * 6 / 11;
        float aspectRatio = (float) (width - DisplayUtil.dpToPx(130.0F)) / (float) height;
        PreviewFrameLayout cptureLayout = (PreviewFrameLayout) findViewById(R.id.captureFrame);
        PreviewFrameLayout iCustomerView = (PreviewFrameLayout) findViewById(R.id.customerFrame);
        if (isLandscape) {
            cptureLayout.setAspectRatio(aspectRatio);
            iCustomerView.setAspectRatio(EditPreviewActivity.aspectRatio);
        } else {
            iCustomerView.setAspectRatio(EditPreviewActivity.aspectRatio);
            // In portrait the capture frame uses the preview ratio only when it is wider than
            // tall, and otherwise uses AppConfig.previewAspectRatio.
            if (EditPreviewActivity.aspectRatio > 1) {
                cptureLayout.setAspectRatio(EditPreviewActivity.aspectRatio);
            } else {
                cptureLayout.setAspectRatio(AppConfig.previewAspectRatio);
            }
        }

        // Restore runs 100 ms later, after layout. setText fires the text watcher, which resizes
        // the text. alignGroup.check fires alignChangeListener, which sets gravity and stores the
        // align value again.
        editPic.postDelayed(new Runnable() {
            public void run() {
                if (picInfo != null) {
                    editPic.setText(picInfo.getText());
                    editPic.setBgColor(picInfo.getBgColor());
                    String typefacePath = picInfo.getTtf();
                    try {
                        editPic.setTtf(typefacePath);
                        if (!TextUtils.isEmpty(typefacePath)) {
                            editPic.setTypeface(Typeface
                                    .createFromFile(typefacePath));
                        }
                    } catch (Exception e) {
                        editPic.setTypeface(null);
                        editPic.setTtf("");
                    }
                    editPic.setTextColor(picInfo.getTextColor());
                    editPic.setAlign(picInfo.getAlign());
                    int align = picInfo.getAlign();
                    if (align == alignCenter) {
                        alignGroup.check(R.id.rbAlignLeft);
                    } else if (align == alignRight) {
                        alignGroup.check(R.id.rbAlignRight);
                    } else if (align == alignLeft) {
                        alignGroup.check(R.id.rbAlignCenter);
                    }
                    selectedPosition = picInfo.getFontPosition();
                    backgroundPickerIndex = picInfo.getBgColorIndex();
                    textColorPickerIndex = picInfo.getTextColorIndex();
                    fontGridHelper.adapter.setChecked(selectedPosition);
                    textColorPicker.setCheckedIndex(textColorPickerIndex);
                    backgroundColorPicker.setCheckedIndex(backgroundPickerIndex);
                    // The cursor is moved to the end of the text in a further delayed step, after
                    // the restored text has been set.
                    editPic.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(picInfo.getText())) {
                                editPic.setSelection(picInfo.getText()
                                        .length());
                            }
                        }
                    }, 100);

                }

            }
        }, 100);

        displayMetrics = DisplayUtil.getDisplayMetrics();
        // Registered here and unregistered first thing in onDestroy.
        filter = new IntentFilter("TTF_downLoaded");
        registerReceiver(fontDownloadReceiver, filter);
        // After 200 ms the container has a measured visible height. Both pickers get that height
        // and a width of the display's heightPixels in landscape or widthPixels in portrait.
        // Another 200 ms later the keyboard is toggled and editPic takes focus.
        editPic.postDelayed(new Runnable() {

            @Override
            public void run() {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getWidth();
                View v = findViewById(R.id.pickerContainer);
                v.getLocalVisibleRect(visibleRect);
                int[] loc = new int[2];
                v.getLocationInWindow(loc);
                FrameLayout.LayoutParams params;
                if (isLandscape) {
                    params = new FrameLayout.LayoutParams(displayMetrics.heightPixels,
                            visibleRect.height());
                } else {
                    params = new FrameLayout.LayoutParams(displayMetrics.widthPixels,
                            visibleRect.height());
                }
                textColorPicker.setLayoutParams(params);
                backgroundColorPicker.setLayoutParams(params);
                editPic.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        editPic.requestFocus();
                        editPic.setFocusable(true);
                        editPic.setFocusableInTouchMode(true);
                    }
                }, 200);
            }
        }, 200);
    }

    @Override
    public void clickView(View view) {
        // Routes the btnSave and btnBack views to the same save and back paths that the title-bar
        // buttons use.
        int id = view.getId();
        if (id == R.id.btnSave) {// save
            saveAndFinish();
        } else if (id == R.id.btnBack) {// back
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and the font grid helper is recycled before super.onDestroy, and
        // FontManager is released last, pairing with its init in onCreate.
        unregisterReceiver(fontDownloadReceiver);
        fontGridHelper.recycle();
        super.onDestroy();
        FontManager.getInstance().release();
    }

    /**
     * Copies the current board state into picInfo and writes it into this activity's own intent,
     * so the recreated activity finds it through getIntent in onCreate and restores it. No custom
     * object is retained; super's value is returned.
     */
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        if (picInfo != null) {
            picInfo.setText(editPic.getText().toString());
            picInfo.setTextColor(editPic.getTextColorValue());
            picInfo.setBgColor(editPic.getBgColor());
            picInfo.setTtf(editPic.getTtf());
            picInfo.setAlign(editPic.getAlign());
            picInfo.setFontPosition(selectedPosition);
            picInfo.setBgColorIndex(backgroundPickerIndex);
            picInfo.setTextColorIndex(textColorPickerIndex);
        } else {
            picInfo = new ExtPicInfo(
                    editPic.getTextColorValue(),
                    editPic.getBgColor(),
                    editPic.getText().toString(),
                    editPic.getTtf(),
                    editPic.getAlign(),
                    selectedPosition,
                    backgroundPickerIndex,
                    textColorPickerIndex
            );
        }
        getIntent().putExtra("extra_ext_pic_info", picInfo);
        return super.onRetainCustomNonConfigurationInstance();
    }
}

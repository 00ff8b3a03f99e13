/*
 * Screen for choosing a video cover. It loads the draft's scenes by id, hosts a CoverRootFragment
 * for the choice and returns the chosen MediaCoverInfo to the caller. Callers start it through
 * newInstance, which packs the cover, the aspect ratio and the draft id into the intent and waits
 * for a result. Adding a photo goes through the media picker and then the picture editor, which
 * crops to the same aspect ratio; the cropped path is handed back to the fragment. Save, reset and
 * back are forwarded to the fragment.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体封面
 */
public class CoverActivity extends BaseActivity {
    private TextView tvSave;
    private TextView tvReset;
    private View tvClose;

    private final List<Scene> mScenes = new ArrayList<>();
    private float mAsp = 1.0F;


    private CoverRootFragment coverRootFragment;

    /**
     * The context is cast to Activity to start this screen for a result, so it must be one. The
     * fade animations replace the default transition.
     */
    public static void newInstance(Context context, int shortId, float asp, MediaCoverInfo mediaCoverInfo, int REQUEST_CODE) {
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtra("extra_cover", mediaCoverInfo);
        intent.putExtra(ASP, asp);
        intent.putExtra("intent_extra_short_id", shortId);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
        ((Activity)context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private static final String ASP = "asp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
         tvSave = $(R.id.btnExport);
        tvSave.setVisibility(View.VISIBLE);
        TextView title = $(R.id.tvTitle);
        title.setText(getString(R.string.cover));
        title.setVisibility(View.VISIBLE);

        tvClose = $(R.id.btnClose);
        tvClose.setOnClickListener((v) -> onBackPressed());
        tvSave.setText(getString(R.string.save));
        tvSave.setOnClickListener((v) -> {
            coverRootFragment.onSure();
        });


        tvReset = $(R.id.btn_export_template);
        tvReset.setVisibility(View.VISIBLE);
        tvReset.setText(R.string.reset);
        tvReset.setOnClickListener((v) -> reset());

        Intent mIntent = getIntent();
        // -1 marks a missing id. The screen closes without a result when the id is missing, the
        // draft is not found, or the draft has no scenes.
        int shortId = mIntent.getIntExtra("intent_extra_short_id", -1);
        if (shortId == -1) {
            finish();
            return;
        }
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().queryOne(shortId);
        if (shortVideoInfoImp == null) {
            finish();
            return;
        }
        mScenes.addAll(shortVideoInfoImp.getSceneList());
        if (mScenes.size() <= 0) {
            finish();
            return;
        }
        MediaCoverInfo mediaCoverInfo = mIntent.getParcelableExtra("extra_cover");
        // A missing or non-positive ratio falls back to 1.0; for example, 0 or -1.5 both give a
        // square cover.
        float asp = mIntent.getFloatExtra(ASP, 1.0F);
        if (asp <= 0) {
            asp = 1.0F;
        }
        mAsp = asp;

        coverRootFragment = CoverRootFragment.newInstance();

        coverRootFragment.initData(mScenes, mediaCoverInfo, asp, shortVideoInfoImp);
        coverRootFragment.setCoverCallback(new CoverCallback() {
            @Override
            public void onSure(MediaCoverInfo mediaCoverInfo) {
                // A null cover finishes without setting a result, so the caller receives
                // RESULT_CANCELED.
                if (mediaCoverInfo != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_cover", mediaCoverInfo);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }

            @Override
            public void onAddPhoto() {
                // Opens the picker for images; its result comes back under CODE_FOR_COVER.
                startActivityForResult(SelectMediaActivity.createIntent(CoverActivity.this,
                        SelectMediaActivity.TYPE_IMAGE, 1, 0, false), EditStaticCode.CODE_FOR_COVER);
            }

            @Override
            public void onEditPhoto(String originalPath) {
                if (originalPath != null) {
                    editPhoto(originalPath);
                }
            }
        });

        changeFragment(R.id.fragment, coverRootFragment);
    }




    /**
     * The picture is framed to the cover's proportion; the result comes back as the cover photo.
     */
    private void editPhoto(String path) {
        EditPictureActivity.newInstance(this, path, mAsp, getString(R.string.cover), 1, true,
                EditStaticCode.CODE_FOR_COVER_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, missing data or a missing fragment are ignored. The fragment can be
        // missing when onCreate finished early.
        if (resultCode != RESULT_OK || data == null || coverRootFragment == null) {
            return;
        }
        if (requestCode == EditStaticCode.CODE_FOR_COVER) {
            ArrayList<String> list = data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
            if (list != null && list.size() > 0) {
                // Only the first picked path is used, and it goes to the crop step rather than
                // straight to the fragment.
                editPhoto(list.get(0));
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_COVER_CROP) {
            coverRootFragment.setCropPhoto(data.getStringExtra("picture_path"));
        }
    }

    private void reset() {
        coverRootFragment.reset();
    }

    @Override
    public void onBackPressed() {
        // A nonzero return means the fragment handled the back press. Only 0, or a missing
        // fragment, lets the activity close.
        if (coverRootFragment != null && coverRootFragment.onBackPressed() != 0) {
            return;
        }
        super.onBackPressed();
    }

}

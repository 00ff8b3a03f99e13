package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionItem;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.AnimHelper;
import com.pelvovik.demo.beats.listener.OnAnimListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.ve.demo.DemoApplication;
import com.ve.demo.content.LocalContent;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The editor's material panels on the content server's stand-in, which the demo's setting points them at: each
 * shows the server's sorts and items, and a picked item is downloaded and applied to the video.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMaterialsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @ClassRule
    public static final ExternalResource SERVER = LocalContent.server();

    private EditActivity start() throws Exception {
        return start(1);
    }

    private EditActivity start(int pictures) throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        File file = mFolder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            paths.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_LIST, paths);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(EditActivity activity, int... ids) {
        for (int id : ids) {
            assertTrue(activity.findViewById(id).performClick());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The shown views of the panel whose text is text.
     */
    private static List<View> find(View view, String text, List<View> found) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    private static View item(EditActivity activity, String name) throws Exception {
        View panel = activity.findViewById(R.id.ll_menu_fragment);
        LocalContent.waitFor(() -> !find(panel, name, new ArrayList<>()).isEmpty());
        return (View) find(panel, name, new ArrayList<>()).get(0).getParent();
    }

    /**
     * Taps the panel's view of that id.
     */
    private static void panelTap(EditActivity activity, int id) {
        List<View> found = new ArrayList<>();
        shown(activity.findViewById(R.id.ll_menu_fragment), id, found);
        assertTrue(found.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shown(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The item named name is shown without its "Download" mark.
     */
    private static boolean downloaded(EditActivity activity, String name) {
        List<View> found = find(activity.findViewById(R.id.ll_menu_fragment), name, new ArrayList<>());
        return !found.isEmpty() && !((View) found.get(0).getParent()).findViewById(R.id.tvState).isShown();
    }

    /**
     * The RecyclerView of that id (in the panel), once it shows n items.
     */
    private static RecyclerView list(EditActivity activity, int id, int n) throws Exception {
        LocalContent.waitFor(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getChildCount() == n);
        return activity.findViewById(id);
    }

    /**
     * The transition panel, and the transition of that name picked for the first scene (downloaded, then set).
     */
    private static void transition(EditActivity activity, String name) throws Exception {
        tap(activity, R.id.btn_main_media, R.id.btn_transition);
        item(activity, name).performClick();
        LocalContent.waitFor(() -> activity.getSceneList().get(0).getTransition() != null
                && activity.getSceneList().get(0).getTransition().getType() == com.alvaza.models.TransitionType.TRANSITION_CUSTOM_FILTER_ID);
    }

    @Test
    public void aStickerPickedIsDownloadedAndAddedToTheVideo() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_sticker, R.id.btn_sticker_add);
        item(activity, "Beating heart").performClick();
        // once downloaded, its pictures take turns on the video
        LocalContent.waitFor(() -> activity.getParamHandler().getStickerInfo().size() == 1
                && activity.getParamHandler().getStickerInfo().get(0).getList().size() > 1);
    }

    /**
     * A sticker on the video takes an animation from its animation panel.
     */
    @Test
    public void aStickerAnimationPickedIsDownloadedAndSet() throws Exception {
        stickerFlashingIn();
    }

    /**
     * The editor with a sticker whose animation Flash in is downloaded and set.
     */
    private EditActivity stickerFlashingIn() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_sticker, R.id.btn_sticker_add);
        item(activity, "Beating heart").performClick();
        LocalContent.waitFor(() -> activity.getParamHandler().getStickerInfo().size() == 1
                && !activity.getParamHandler().getStickerInfo().get(0).getList().isEmpty());
        panelTap(activity, R.id.btnSure);
        tap(activity, R.id.btn_sticker_anim);
        item(activity, "Flash in").performClick();
        LocalContent.waitFor(() -> activity.getParamHandler().getStickerInfo().get(0).getInAnimInfo() != null);
        return activity;
    }

    /**
     * A theme (a template) is downloaded, read and applied: its proportion becomes the video's.
     */
    @Test
    public void aThemePickedIsDownloadedAndApplied() throws Exception {
        EditActivity activity = start();
        assertEquals(2f, activity.getPreviewAsp(), 0.01f);
        tap(activity, R.id.btn_main_theme);
        item(activity, "Party").performClick();
        LocalContent.waitFor(() -> activity.getParamHandler().getThemeInfo() != null);
        assertEquals(1f, activity.getPreviewAsp(), 0.01f);
    }

    /**
     * The effect is downloaded, registered and previewed: its range (1 s, from its config) plays and comes back to
     * the pick; the panel's sure adds it there with its registered id, and its Adjust (so titled) lists its time and strength
     * (each added effect its own, from its package's values). The freeze sort has its own panel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEffectPickedIsDownloadedRegisteredAndAdded() throws Exception {
        EditActivity activity = start(2);
        activity.onSeekTo(3400, false);
        tap(activity, R.id.btn_main_effect, R.id.btn_effects);
        item(activity, "Flash").performClick();
        assertTrue(find(activity.findViewById(R.id.ll_menu_fragment), "定格", new ArrayList<>()).isEmpty());
        LocalContent.waitFor(() -> downloaded(activity, "Flash"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3400, activity.getCurrentPosition());
        // Tint, picked by its download's end, is not taken for a second tap on Flash (which opened Flash's Adjust)
        item(activity, "Tint").performClick();
        LocalContent.waitFor(() -> downloaded(activity, "Tint"));
        // tapped again while its preview plays, Tint keeps the pick's place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        item(activity, "Tint").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3400, activity.getCurrentPosition());
        assertFalse(activity.findViewById(R.id.ll_menu_fragment).findViewById(R.id.fragment).isShown());
        item(activity, "Flash").performClick();
        panelTap(activity, R.id.btnSure);
        assertEquals(1, activity.getParamHandler().getEffectAndFilter().size());
        assertEquals(3.4f, activity.getParamHandler().getEffectAndFilter().get(0).getStartTime(), 0.01f);
        assertEquals(4.4f, activity.getParamHandler().getEffectAndFilter().get(0).getEndTime(), 0.01f);
        // it carries its package's registered id
        EffectInfo flash = activity.getParamHandler().getEffectAndFilter().get(0);
        assertEquals(EffectManager.getInstance().getRegistered(((EffectsTag) flash.getTag()).getUrl()), flash.getFilterId());
        tap(activity, R.id.btn_effect_adjust);
        list(activity, R.id.rvData, 2);
        assertEquals(activity.getString(R.string.prompt_adjust),
                ((TextView) ((View) activity.findViewById(R.id.rvData).getParent()).findViewById(R.id.tvTitle)).getText().toString());
        panelTap(activity, R.id.btnSure);
        // opened again, its Adjust shows from its top (Reset and OK whole); the strength moved there is its own
        tap(activity, R.id.btn_effect_adjust);
        SeekBar strength = list(activity, R.id.rvData, 2).getChildAt(1).findViewById(R.id.seekBar);
        assertEquals(0, ((View) activity.findViewById(R.id.ll_menu_fragment).getParent()).getScrollY());
        long now = SystemClock.uptimeMillis();
        float x = strength.getPaddingLeft() + 0.16f * (strength.getWidth() - strength.getPaddingLeft() - strength.getPaddingRight());
        strength.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strength.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        panelTap(activity, R.id.btnSure);
        // a second Flash starts from its package's 0.8
        tap(activity, R.id.btn_effects_add);
        item(activity, "Flash").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        panelTap(activity, R.id.btnSure);
        assertEquals(2, activity.getParamHandler().getEffectAndFilter().size());
        assertEquals(0.8f, activity.getParamHandler().getEffectAndFilter().get(1).getUniformParamList().get(0).getFrameArray().get(0).value, 0.001f);
        assertEquals(0.16f, flash.getUniformParamList().get(0).getFrameArray().get(0).value, 0.01f);
    }

    /**
     * A draft reopened in a new app session (nothing registered yet) registers its effect's and its transition's
     * packages again and carries those new ids.
     */
    @Test
    public void aReopenedDraftsEffectAndTransitionCarryTheirNewRegistrations() throws Exception {
        EditActivity activity = start(2);
        transition(activity, "Flash");
        panelTap(activity, R.id.btnSure);
        tap(activity, R.id.rb_cancel_2, R.id.btn_main_effect, R.id.btn_effects);
        item(activity, "Flash").performClick();
        LocalContent.waitFor(() -> downloaded(activity, "Flash"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        panelTap(activity, R.id.btnSure);
        int old = activity.getParamHandler().getEffectAndFilter().get(0).getFilterId();
        int oldTransition = activity.getSceneList().get(0).getTransition().getFilterId();
        EditActivity reopened = reopen(activity);
        EffectInfo flash = reopened.getParamHandler().getEffectAndFilter().get(0);
        int registered = EffectManager.getInstance().getRegistered(((EffectsTag) flash.getTag()).getUrl());
        assertNotEquals(old, registered);
        assertEquals(registered, flash.getFilterId());
        Transition transition = reopened.getSceneList().get(0).getTransition();
        assertTrue(transition.getTag() instanceof TransitionTagInfo);
        assertNotEquals(oldTransition, transition.getFilterId());
        assertNotEquals(registered, transition.getFilterId());
    }

    /**
     * The editor's draft, saved and reopened in a new app session (nothing registered yet).
     */
    private static EditActivity reopen(EditActivity activity) throws Exception {
        activity.getParamHandler().onSaveDraft(1);
        ShortVideoInfoImp saved = DraftManager.getInstance().getShortVideoInfoImp();
        LocalContent.waitFor(() -> saved.getId() > 0 && DraftManager.getInstance().queryOne(saved.getId()) != null);
        ReflectionHelpers.<Map<?, ?>>getField(EffectManager.getInstance(), "mRegisteredData").clear();
        ReflectionHelpers.<Map<?, ?>>getField(TransitionManager.getInstance(), "mRegisteredData").clear();
        Intent draft = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(SdkEntry.EXTRA_DRAFT_ID, saved.getId());
        return Robolectric.buildActivity(EditActivity.class, draft).setup().get();
    }

    /**
     * A sticker's animation comes back with a draft reopened in a new session registered anew, on each picture.
     */
    @Test
    public void aReopenedDraftsStickerAnimationIsRegisteredAgain() throws Exception {
        EditActivity activity = stickerFlashingIn();
        int old = activity.getParamHandler().getStickerInfo().get(0).getInAnimInfo().getAnimId();
        StickerInfo sticker = reopen(activity).getParamHandler().getStickerInfo().get(0);
        assertNotEquals(old, sticker.getInAnimInfo().getAnimId());
        assertEquals(sticker.getInAnimInfo().getAnimId(), sticker.getList().get(0).getAnimation(1).getAnimId());
    }

    /**
     * A picture in picture's animation comes back with a draft reopened in a new session, registered anew.
     */
    @Test
    public void aReopenedDraftsPictureInPictureAnimationIsRegisteredAgain() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_pip, R.id.btn_new_pip);
        // the album's answer: the second scene's picture
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT,
                        new ArrayList<>(Arrays.asList(activity.getSceneList().get(1).getAllMedia().get(0).getMediaPath()))));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.btn_pip_anim, R.id.btn_anim_in}) {
            List<View> found = new ArrayList<>();
            shown(activity.getWindow().getDecorView(), id, found);
            assertTrue(found.get(0).performClick());
            shadowOf(Looper.getMainLooper()).idle();
        }
        item(activity, "Flash in").performClick();
        MediaObject pip = activity.getCollageList().get(0).getMediaObject();
        LocalContent.waitFor(() -> pip.getTag() instanceof VideoOb && ((VideoOb) pip.getTag()).getInAnimInfo() != null);
        int old = ((VideoOb) pip.getTag()).getInAnimInfo().getAnimId();
        MediaObject reopened = reopen(activity).getCollageList().get(0).getMediaObject();
        assertNotEquals(old, ((VideoOb) reopened.getTag()).getInAnimInfo().getAnimId());
    }

    /**
     * A particle drawn is kept in the draft and comes back with it.
     */
    @Test
    public void aReopenedDraftKeepsItsParticle() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_effect, R.id.btn_particle);
        drawParticle(activity, "Snow");
        List<ParticleInfo> particles = reopen(activity).getParamHandler().getParticleList();
        assertEquals(1, particles.size());
        assertEquals("Snow", particles.get(0).getCategoryApi().getName());
    }

    /**
     * The media menu's freeze (on a video) is an effect tagged as one: it shows on the effects' time line under its
     * item's name.
     */
    @Test
    public void aFreezeShowsOnTheEffectsLine() throws Exception {
        // the packages registered by earlier tests are gone with their files: the freeze's is downloaded here
        ReflectionHelpers.<java.util.Map<?, ?>>getField(EffectManager.getInstance(), "mRegisteredData").clear();
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        File video = mFolder.newFile("video.mp4");
        MediaFileReader.writeMp4(video, 4000, 320, 240);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_LIST, new ArrayList<>(Arrays.asList(video.getAbsolutePath())));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        tap(activity, R.id.btn_main_media, R.id.btn_freeze);
        LocalContent.waitFor(() -> activity.findViewById(R.id.tvName) != null);
        ((View) activity.findViewById(R.id.tvName).getParent()).performClick();
        LocalContent.waitFor(() -> !activity.findViewById(R.id.tvState).isShown());
        activity.onSeekTo(1000, false);
        ((View) activity.findViewById(R.id.tvName).getParent()).performClick();
        panelTap(activity, R.id.btnSure);
        tap(activity, R.id.rb_cancel_2, R.id.btn_main_effect);
        List<TimeDataInfo> line = activity.getParamHandler().getTimeData();
        assertFalse(line.isEmpty());
        for (TimeDataInfo item : line) {
            assertEquals("Freeze", item.getName());
            assertEquals(((EffectsTag) ((EffectInfo) item.getData()).getTag()).getNId(), item.getId());
        }
    }

    /**
     * The filter panel with Cool downloaded and picked.
     */
    private EditActivity cool() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_filter, R.id.btn_new_filter);
        item(activity, "Cool").performClick();
        LocalContent.waitFor(() -> downloaded(activity, "Cool"));
        item(activity, "Cool").performClick();
        return activity;
    }

    /**
     * A filter picked is downloaded, applied and kept by the panel's sure, its item named as it; its sort reads in
     * the menu's colours.
     */
    @Test
    public void aFilterPickedIsDownloadedAndApplied() throws Exception {
        EditActivity activity = cool();
        TextView sort = (TextView) ((ViewGroup) activity.findViewById(R.id.llSort)).getChildAt(0);
        assertEquals(activity.getColorStateList(R.color.edit_menu_text_color).getColorForState(sort.getDrawableState(), 0),
                sort.getCurrentTextColor());
        panelTap(activity, R.id.btnSure);
        assertEquals(1, activity.getParamHandler().getFilterList().size());
        assertEquals("Cool", activity.getParamHandler().getTimeData().get(0).getName());
    }

    /**
     * Add filter, after the panel's OK, makes a new item, not a change of the one made before.
     */
    @Test
    public void aFilterAddedAfterOkIsANewItem() throws Exception {
        EditActivity activity = cool();
        panelTap(activity, R.id.btnSure);
        tap(activity, R.id.btn_new_filter);
        item(activity, "Cool").performClick();
        assertEquals(2, activity.getParamHandler().getFilterList().size());
    }

    /**
     * The filter panel's Adjust opens the adjustment panel on the filter picked; its OK leaves one item holding both.
     */
    @Test
    public void aFilterPickedIsAdjustedFromItsPanel() throws Exception {
        EditActivity activity = cool();
        panelTap(activity, R.id.btnAdjust);
        List<View> found = new ArrayList<>();
        shown(activity.findViewById(R.id.ll_menu_fragment), R.id.sbar_range, found);
        View range = found.get(0);
        long now = SystemClock.uptimeMillis();
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, range.getWidth() * 0.8f, 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, range.getWidth() * 0.8f, 10, 0));
        panelTap(activity, R.id.btnSure);
        assertEquals(1, activity.getParamHandler().getFilterList().size());
        FilterInfo info = activity.getParamHandler().getFilterList().get(0);
        assertNotNull(info.getMediaParamImp().getLookupConfig());
        assertTrue(info.getMediaParamImp().getBrightness() > 0);
    }

    /**
     * A transition picked is downloaded, read from the folder it unpacks to (its config) and set on the scene.
     */
    @Test
    public void aTransitionPickedIsDownloadedAndSet() throws Exception {
        EditActivity activity = start(2);
        transition(activity, "Flash");
    }

    /**
     * The transition panel opened again on the scene marks the transition the scene holds.
     */
    @Test
    public void theTransitionPanelMarksThePickedOne() throws Exception {
        EditActivity activity = start(2);
        transition(activity, "Tint");
        panelTap(activity, R.id.btnSure);
        tap(activity, R.id.btn_transition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(item(activity, "Tint").isSelected());
        assertFalse(item(activity, "Flash").isSelected());
    }

    /**
     * A canvas style picked is downloaded and becomes the scene's background.
     */
    @Test
    public void aCanvasStylePickedBecomesTheBackground() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_background, R.id.btn_canvas_style);
        item(activity, "Green").performClick();
        LocalContent.waitFor(() -> activity.getSceneList().get(0).getBackground() != null);
    }

    /**
     * A particle picked is downloaded and read (the download's end is the pick); a stroke on the preview while it
     * plays draws it into the video, each stroke with the particle picked last.
     */
    @Test
    public void aParticlePickedIsDownloadedAndDrawnByAStroke() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_effect, R.id.btn_particle);
        String[] names = {"Snow", "Bubbles"};
        for (int i = 0; i < names.length; i++) {
            drawParticle(activity, names[i]);
            assertEquals(i + 1, activity.getParamHandler().getParticleList().size());
            assertEquals(names[i], activity.getParamHandler().getParticleList().get(i).getCategoryApi().getName());
        }
    }

    /**
     * The particle of that name picked (downloaded) and drawn by a stroke held a second on the playing preview.
     */
    private static void drawParticle(EditActivity activity, String name) throws Exception {
        item(activity, name).performClick();
        LocalContent.waitFor(() -> downloaded(activity, name));
        ViewGroup container = activity.findViewById(R.id.linear_container);
        View touch = container.getChildAt(container.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Draw's basic pen (a bundled brush) draws a stroke on the preview with the panel's settings; a brush picked is downloaded, read and is
     * the config the next stroke is drawn with.
     */
    @Test
    public void aStrokeIsDrawnWithTheBasicPenAndWithABrushPicked() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_doodle, R.id.btn_doodle);
        ViewGroup container = activity.findViewById(R.id.linear_container);
        View board = container.getChildAt(container.getChildCount() - 1);
        stroke(board);
        Doodle doodle = activity.getParamHandler().getDoodleList().get(0).getDoodle();
        assertEquals(1, doodle.getDoodleItemList().size());
        // drawn with the pen's settings (the panel's half size)
        assertEquals(0.5f, doodle.getDoodleItemList().get(0).getConfig().getDoodleParam().getSize(), 0.001f);
        item(activity, "Soft pen").performClick();
        LocalContent.waitFor(() -> "Soft pen".equals(activity.getParamHandler().getDoodleList().get(0).getConfig().getName()));
        stroke(board);
        assertEquals(2, doodle.getDoodleItemList().size());
        assertFalse(doodle.getDoodleItemList().get(1).getConfig().isDisabledHardness());
    }

    /**
     * A finger down, moved and up on the view.
     */
    private static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 30, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 30, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A text's animation (a writing one, in the pen's paint mode) is downloaded and set on the text; picked
     * again it opens the brushes, and a brush downloaded and picked is merged into it: a new animation.
     */
    @Test
    public void aSubtitleAnimationAndABrushArePickedDownloadedAndSet() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_text, R.id.btn_new_text);
        panelTap(activity, R.id.btnAnim);
        item(activity, "Write").performClick();
        CaptionItem text = activity.getParamHandler().getWordNewList().get(0).getCaption().getCaptionItem();
        LocalContent.waitFor(() -> text.getAnimation(1) != null);
        int written = text.getAnimation(1).getAnimId();
        item(activity, "Write").performClick();
        RecyclerView brushes = list(activity, R.id.rvPaint, 2);
        // picked until it is set (the list takes taps half a second apart)
        LocalContent.waitFor(() -> brushes.getChildAt(1).performClick() && text.getAnimation(1).getAnimId() != written);
    }

    @Test
    public void aFontABubbleAndAFlowerPickedAreDownloadedAndSetOnTheText() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_text, R.id.btn_new_text);
        WordInfoExt text = activity.getParamHandler().getWordNewList().get(0);
        // each is picked until it is set (a pick starts its download, a pick of the downloaded one sets it; the
        // bubble panel also fetches its first bubble itself, and takes the pick that ends that download as its own)
        panelTap(activity, R.id.btnFont);
        RecyclerView fonts = list(activity, R.id.rv_font, 2);
        LocalContent.waitFor(() -> fonts.getChildAt(1).performClick() && text.getCaption().getCaptionItem().getFontFile() != null);
        assertTrue(new File(text.getCaption().getCaptionItem().getFontFile()).length() > 0);
        panelTap(activity, R.id.btnBubble);
        item(activity, "Round");
        LocalContent.waitFor(() -> ((View) find(activity.findViewById(R.id.ll_menu_fragment), "Round", new ArrayList<>()).get(0)
                .getParent()).performClick() && text.getBubblePath() != null);
        assertTrue(new File(text.getBubblePath(), "bubble.png").exists());
        panelTap(activity, R.id.btnFlower);
        RecyclerView flowers = list(activity, R.id.rv_flower_text, 2);
        LocalContent.waitFor(() -> flowers.getChildAt(1).performClick() && text.getFlower() != null);
    }

    @Test
    public void aSubtitleTemplatePickedIsDownloadedAndAdded() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_text, R.id.btn_subtitle_template);
        item(activity, "Hello").performClick();
        LocalContent.waitFor(() -> activity.getParamHandler().getWordTemplateList().size() == 1);
        assertEquals("Hello", activity.getParamHandler().getWordTemplateList().get(0).getCaption().getText());
    }

    /**
     * A listed song (and a sound effect) downloads by its mark; its add button then puts it on the music (sound)
     * track.
     */
    @Test
    public void aSongAndASoundEffectAreDownloadedAndAdded() throws Exception {
        EditActivity activity = start();
        tap(activity, R.id.btn_main_audio, R.id.btn_music_many);
        addSound(activity, "Morning");
        assertEquals(1, activity.getParamHandler().getMusicList().size());
        assertTrue(new File(activity.getParamHandler().getMusicList().get(0).getPath()).length() > 44);
        tap(activity, R.id.btn_sound_effects);
        addSound(activity, "Pop");
        assertEquals(1, activity.getParamHandler().getSoundInfoList().size());
    }

    private static void addSound(EditActivity activity, String name) throws Exception {
        item(activity, name).findViewById(R.id.down_state).performClick();
        LocalContent.waitFor(() -> {
            List<View> found = find(activity.findViewById(R.id.ll_menu_fragment), name, new ArrayList<>());
            return !found.isEmpty() && ((View) found.get(0).getParent()).findViewById(R.id.item_add).isShown();
        });
        item(activity, name).findViewById(R.id.item_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With the server out of reach (the setting pointing where nothing answers), the sticker panel keeps to its
     * failure: the load error, with reload.
     */
    @Test
    public void anUnreachableServerLeavesThePanelsLoadError() throws Exception {
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String server = System.getProperty("content.server");
        System.setProperty("content.server", "http://localhost:" + port + "/");
        try {
            SdkEntry.getSdkService().initConfiguration(null, DemoApplication.uiConfig(RuntimeEnvironment.getApplication(), false));
            EditActivity activity = start();
            tap(activity, R.id.btn_main_sticker, R.id.btn_sticker_add);
            View panel = activity.findViewById(R.id.ll_menu_fragment);
            LocalContent.waitFor(() -> !find(panel, activity.getString(R.string.please_check_network), new ArrayList<>()).isEmpty());
            assertTrue(find(panel, "Beating heart", new ArrayList<>()).isEmpty());
        } finally {
            System.setProperty("content.server", server);
        }
    }

    /**
     * Beat sync's random animation: the server's in, out and group sorts are known by their names, in any language,
     * so a pick for one scene hands the beat screen an animation of the server's in sort.
     */
    @Test
    public void beatsRandomAnimationComesFromTheInSort() throws Exception {
        ArrayList<AnimInfo> picked = new ArrayList<>();
        class Beats extends ContextWrapper implements OnAnimListener {
            Beats() {
                super(RuntimeEnvironment.getApplication());
            }

            @Override
            public void randomAnimList(ArrayList<AnimInfo> list) {
                picked.addAll(list);
            }
        }
        AnimHelper helper = new AnimHelper(new Beats());
        LocalContent.waitFor(() -> ReflectionHelpers.<Map<String, ?>>getField(helper, "mAnimList").containsKey("1"));
        helper.getRandom(1, 1);
        LocalContent.waitFor(() -> !picked.isEmpty());
        assertTrue(Arrays.asList("Flash in", "Tint in", "Write").contains(picked.get(0).getName()));
    }

}

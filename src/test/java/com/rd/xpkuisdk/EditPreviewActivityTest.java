package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.config.EditConfig;
import com.rd.xpkuisdk.crop.CropView;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DraggableAddGridView;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.ExtColorPicker;
import com.rd.xpkuisdk.ui.ExtEditPic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The older SDK's storyboard editor and the screens it opens, on pictures the tests write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPreviewActivityTest {

    @Before
    public void setUp() {
        SdkEntry.getInstance().setEditConfig(new EditConfig());
        SdkEntry.setMediaMode(0);
    }

    static MediaObject picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return EnhanceVideoEditor.createMediaObject(file.getPath());
    }

    /** A 4 s video the engine writes from a picture. */
    static MediaObject video() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath();
        EnhanceVideoEditor saver = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        saver.addMediaObject(picture("frame", 640, 360));
        saver.startSaveFast(path, null);
        return EnhanceVideoEditor.createMediaObject(path);
    }

    /** The storyboard of media, each gap with the transition type (1 s). */
    static EditPreviewActivity storyboard(int transitionType, MediaObject... media) {
        ArrayList<MediaObject> list = new ArrayList<>();
        ArrayList<AddItem> items = new ArrayList<>();
        for (MediaObject item : media) {
            list.add(item);
            items.add(new AddItem(transitionType, 1000));
        }
        Intent intent = new Intent().putExtra("extra_media_list", list).putExtra("extra_additem_list", items);
        EditPreviewActivity activity = start(EditPreviewActivity.class, intent);
        idle(1000);
        return activity;
    }

    /** The host's controller of the screen started last. */
    static ActivityController<? extends Activity> started;

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        started = controller;
        return controller.setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen from started, as the host does. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(1000);
        return activity;
    }

    /** A finger put down on the view at x0,y0 and moved to x1,y1 in ten steps. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(1000);
    }

    /** Hands finished's result back to the screen that started it. */
    static void back(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(1000);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    /** The length the storyboard's player reports, as its time label shows it. */
    static String length(EditPreviewActivity activity) {
        String text = ((TextView) activity.findViewById(R.id.tv_progress_time)).getText().toString();
        return text.substring(text.indexOf('/') + 1);
    }

    static ArrayList<MediaObject> media(EditPreviewActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaObjects");
    }

    private static DraggableAddGridView.AddListener grid(EditPreviewActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.add_grid), "addListener");
    }

    /**
     * The engine plays the storyboard (its player filling its frame; two 4 s pictures overlapping by a 1 s transition
     * drawn from its asset; its proportion button shows and opens the proportion dialog): a tap on the gap opens its transition, whose new type (a flash, which overlaps nothing)
     * makes the player 8 s long as the storyboard, covered by the transition's screen, shows again; the text card
     * opens on the preview's shape, centred with AlignCenter checked (what the alignment it saves reopens as), its
     * background picker checking the card's colour, the index the card saves.
     */
    @Test
    public void playsTheStoryboardAndEditsItsGap() throws Exception {
        EditPreviewActivity activity = storyboard(1, picture("a", 640, 360), picture("b", 480, 640));
        assertEquals("00:07.0", length(activity));
        assertTrue(EditPreviewActivity.aspectRatio > 0);
        assertEquals(activity.findViewById(R.id.prev_framelayout).getHeight(), activity.findViewById(R.id.playback_view).getHeight());
        View proportion = activity.findViewById(R.id.audio_button);
        assertTrue(proportion.isShown() && proportion.getHeight() > 0 && !activity.findViewById(R.id.vs_add_image_vertical).isShown());
        proportion.performClick();
        assertTrue(activity.proportionDialog.isShowing());
        activity.proportionDialog.dismiss();

        grid(activity).onClick(0);
        tap(activity, R.id.add_transition_button);
        Intent transition = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransitionActivity.class.getName(), transition.getComponent().getClassName());
        assertEquals(1, transition.getIntExtra("transition_type", -1));
        ActivityController<? extends Activity> covered = started.pause().stop().restart();
        shadowOf(activity).receiveResult(transition, Activity.RESULT_OK,
                new Intent().putExtra("transition_type", 8).putExtra("transition_time", 1000));
        covered.resume();
        idle(1000);
        assertEquals("00:08.0", length(activity));

        tap(activity, R.id.add_ext_photo_button);
        Activity card = next(activity);
        ExtColorPicker background = card.findViewById(R.id.backgroundColorPicker);
        assertEquals(((ExtEditPic) card.findViewById(R.id.editPic)).getBgColor(), background.getColor(background.getCheckedIndex()));
        assertEquals(background.getCheckedIndex(), (int) ReflectionHelpers.getField(card, "backgroundPickerIndex"));
        assertEquals(R.id.rbAlignCenter, ((RadioGroup) card.findViewById(R.id.rgAlign)).getCheckedRadioButtonId());
        assertEquals(Gravity.CENTER, ((TextView) card.findViewById(R.id.editPic)).getGravity());
    }

    /**
     * A screen recreated for a configuration change (a turn of the device) releases its player, as the new screen
     * plays the storyboard on its own.
     */
    @Test
    public void recreationReleasesTheOldPlayer() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360), picture("b", 480, 640));
        EnhancePlaybackView old = activity.findViewById(R.id.playback_view);
        assertNotNull(ReflectionHelpers.getField(old, "surfaceRenderer"));
        EditPreviewActivity recreated = (EditPreviewActivity) started.recreate().get();
        idle(1000);
        assertNull(ReflectionHelpers.getField(old, "surfaceRenderer"));
        assertEquals("00:08.0", length(recreated));
    }

    /**
     * The mistakes the storyboard checks: the only picture can't be deleted, nor a picture's speed changed.
     */
    @Test
    public void refusesDeletingTheOnlyItemAndSpeedOnAPicture() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360));
        ViewGroup item = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.add_grid)).getChildAt(0)).getChildAt(0);
        item.getChildAt(item.getChildCount() - 1).performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.only_retain_media), ShadowToast.getTextOfLatestToast());
        assertEquals(1, media(activity).size());

        tap(activity, R.id.speed_button);
        assertEquals(activity.getString(R.string.can_not_operation), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Playback the user paused stays paused when another app gives the sound back.
     */
    @Test
    public void pausedPlaybackStaysPausedWhenTheSoundComesBack() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360));
        EnhancePlaybackView player = activity.findViewById(R.id.playback_view);
        activity.play();
        idle(100);
        assertTrue(player.isEditorPlaying());
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        player.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(100);
        assertFalse(player.isEditorPlaying());
    }

    /**
     * Pictures picked in the album join the storyboard after it, and its grid lays them out with their gaps, each
     * item (the ones it had too) showing its picture.
     */
    @Test
    public void albumPicksJoinTheStoryboard() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360), picture("b", 480, 640));
        tap(activity, R.id.add_image_button);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<MediaObject> picks = new ArrayList<>();
        picks.add(picture("c", 800, 450));
        picks.add(picture("d", 360, 360));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("extra_media_list", picks));
        idle(1000);

        assertEquals(4, media(activity).size());
        ViewGroup grid = activity.findViewById(R.id.add_grid);
        int items = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            items += grid.getChildAt(i) instanceof DraggableAddGridView.AddTile ? 0 : 1;
        }
        assertEquals(4, items);
        for (int i = 0; i < items; i++) {
            assertTrue(grid.getChildAt(i).findViewById(R.id.list_view_item).getWidth() > 0);
        }
    }

    /**
     * A picture's duration picked on its screen (its player filling the preview) and saved comes back to the
     * storyboard.
     */
    @Test
    public void durationSavedComesBack() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360), picture("b", 480, 640));
        tap(activity, R.id.duration_button);
        Activity duration = next(activity);
        assertEquals(duration.findViewById(R.id.previewContainer).getHeight(), duration.findViewById(R.id.playbackView).getHeight());
        View strip = duration.findViewById(R.id.durationScrollView);
        Rect six = ((Rect[]) ReflectionHelpers.getField(strip, "itemRects"))[3];
        assertTrue(six.bottom <= strip.getHeight());
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, six.centerX(), six.centerY(), 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, six.centerX(), six.centerY(), 0));
        tap(duration, R.id.saveButton);
        back(activity, duration);

        assertEquals(6000, media(activity).get(0).getDuration());
        assertEquals("00:10.0", length(activity));
    }

    /**
     * A picture turned on the crop/rotate screen and confirmed comes back turned, and stays so as the storyboard
     * plays again.
     */
    @Test
    public void rotationConfirmedComesBack() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360), picture("b", 480, 640));
        tap(activity, R.id.edit_button);
        Activity crop = next(activity);
        tap(crop, R.id.rotateButton);
        tap(crop, R.id.confirmButton);
        back(activity, crop);

        ImageObject turned = (ImageObject) media(activity).get(0);
        assertEquals(270, turned.getRotation());
        assertEquals(360, turned.getWidth());
    }

    /**
     * The sort screen hands the order back when done, and nothing when left.
     */
    @Test
    public void sortDoneHandsTheOrderBack() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360), picture("b", 480, 640), picture("c", 800, 450));
        grid(activity).onKindClick(2);
        Activity sort = next(activity);
        tap(sort, R.id.done);
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        ArrayList<MediaObject> sorted = shadowOf(sort).getResultIntent().getParcelableArrayListExtra("sort_media_list");
        assertEquals(3, sorted.size());
        assertEquals(media(activity).get(2).getPath(), sorted.get(2).getPath());
        back(activity, sort);
        assertEquals(3, media(activity).size());

        grid(activity).onKindClick(2);
        sort = next(activity);
        tap(sort, R.id.back_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sort).getResultCode());
    }

    /**
     * Media added on the sort screen go after the selected item, each with a gap of its own: the items keep theirs.
     */
    @Test
    public void sortAddKeepsTheGapsWithTheirMedia() throws Exception {
        EditPreviewActivity activity = storyboard(0, picture("a", 640, 360), picture("b", 480, 640));
        ArrayList<AddItem> gaps = ReflectionHelpers.getField(activity, "addItems");
        gaps.get(0).duration = 500;
        gaps.get(1).duration = 700;
        grid(activity).onKindClick(2);
        Activity sort = next(activity);
        DraggableGridView sortGrid = sort.findViewById(R.id.dragableGrid);
        sortGrid.onClick(sortGrid.getChildAt(sortGrid.getChildCount() - 1));
        ArrayList<MediaObject> added = new ArrayList<>();
        added.add(picture("c", 800, 450));
        shadowOf(sort).receiveResult(shadowOf(sort).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_media_list", added));
        idle(1000);
        tap(sort, R.id.done);
        gaps = shadowOf(sort).getResultIntent().getParcelableArrayListExtra("sort_additem_list");
        assertEquals(3, gaps.size());
        assertEquals(500, gaps.get(0).duration);
        assertEquals(700, gaps.get(2).duration);
    }

    /**
     * A video's speed picked on its screen comes back: twice as fast, half as long. The screen shows that length,
     * and the play mark on a pause.
     */
    @Test
    public void videoSpeedComesBack() throws Exception {
        EditPreviewActivity activity = storyboard(0, video(), picture("b", 480, 640));
        assertEquals("00:08.0", length(activity));
        tap(activity, R.id.speed_button);
        Activity speed = next(activity);
        View strip = speed.findViewById(R.id.speed_list);
        Rect twice = ((Rect[]) ReflectionHelpers.getField(strip, "itemRects"))[3];
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, twice.centerX(), twice.centerY(), 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, twice.centerX(), twice.centerY(), 0));
        idle(500);
        TextView time = speed.findViewById(R.id.time);
        assertEquals("00:02.0", time.getText().toString());
        tap(speed, R.id.preview_layout);
        assertTrue(time.getHeight() > 0 && speed.findViewById(R.id.title_play).getHeight() > 0);
        tap(speed, R.id.done);
        back(activity, speed);

        assertEquals(2f, ((VideoObject) media(activity).get(0)).getSpeed(), 0f);
        assertEquals("00:06.0", length(activity));
    }

    /**
     * On the vertical crop screen a crop made shorter (its corner dragged up) follows its hand line dragged down, the
     * line's band staying inside the line; played, its chart's cursor spans the chart; the video comes back with its
     * crop as segments.
     */
    @Test
    public void verticalCropHandsItsSegmentsBack() throws Exception {
        Activity crop = start(CropVideoVerActivity.class, new Intent().putExtra("video_info_key", video()));
        idle(1000);
        CropView cropView = crop.findViewById(R.id.rc_cropview);
        View line = crop.findViewById(R.id.rc_top_progress);
        drag(cropView, cropView.getWidth() - 4, cropView.getHeight() - 4, cropView.getWidth() - 4, cropView.getHeight() / 2);
        drag(line, line.getWidth() / 2, 10, line.getWidth() / 2, line.getHeight() - 1);
        Rect band = ReflectionHelpers.getField(line, "handleBounds");
        assertTrue(band.top > 0);
        assertEquals(band.top / (double) line.getHeight(), cropView.getCropRect().top / cropView.getBounds().height(), 0.01);
        View chart = crop.findViewById(R.id.chart);
        drag(cropView, cropView.getCropRect().centerX(), cropView.getCropRect().centerY(), cropView.getCropRect().centerX(), cropView.getCropRect().centerY());
        Rect cursor = ReflectionHelpers.getField(chart, "cursorRect");
        assertEquals(new Rect(cursor.left, 0, cursor.right, chart.getHeight()), cursor);
        tap(crop, R.id.title_right);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        VideoObject cropped = shadowOf(crop).getResultIntent().getParcelableExtra("video_info_key");
        assertTrue(cropped.getSegmentCount() > 0);
    }

    /**
     * A video trimmed on its screen (the start thumb dragged to the middle) and confirmed comes back shorter; cancel
     * hands nothing back.
     */
    @Test
    public void trimConfirmedComesBackShorter() throws Exception {
        EditPreviewActivity activity = storyboard(0, video(), picture("b", 480, 640));
        assertEquals("00:08.0", length(activity));
        tap(activity, R.id.intercept_button);
        Activity trim = next(activity);
        tap(trim, R.id.cancel_button);
        assertEquals(null, shadowOf(trim).getResultIntent());
        back(activity, trim);
        assertEquals("00:08.0", length(activity));

        activity = storyboard(0, video(), picture("b", 480, 640));
        tap(activity, R.id.intercept_button);
        trim = next(activity);
        View range = trim.findViewById(R.id.range_seekbar);
        // the range is set on the main thread once the thumbnails are made off it
        com.ve.demo.content.LocalContent.waitFor(() -> range.getVisibility() == View.VISIBLE);
        idle(1000);
        drag(range, 1, range.getHeight() / 2f, range.getWidth() / 2f, range.getHeight() / 2f);
        tap(trim, R.id.confirm_button);
        back(activity, trim);
        assertEquals("00:06.0", length(activity));
    }
}

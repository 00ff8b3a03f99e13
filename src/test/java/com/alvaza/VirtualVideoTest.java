package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.ExportUtils;
import com.alvaza.utils.internal.ext.ExtVirtualVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualVideoTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    private static MediaObject image() throws Exception {
        return new MediaObject(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
    }

    private static Scene scene(MediaObject... media) {
        Scene scene = VirtualVideo.createScene();
        for (MediaObject m : media) {
            scene.addMedia(m);
        }
        return scene;
    }

    /**
     * Export listener that keeps each end result.
     */
    private static ExportListener endsInto(List<Integer> results) {
        return new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String videoPath) {
                results.add(result);
            }
        };
    }

    /**
     * A video lasts as long as its scenes: an image 3 s, or its timeline span, divided by its speed.
     */
    @Test
    public void buildsAVideoFromScenes() throws Exception {
        AlvaZa.setOverlap(false);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene(image()))
                .addScene(scene(image().setTimelineRange(2, 7)))
                .addScene(scene(image().setSpeed(2f)));
        assertEquals(3f + 5f + 1.5f, video.getDuration(), 1e-4f);
    }

    /**
     * One after another a scene's media add up; combined, the scene lasts as long as its longest.
     */
    @Test
    public void sceneDurationFollowsItsPermutationMode() throws Exception {
        Scene scene = scene(image(), image().setTimelineRange(0, 5));
        assertEquals(8f, scene.getDuration(), 1e-4f);
        scene.setPermutationMode(PermutationMode.COMBINATION_MODE);
        assertEquals(5f, scene.getDuration(), 1e-4f);
    }

    /**
     * With overlapping transitions each one shortens the video by its length, except blinks and the
     * last scene's, which has nothing to pass into.
     */
    @Test
    public void overlappingTransitionsShortenTheVideo() throws Exception {
        Scene first = scene(image());
        first.setTransition(new Transition(TransitionType.TRANSITION_TO_LEFT).setDuration(1f));
        Scene second = scene(image());
        second.setTransition(new Transition(TransitionType.TRANSITION_BLINK_BLACK));
        Scene last = scene(image());
        last.setTransition(new Transition(TransitionType.TRANSITION_OVERLAP).setDuration(1f));
        VirtualVideo video = new VirtualVideo().addScene(first).addScene(second).addScene(last);
        try {
            AlvaZa.setOverlap(true);
            assertEquals(8f, video.getDuration(), 1e-4f);
        } finally {
            AlvaZa.setOverlap(false);
        }
        assertEquals(9f, video.getDuration(), 1e-4f);
    }

    /**
     * Under the refusing licence export ends in -401 and writes nothing, again on a second try.
     */
    @Test
    public void exportIsRefusedWithoutALicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VirtualVideo video = new VirtualVideo().addScene(scene(image()));
        File out = new File(context.getCacheDir(), "export.mp4");
        List<Integer> results = new ArrayList<>();
        video.export(context, out.getPath(), new VideoConfig(), endsInto(results));
        video.export(context, out.getPath(), new VideoConfig(), endsInto(results));
        assertEquals(Arrays.asList(-401, -401), results);
        assertFalse(out.exists());
    }

    /**
     * Scene edits wait for a built preview; a video built for a preview can't export until reset.
     */
    @Test
    public void previewHoldsTheVideoUntilReset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VirtualVideo video = new VirtualVideo().addScene(scene(image()));
        assertFalse(video.addScene(scene(image()), 1));

        video.build(new VirtualVideoView(context, null));
        String out = new File(context.getCacheDir(), "preview.mp4").getPath();
        List<Integer> results = new ArrayList<>();
        assertThrows(IllegalArgumentException.class,
                () -> video.export(context, out, new VideoConfig(), endsInto(results)));

        video.reset();
        video.export(context, out, new VideoConfig(), endsInto(results));
        assertEquals(Arrays.asList(-401), results);
    }

    /**
     * A preview of two pictures prepares at 6 s, seeks, and plays on the clock to its end.
     */
    @Test
    public void previewPreparesSeeksAndPlays() throws Exception {
        VirtualVideoView view = new VirtualVideoView(RuntimeEnvironment.getApplication(), null);
        List<String> events = new ArrayList<>();
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPlayerCompletion() {
                events.add("completion");
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        view.setOnSeekCompleteListener(position -> events.add("seek " + position));
        new VirtualVideo().addScene(scene(image())).addScene(scene(image())).build(view);
        idleFor(0);
        assertTrue(view.isBuilt());
        assertEquals(6f, view.getDuration(), 1e-3f);

        view.seekTo(2.5f);
        idleFor(0);
        assertEquals(2.5f, view.getCurrentPosition(), 1e-3f);
        view.start();
        idleFor(1000);
        assertTrue(view.isPlaying());
        assertEquals(3.5f, view.getCurrentPosition(), 1e-3f);
        idleFor(3000);
        assertFalse(view.isPlaying());
        assertEquals(6f, view.getCurrentPosition(), 1e-3f);
        assertEquals(Arrays.asList("prepared", "seek 0.0", "seek 2.5", "completion"), events);
    }

    /**
     * A seek listener cleared and set again hears the seeks that follow.
     */
    @Test
    public void seekListenerSetAgainAfterClearing() throws Exception {
        VirtualVideoView view = new VirtualVideoView(RuntimeEnvironment.getApplication(), null);
        List<Float> seeks = new ArrayList<>();
        view.setOnSeekCompleteListener(null);
        view.setOnSeekCompleteListener(seeks::add);
        new VirtualVideo().addScene(scene(image())).build(view);
        idleFor(0);
        view.seekTo(1.5f);
        idleFor(0);
        assertEquals(Arrays.asList(0f, 1.5f), seeks);
    }

    /**
     * Views over the preview that are no captions are all taken off as it plays (here at its end).
     */
    @Test
    public void playbackClearsEveryViewOverThePreview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VirtualVideoView view = new VirtualVideoView(context, null);
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        new VirtualVideo().addScene(scene(image())).build(view);
        idleFor(0);
        view.getWordLayout().addView(new View(context));
        view.getWordLayout().addView(new View(context));
        view.start();
        idleFor(4000);
        assertEquals(0, view.getWordLayout().getChildCount());
    }

    /**
     * Two clips (as the camera records them: MP4s of 1 s and 2 s) are joined into one of 3 s, with no licence check.
     */
    @Test
    public void fastExportJoinsClips() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(dir, "clip1.mp4"), second = new File(dir, "clip2.mp4"), out = new File(dir, "joined.mp4");
        MediaFileReader.writeMp4(first, 1000, 320, 240);
        MediaFileReader.writeMp4(second, 2000, 320, 240);
        List<Integer> results = new ArrayList<>();
        ExportUtils.fastExport(RuntimeEnvironment.getApplication(), Arrays.asList(new MediaObject(first.getPath()),
                new MediaObject(second.getPath())), out.getPath(), endsInto(results));
        idleFor(2000);
        assertEquals(Arrays.asList(0), results);
        assertEquals(3f, VirtualVideo.getMediaInfo(out.getPath(), new VideoConfig()), 1e-3f);
    }

    /**
     * A custom draw's video (with sound) updated twice in place keeps one sound of it, as built.
     */
    @Test
    public void customDrawVideoUpdatedKeepsOneSound() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawn.mp4");
        MediaFileReader.writeMp4(file, 2000, 320, 240, 44100, 2);
        MediaObject video = new MediaObject(file.getPath());
        CustomDrawObject draw = new CustomDrawObject(2) {
            @Override
            public void draw(CanvasObject to, float timeMs) {
            }

            @Override
            public CustomDrawObject copy() {
                return this;
            }
        };
        draw.setMediaList(Arrays.asList(video));
        draw.fixMediaList(new BaseVirtual.Size(320, 240));
        draw.bindCanvasObjectInternal(null, new ExtVirtualVideo(new VirtualVideo(), null));
        assertEquals(1, draw.getOriginalAudios().size());

        draw.update(video);
        draw.update(video);
        assertEquals(1, draw.getOriginalAudios().size());
    }

    /**
     * A preview view taken off its screen and dropped without cleanUp is still collected, so that
     * its finalize can leave the custom filter broadcast.
     */
    @Test
    public void droppedViewIsCollected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(new VirtualVideoView(activity, null));
        WeakReference<View> view = new WeakReference<>(content.getChildAt(0));
        content.removeAllViews();
        for (int i = 0; i < 20 && view.get() != null; i++) {
            System.gc();
            System.runFinalization();
        }
        assertNull(view.get());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

package com.alvaza.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.internal.editor.utils.ParcelEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DraftParcelTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    private static MediaObject editedImage() throws Exception {
        MediaObject media = new MediaObject(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        media.setTimelineRange(2, 5);
        media.setSpeed(2f);
        media.changeFilter(3);
        media.setAngle(-90);
        media.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
        media.setShowRectF(new RectF(0.1f, 0.2f, 0.9f, 0.8f));
        media.setMixFactor(40);
        media.setAudioMute(true);
        return media;
    }

    private static void assertSameMedia(MediaObject media) {
        assertEquals(1.5f, media.getDuration(), 1e-4f);
        assertEquals(3, media.getFilterList().get(0).getId());
        assertEquals(270, media.getAngle());
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, media.getFlipType());
        assertEquals(new RectF(0.1f, 0.2f, 0.9f, 0.8f), media.getShowRectF());
        assertEquals(40, media.getMixFactor());
        assertEquals(true, media.isAudioMute());
    }

    /**
     * A draft keeps a scene as its parcel in a string; the scene comes back with its media edits,
     * transition, tag, mode and background.
     */
    @Test
    public void sceneSurvivesAParcel() throws Exception {
        Scene scene = new Scene();
        scene.addMedia(editedImage());
        scene.setTransition(new Transition(TransitionType.TRANSITION_TO_LEFT).setDuration(0.5f));
        scene.setTag("draft");
        scene.setPermutationMode(PermutationMode.COMBINATION_MODE);
        scene.setBackground(Color.BLUE);

        Scene back = ParcelableUtils.toParcelObj(ParcelableUtils.toParcelStr(scene), Scene.CREATOR);

        assertSameMedia(back.getAllMedia().get(0));
        assertEquals(TransitionType.TRANSITION_TO_LEFT, back.getTransition().getType());
        assertEquals(0.5f, back.getTransition().getDuration(), 0f);
        assertEquals("draft", back.getTag());
        assertEquals(PermutationMode.COMBINATION_MODE, back.getPermutationMode());
        assertEquals(Color.BLUE, back.getBackgroundColor());
    }

    /**
     * A video clip's custom voice (pitch, echo and reverb) goes with it when the clip is copied.
     */
    @Test
    public void customVoiceSurvivesACopy() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp4");
        MediaFileReader.writeMp4(video, 2000, 320, 240);
        MediaObject media = new MediaObject(video.getPath());
        MusicFilterType.MusicReverbOption[] echo = {new MusicFilterType.MusicReverbOption(0.2f, 0.5f)};
        MusicFilterType.MusicReverbOption[] reverb = {new MusicFilterType.MusicReverbOption(0.4f, 0.3f)};
        media.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.7f, echo, reverb);

        MediaObject copy = media.copy();

        assertEquals(0.2f, copy.getEchoParam()[0].getDelaySecond(), 0f);
        assertEquals(0.3f, copy.getReverbParam()[0].getAttenuation(), 0f);
    }

    private static byte[] built(VisualFilterConfig config) {
        ParcelEx parcel = ParcelEx.obtain();
        config.build().writeToParcel(parcel);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * The anti-shake's detection pass (the config that writes the trf file) is still a detection
     * when copied, not the transform that reads the file.
     */
    @Test
    public void antiShakeDetectionSurvivesACopy() {
        VisualFilterConfig.AntiShake detect = new VisualFilterConfig.AntiShake(true, "shake.trf");
        assertArrayEquals(built(detect), built(detect.copy()));
    }

    /**
     * A chroma key in mode 3 (the cut-out panel's) is still sent as the mode-3 filter when copied.
     */
    @Test
    public void chromaKeyModeThreeSurvivesACopy() {
        VisualFilterConfig.ChromaKey key = new VisualFilterConfig.ChromaKey(Color.GREEN).setMode(3);
        assertEquals(key.build().filterType, key.copy().build().filterType);
    }

    /**
     * A skin beauty set to the other beauty filter (65550) is still sent as that filter when copied.
     */
    @Test
    public void skinBeautyWithTheOtherIdSurvivesACopy() {
        VisualFilterConfig.SkinBeauty beauty = new VisualFilterConfig.SkinBeauty().setId(65550);
        assertEquals(65550, beauty.copy().build().filterType);
    }
}

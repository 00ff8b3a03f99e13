package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.SpeedCurvePoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirtualAudioTest {

    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    /**
     * Music added to an audio gets its engine track until the audio is reset; what is no sound is
     * refused.
     */
    @Test
    public void addsMusicUntilReset() throws Exception {
        VirtualAudio audio = new VirtualAudio(RuntimeEnvironment.getApplication());
        Music music = audio.addMusic("/music/song.mp3");
        assertNotNull(music.getAudio());
        assertThrows(InvalidArgumentException.class, () -> audio.addMusic("/music/notes.txt"));
        assertThrows(InvalidArgumentException.class, () -> audio.addMusic((Music) null));

        audio.reset();
        assertNull(music.getAudio());
    }

    /**
     * Music lasts its trimmed part at its speed, or along its speed curve; a curve with a point
     * outside 0..1 is dropped.
     */
    @Test
    public void musicDurationFollowsTrimAndSpeed() {
        Music music = new VirtualAudio(RuntimeEnvironment.getApplication()).createMusic("/music/song.mp3");
        music.setTimeRange(2f, 12f);
        music.setSpeed(2f);
        assertEquals(5f, music.getDuration(), 1e-3f);

        music.setSpeed(Arrays.asList(new SpeedCurvePoint(0f, 4f), new SpeedCurvePoint(1f, 4f)));
        assertEquals(2.5f, music.getDuration(), 1e-2f);

        music.setSpeed(Arrays.asList(new SpeedCurvePoint(0f, 4f), new SpeedCurvePoint(1.5f, 4f)));
        assertTrue(music.getSpeedCurvePoints().isEmpty());
        assertEquals(5f, music.getDuration(), 1e-3f);
    }
}

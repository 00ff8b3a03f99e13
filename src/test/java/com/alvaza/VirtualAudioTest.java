package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.SpeedCurvePoint;

import android.content.Context;
import android.os.Looper;

import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.BeatsHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualAudioTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Writes a WAV (8 kHz, mono, 16 bit) of ms milliseconds: a quiet tone, with a loud 20 ms burst at each of beats
     * (ms).
     */
    public static File wav(File file, int ms, int... beats) throws IOException {
        int frames = ms * 8;
        ByteBuffer data = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            int value = i % 16 < 8 ? 300 : -300;
            for (int beat : beats) {
                if (i >= beat * 8 && i < (beat + 20) * 8) {
                    value *= 60;
                }
            }
            data.putShort((short) value);
        }
        Files.write(file.toPath(), data.array());
        return file;
    }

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
     * Repeat turned on after a build stays on when the audio, with music added, is built again:
     * its play starts a new round at the end in place of completing.
     */
    @Test
    public void autoRepeatSetAfterABuildOutlastsTheNextBuild() throws Exception {
        VirtualAudio audio = new VirtualAudio(RuntimeEnvironment.getApplication());
        audio.build();
        audio.setAutoRepeat(true);
        audio.addMusic(wav(mFolder.newFile("song.wav"), 1000).getPath());
        audio.build();
        List<String> events = new ArrayList<>();
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public void onPlayerCompletion() {
                events.add("completion");
            }

            @Override
            public void onGetCurrentPosition(float current) {
            }
        });
        audio.start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        assertTrue(audio.isPlaying());
        assertEquals(Collections.emptyList(), events);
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

    /**
     * A music's MP3 (100 stereo 44.1 kHz Layer III frames of 1152 samples) is read with its length, rate and
     * channels.
     */
    @Test
    public void mediaInfoOfAnMp3() throws Exception {
        byte[] data = new byte[100 * 417];
        for (int at = 0; at < data.length; at += 417) {
            // MPEG-1 Layer III, no CRC, 128 kbit/s, 44.1 kHz, no padding, stereo: 417 bytes a frame
            data[at] = (byte) 0xff;
            data[at + 1] = (byte) 0xfb;
            data[at + 2] = (byte) 0x90;
        }
        File mp3 = mFolder.newFile("song.mp3");
        Files.write(mp3.toPath(), data);
        VideoConfig config = new VideoConfig();
        assertEquals(100 * 1152 / 44100f, VirtualVideo.getMediaInfo(mp3.getPath(), config), 1e-3f);
        assertEquals(44100, config.getAudioSampleRate());
        assertEquals(2, config.getAudioNumChannels());
    }

    /**
     * The beats found in a WAV are its loud bursts; its wave has each 50 ms slice's peak.
     */
    @Test
    public void beatsAndWaveOfAWav() throws Exception {
        String path = wav(mFolder.newFile("beats.wav"), 2000, 250, 750, 1250, 1750).getPath();
        List<Float> beats = new ArrayList<>();
        new BeatsHelper(new BeatsHelper.CadenceTimeCallback() {
            @Override
            public void onGetCadenceTime(String from, List<Float> times) {
                beats.addAll(times);
            }

            @Override
            public void onError(String errorMsg) {
                beats.add(-1f);
            }

            @Override
            public void onMusicPath(String path) {
            }
        }).getCadenceTime(RuntimeEnvironment.getApplication(), path, 1f);
        for (int i = 0; i < 100 && beats.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(0.25f, 0.75f, 1.25f, 1.75f), beats);

        List<AudioWavePointInfo.AudioWavePoint> wave = VirtualAudio.getWavePointInfo(path, 0, 0.05f, 40)
                .getWavePoints();
        assertEquals(40, wave.size());
        assertEquals(300, wave.get(4).getLeftCHMaximum());
        assertEquals(18000, wave.get(5).getLeftCHMaximum());
        assertEquals(-18000, wave.get(5).getRightCHMinimum());
    }

    /**
     * The export of a WAV reaches the listener, refused by the licence, and leaves no file.
     */
    @Test
    public void exportIsRefusedWithoutALicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VirtualAudio audio = new VirtualAudio(context);
        audio.addMusic(wav(mFolder.newFile("song.wav"), 2000).getPath());
        File out = new File(mFolder.getRoot(), "out.m4a");
        List<Integer> results = new ArrayList<>();
        audio.export(context, out.getPath(), new AudioConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList(-401), results);
        assertFalse(out.exists());
    }
}

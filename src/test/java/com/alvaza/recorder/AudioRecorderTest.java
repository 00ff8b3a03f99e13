/*
 * Checks that audio captured at 8 bits a sample is widened to 16-bit PCM before it reaches the
 * listener's encoding callback. A Robolectric shadow replaces AudioRecord's native calls, so the
 * recorder runs against a fake microphone. The test starts the recorder, waits on a latch for the
 * first encoded buffer, stops it and checks the first sample.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.alvaza.recorder.modal.RecorderAudioConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /**
     * A microphone that records at 8 bits a sample too, giving samples of 192 (64 above the middle,
     * 128); a read into shorts gets its bytes two to a short, as on a device.
     */
    @Implements(AudioRecord.class)
    public static class ShadowEightBitMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A fixed minimum buffer size, so the recorder's buffer sizing does not depend on a
            // native query.
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Each unsigned 8-bit sample of 192 is 64 above the silent midpoint of 128, which
            // widened to 16 bits is 64 * 256 = 16384.
            Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 192);
            return sizeInBytes;
        }

        @Implementation
        protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            // 0xC0C0 is two bytes of 192 packed into one short. Read as a signed short it is
            // -16192, so the final assertion holds only if the 8-bit samples are converted.
            Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 0xC0C0);
            return sizeInShorts;
        }
    }

    /**
     * Recorded at 8 bits a sample, the microphone's samples of 192 reach the encoder as 16-bit
     * samples of 64 * 256.
     */
    @Test
    @Config(shadows = ShadowEightBitMicrophone.class)
    public void eightBitSamplesReachTheEncoderAsSixteenBit() throws Exception {
        RecorderAudioConfig config = new RecorderAudioConfig();
        config.setDefaultConfiguration();
        config.setBitPerSample(8);
        final short[] sample = new short[1];
        final CountDownLatch encoded = new CountDownLatch(1);
        AudioRecorder recorder = new AudioRecorder(config, new AudioRecorder.AudioRecorderListener() {
            @Override
            public void setAudioRecording(boolean isRecording) {
            }

            @Override
            public void audioEncodeAndTransmit(short[] pcmData, int nReadResult) {
                // Each buffer overwrites the slot, which is harmless because the shadow fills
                // every sample with the same value. Counting down past zero does nothing.
                sample[0] = pcmData[0];
                encoded.countDown();
            }

            @Override
            public boolean isRecording() {
                return true;
            }

            @Override
            public void onAudioRecordFailed() {
            }
        });
        recorder.startRecord();
        // Fails if no buffer reaches the encoder within five seconds. The latch also makes the
        // callback's write to sample visible to this thread.
        assertTrue(encoded.await(5, TimeUnit.SECONDS));
        recorder.stopRecord();
        assertEquals(64 * 256, sample[0]);
    }
}

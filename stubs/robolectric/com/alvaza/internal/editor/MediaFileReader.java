package com.alvaza.internal.editor;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the native engine's demuxer and audio decoder, under Robolectric (for ShadowEnhanceVideoEditor and
 * ShadowMediaObject2): it reads what a plain reader can of a file: a WAV's header and its PCM (8, 16, 24, 32 bit) or
 * float samples, an MP4's length (mvhd), picture size (tkhd) and sound track (the track whose handler (hdlr) is
 * "soun": its rate, channels and sample size from its audio sample entry in stsd), an MP3's length, rate and channels
 * (its MPEG audio Layer III frames, after an ID3v2 tag), a picture's size (it has no length of its own). A content://
 * URI is read through the app's ContentResolver, as the engine on a device opens it, a path as a file. It writes the
 * MP4 header (no samples; a sound track when asked) that the stand-in's exports and recorders leave, and the MP3 frames
 * of the MP3 encoder's stand-in (ShadowLameUtil), so that the product reads their length back. Anything else it can't
 * read.
 */
public final class MediaFileReader {
    public int durationMs;
    public int width;
    public int height;
    /**
     * The sound's: a WAV's, an MP3's, or an MP4's sound track's (0 for an MP4 without one)
     */
    public int sampleRate;
    public int channels;
    public int bitsPerSample;
    private int format;
    private long dataOffset;
    private long dataSize;
    private String path;

    /**
     * @return the file's info, or null when it is no WAV, MP4, MP3 or picture that can be read
     */
    public static MediaFileReader open(String path) {
        if (path == null || uri(path) == null && !new File(path).isFile()) {
            return null;
        }
        MediaFileReader file = new MediaFileReader();
        file.path = path;
        try (Input in = new Input(path)) {
            byte[] head = new byte[12];
            in.readFully(head);
            String riff = new String(head, 0, 4, "ISO-8859-1"), wave = new String(head, 8, 4, "ISO-8859-1");
            if (riff.equals("RIFF") && wave.equals("WAVE")) {
                return file.readWav(in) ? file : null;
            }
            boolean picture = riff.equals("RIFF") && wave.equals("WEBP") || riff.startsWith("GIF8")
                    || riff.startsWith("\u0089PNG") || riff.startsWith("BM") || riff.startsWith("\u00ff\u00d8\u00ff");
            in.seek(0);
            if (riff.startsWith("ID3") || (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0) {
                return file.readMp3(in) ? file : null;
            }
            if (!picture) {
                return file.readMp4(in, in.length()) && file.durationMs > 0 ? file : null;
            }
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = stream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        file.width = options.outWidth;
        file.height = options.outHeight;
        return file;
    }

    /**
     * The URI of a content:// path, null for a file path
     */
    private static Uri uri(String path) {
        return path.startsWith(ContentResolver.SCHEME_CONTENT + ":") ? Uri.parse(path) : null;
    }

    private static InputStream stream(String path) throws IOException {
        Uri uri = uri(path);
        InputStream in = uri == null ? new FileInputStream(path)
                : RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException(path);
        }
        return in;
    }

    /**
     * The file read at a position: a path's file, or a content URI's descriptor from the app's ContentResolver
     */
    private static final class Input implements AutoCloseable {
        private final ParcelFileDescriptor mDescriptor;
        private final FileInputStream mStream;
        private final FileChannel mChannel;

        Input(String path) throws IOException {
            Uri uri = uri(path);
            mDescriptor = uri == null ? null
                    : RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "r");
            if (uri != null && mDescriptor == null) {
                throw new IOException(path);
            }
            mStream = mDescriptor == null ? new FileInputStream(path) : new FileInputStream(mDescriptor.getFileDescriptor());
            mChannel = mStream.getChannel();
            mChannel.position(0);
        }

        long length() throws IOException {
            return mChannel.size();
        }

        long getFilePointer() throws IOException {
            return mChannel.position();
        }

        void seek(long position) throws IOException {
            mChannel.position(position);
        }

        void skipBytes(int count) throws IOException {
            seek(getFilePointer() + count);
        }

        void readFully(byte[] bytes) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining()) {
                if (mChannel.read(buffer) < 0) {
                    throw new EOFException();
                }
            }
        }

        private ByteBuffer read(int count) throws IOException {
            byte[] bytes = new byte[count];
            readFully(bytes);
            return ByteBuffer.wrap(bytes);
        }

        int readUnsignedByte() throws IOException {
            return read(1).get() & 0xff;
        }

        int readUnsignedShort() throws IOException {
            return read(2).getShort() & 0xffff;
        }

        int readInt() throws IOException {
            return read(4).getInt();
        }

        long readLong() throws IOException {
            return read(8).getLong();
        }

        @Override
        public void close() throws IOException {
            mStream.close();
            if (mDescriptor != null) {
                mDescriptor.close();
            }
        }
    }

    private static int le(Input in, int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= in.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    private boolean readWav(Input in) throws IOException {
        while (in.getFilePointer() + 8 <= in.length()) {
            byte[] id = new byte[4];
            in.readFully(id);
            long size = le(in, 4) & 0xffffffffL;
            long next = in.getFilePointer() + size + (size & 1);
            String name = new String(id, "US-ASCII");
            if (name.equals("fmt ")) {
                format = le(in, 2);
                channels = le(in, 2);
                sampleRate = le(in, 4);
                in.skipBytes(6);
                bitsPerSample = le(in, 2);
                if (format == 0xfffe && size >= 26) {
                    // WAVE_FORMAT_EXTENSIBLE: the sub format's first two bytes are the format
                    in.skipBytes(8);
                    format = le(in, 2);
                }
            } else if (name.equals("data")) {
                dataOffset = in.getFilePointer();
                dataSize = Math.min(size, in.length() - dataOffset);
                break;
            }
            in.seek(next);
        }
        boolean pcm = format == 1 && bitsPerSample % 8 == 0 && bitsPerSample >= 8 && bitsPerSample <= 32
                || format == 3 && bitsPerSample == 32;
        if (!pcm || channels <= 0 || sampleRate <= 0 || dataOffset == 0) {
            return false;
        }
        durationMs = (int) (frames() * 1000 / sampleRate);
        return true;
    }

    private long frames() {
        return dataSize / (channels * (bitsPerSample / 8));
    }

    /**
     * Kilobits per second of MPEG-1 and of MPEG-2 (2.5) Layer III by the header's bitrate index (1-14).
     */
    private static final int[][] MP3_KBPS = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * Sample rates of MPEG-1, 2 and 2.5 by the header's rate index
     */
    private static final int[][] MP3_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    /**
     * The 4-byte header of a mono MPEG audio Layer III frame (no CRC, no padding) at this sample rate and bitrate
     * (kbit/s), or null for a pair the format has not; then the frame's length in bytes (header included) is
     * mp3FrameBytes and it holds mp3FrameSamples.
     */
    public static byte[] mp3Header(int sampleRate, int kbps) {
        for (int version = 0; version < 3; version++) {
            for (int rate = 0; rate < 3; rate++) {
                for (int index = 1; index < 15 && MP3_RATES[version][rate] == sampleRate; index++) {
                    if (MP3_KBPS[Math.min(version, 1)][index] == kbps) {
                        // the version bits: 11 MPEG-1, 10 MPEG-2, 00 MPEG-2.5; then Layer III (01), no CRC
                        int bits = 0xffe00000 | (version == 0 ? 3 : version == 1 ? 2 : 0) << 19 | 1 << 17 | 1 << 16
                                | index << 12 | rate << 10 | 3 << 6;
                        return new byte[]{(byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits};
                    }
                }
            }
        }
        return null;
    }

    public static int mp3FrameSamples(int sampleRate) {
        return sampleRate >= 32000 ? 1152 : 576;
    }

    public static int mp3FrameBytes(int sampleRate, int kbps, boolean padding) {
        return mp3FrameSamples(sampleRate) / 8 * kbps * 1000 / sampleRate + (padding ? 1 : 0);
    }

    /**
     * Skips an ID3v2 tag, then counts the samples of the Layer III frames that follow each other to the end (or to
     * what is no frame, such as an ID3v1 tag).
     */
    private boolean readMp3(Input in) throws IOException {
        byte[] head = new byte[10];
        in.readFully(head);
        long at = 0;
        if (new String(head, 0, 3, "ISO-8859-1").equals("ID3")) {
            // the tag's size: four 7-bit bytes, after its 10-byte header (and before a 10-byte footer)
            at = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | head[9] & 0x7f)
                    + ((head[5] & 0x10) != 0 ? 10 : 0);
        }
        long samples = 0;
        while (at + 4 <= in.length()) {
            in.seek(at);
            int bits = in.readInt();
            int version = bits >>> 19 & 3, index = bits >>> 12 & 15, rate = bits >>> 10 & 3;
            if ((bits & 0xffe00000) != 0xffe00000 || version == 1 || (bits >>> 17 & 3) != 1 || index == 0
                    || index == 15 || rate == 3) {
                break;
            }
            int v = version == 3 ? 0 : version == 2 ? 1 : 2;
            sampleRate = MP3_RATES[v][rate];
            // the channel mode: 3 is mono, the others (stereo, joint stereo, dual channel) two channels
            channels = (bits >>> 6 & 3) == 3 ? 1 : 2;
            samples += mp3FrameSamples(sampleRate);
            at += mp3FrameBytes(sampleRate, MP3_KBPS[Math.min(v, 1)][index], (bits >>> 9 & 1) != 0);
        }
        durationMs = sampleRate > 0 ? (int) (samples * 1000 / sampleRate) : 0;
        // the decoder gives 16-bit samples
        bitsPerSample = 16;
        return samples > 0;
    }

    /**
     * The handler (hdlr) of the track being read
     */
    private String trackHandler;

    /**
     * Walks the boxes between the file's pointer and end: moov, trak (mdia, minf, stbl) and the length of mvhd, the
     * size of tkhd, a sound track's sample entry (stsd).
     */
    private boolean readMp4(Input in, long end) throws IOException {
        while (in.getFilePointer() + 8 <= end) {
            long start = in.getFilePointer();
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "US-ASCII");
            if (size == 1) {
                size = in.readLong();
            } else if (size == 0) {
                size = end - start;
            }
            if (size < 8 || start + size > end) {
                return false;
            }
            if (name.equals("trak")) {
                trackHandler = null;
            }
            if (name.equals("moov") || name.equals("trak") || name.equals("mdia") || name.equals("minf")
                    || name.equals("stbl")) {
                readMp4(in, start + size);
            } else if (name.equals("hdlr") && size >= 20) {
                in.skipBytes(8);
                byte[] handler = new byte[4];
                in.readFully(handler);
                trackHandler = new String(handler, "US-ASCII");
            } else if (name.equals("mdhd")) {
                // a track's length: the movie's when the movie header gives none
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                durationMs = Math.max(durationMs, length(in, version));
            } else if (name.equals("stsd") && "soun".equals(trackHandler) && sampleRate == 0 && size >= 52) {
                // the first entry after the version, the count, its size and format, 6 reserved bytes, its data
                // reference, then (a sound entry) 8 reserved bytes, channels, sample size, 4 bytes, rate (16.16)
                in.skipBytes(8 + 8 + 8 + 8);
                channels = in.readUnsignedShort();
                bitsPerSample = in.readUnsignedShort();
                in.skipBytes(4);
                sampleRate = in.readInt() >>> 16;
                if (channels <= 0 || sampleRate <= 0) {
                    channels = sampleRate = bitsPerSample = 0;
                }
            } else if (name.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                durationMs = Math.max(durationMs, length(in, version));
            } else if (name.equals("tkhd") && size >= 16) {
                // the width and height (16.16) end the box
                in.seek(start + size - 8);
                int w = in.readInt() >> 16, h = in.readInt() >> 16;
                if (w > 0 && h > 0) {
                    width = w;
                    height = h;
                }
            } else if (start == 0 && !name.equals("ftyp")) {
                return false;
            }
            in.seek(start + size);
        }
        return true;
    }

    /**
     * A timescale and a duration (ms) as mvhd and mdhd hold them
     */
    private static int length(Input in, int version) throws IOException {
        long timescale = in.readInt() & 0xffffffffL;
        long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
        return timescale > 0 ? (int) (duration * 1000 / timescale) : 0;
    }

    /**
     * Whether its samples can be read (a WAV's): slices and beats
     */
    public boolean hasSamples() {
        return dataOffset > 0;
    }

    /**
     * The lowest and highest sample (16-bit scale) of each channel in count slices of sliceMs from startMs: per slice
     * {left minimum, right minimum, left maximum, right maximum} (a mono file's right is its left). Slices past the
     * end of the samples are left out.
     */
    public List<int[]> slices(long startMs, double sliceMs, int count) throws IOException {
        List<int[]> list = new ArrayList<>();
        if (!hasSamples() || count <= 0 || sliceMs <= 0) {
            return list;
        }
        int frameBytes = channels * (bitsPerSample / 8);
        long frames = frames();
        long frame = startMs * sampleRate / 1000;
        try (InputStream stream = new BufferedInputStream(stream(path), 1 << 16)) {
            DataInputStream in = new DataInputStream(stream);
            long skip = dataOffset + frame * frameBytes;
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    return list;
                }
                skip -= skipped;
            }
            byte[] buffer = new byte[frameBytes];
            for (int i = 0; i < count && frame < frames; i++) {
                // a slice holds one sample at least
                long last = Math.max(frame + 1,
                        Math.min(frames, (long) ((startMs + (i + 1) * sliceMs) * sampleRate / 1000)));
                int[] slice = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
                for (; frame < last; frame++) {
                    in.readFully(buffer);
                    for (int c = 0; c < 2; c++) {
                        int value = sample(buffer, Math.min(c, channels - 1));
                        slice[c] = Math.min(slice[c], value);
                        slice[c + 2] = Math.max(slice[c + 2], value);
                    }
                }
                list.add(slice);
            }
        } catch (EOFException e) {
            // a data chunk longer than the file: what was read stands
        }
        return list;
    }

    private int sample(byte[] frame, int channel) {
        int bytes = bitsPerSample / 8, at = channel * bytes;
        if (bytes == 1) {
            return ((frame[at] & 0xff) - 128) << 8;
        }
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (frame[at + i] & 0xff) << (8 * i);
        }
        if (format == 3) {
            return Math.max(-32768, Math.min(32767, (int) (Float.intBitsToFloat(value) * 32767)));
        }
        // the highest 16 bits, with the sign
        return (value << (32 - bitsPerSample)) >> 16;
    }

    /**
     * Beat times (s, from startMs) of the samples in startMs..endMs: the loudness (peak of 10 ms slices) that stands
     * out as a clear peak: the loudest within 100 ms each side, over twice the mean of the (up to) 200 ms before it,
     * and at least (1 - threshold) of the loudest slice, so that a higher threshold lets quieter beats count.
     */
    public float[] beats(long startMs, long endMs, float threshold) throws IOException {
        final int slice = 10;
        List<int[]> slices = slices(startMs, slice, (int) ((endMs - startMs + slice - 1) / slice));
        int[] loudness = new int[slices.size()];
        int loudest = 0;
        for (int i = 0; i < loudness.length; i++) {
            int[] s = slices.get(i);
            loudness[i] = Math.max(Math.max(-s[0], -s[1]), Math.max(s[2], s[3]));
            loudest = Math.max(loudest, loudness[i]);
        }
        List<Float> beats = new ArrayList<>();
        for (int i = 0; i < loudness.length; i++) {
            int value = loudness[i];
            if (value <= 0 || value < (1 - threshold) * loudest) {
                continue;
            }
            boolean peak = true;
            long before = 0;
            for (int j = Math.max(0, i - 20); j < Math.min(loudness.length, i + 11) && peak; j++) {
                if (j < i) {
                    before += loudness[j];
                    peak = j < i - 10 || loudness[j] < value;
                } else if (j > i) {
                    peak = loudness[j] <= value;
                }
            }
            int seen = Math.min(i, 20);
            if (peak && seen > 0 && value > 2 * before / seen) {
                beats.add(i * slice / 1000f);
            }
        }
        float[] times = new float[beats.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = beats.get(i);
        }
        return times;
    }

    /**
     * Writes an MP4 of durationMs that holds no samples: ftyp, moov with mvhd and, for a picture, a trak whose tkhd
     * gives its size.
     */
    public static void writeMp4(File file, int durationMs, int width, int height) throws IOException {
        writeMp4(file, durationMs, width, height, 0, 0);
    }

    /**
     * Writes an MP4 as above, with a sound track of durationMs when sampleRate is above 0: a trak whose media (mdia)
     * has its length (mdhd), the handler "soun" (hdlr) and a 16-bit audio sample entry of the rate and channels
     * (stsd).
     */
    public static void writeMp4(File file, int durationMs, int width, int height, int sampleRate, int channels)
            throws IOException {
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(moov);
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(durationMs);
        out.writeInt(0x10000);
        out.writeShort(0x100);
        out.write(new byte[10]);
        writeMatrix(out);
        out.write(new byte[24]);
        out.writeInt((width > 0 && height > 0 ? 2 : 1) + (sampleRate > 0 ? 1 : 0));
        if (width > 0 && height > 0) {
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            writeTkhd(out, 1, durationMs, false, width, height);
        }
        if (sampleRate > 0) {
            writeSoundTrak(out, durationMs, width > 0 && height > 0 ? 2 : 1, sampleRate, channels);
        }
        try (DataOutputStream mp4 = new DataOutputStream(new FileOutputStream(file))) {
            mp4.writeInt(20);
            mp4.writeBytes("ftyp");
            mp4.writeBytes("isom");
            mp4.writeInt(512);
            mp4.writeBytes("isom");
            mp4.writeInt(8 + moov.size());
            mp4.writeBytes("moov");
            moov.writeTo(mp4);
        }
    }

    private static void writeSoundTrak(DataOutputStream out, int durationMs, int trackId, int sampleRate,
                                       int channels) throws IOException {
        // trak (8) + tkhd (92) + mdia (8) + mdhd (32) + hdlr (33) + minf (8) + stbl (8) + stsd (52)
        out.writeInt(8 + 92 + 8 + 32 + 33 + 8 + 8 + 52);
        out.writeBytes("trak");
        writeTkhd(out, trackId, durationMs, true, 0, 0);
        out.writeInt(8 + 32 + 33 + 8 + 8 + 52);
        out.writeBytes("mdia");
        out.writeInt(32);
        out.writeBytes("mdhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(durationMs);
        out.writeInt(0x55c40000);
        out.writeInt(33);
        out.writeBytes("hdlr");
        out.writeInt(0);
        out.writeInt(0);
        out.writeBytes("soun");
        out.write(new byte[13]);
        out.writeInt(8 + 8 + 52);
        out.writeBytes("minf");
        out.writeInt(8 + 52);
        out.writeBytes("stbl");
        out.writeInt(52);
        out.writeBytes("stsd");
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(36);
        out.writeBytes("mp4a");
        out.write(new byte[6]);
        out.writeShort(1);
        out.write(new byte[8]);
        out.writeShort(channels);
        out.writeShort(16);
        out.writeInt(0);
        out.writeInt(sampleRate << 16);
    }

    /**
     * A track header (92 bytes): its id, length, full volume for a sound track, the picture's size
     */
    private static void writeTkhd(DataOutputStream out, int trackId, int durationMs, boolean sound, int width,
                                  int height) throws IOException {
        out.writeInt(92);
        out.writeBytes("tkhd");
        out.writeInt(3);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(trackId);
        out.writeInt(0);
        out.writeInt(durationMs);
        out.write(new byte[12]);
        out.writeShort(sound ? 0x100 : 0);
        out.writeShort(0);
        writeMatrix(out);
        out.writeInt(width << 16);
        out.writeInt(height << 16);
    }

    private static void writeMatrix(DataOutputStream out) throws IOException {
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int value : unity) {
            out.writeInt(value);
        }
    }
}

package com.alvaza.internal.editor;

import android.graphics.BitmapFactory;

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
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's demuxer and audio decoder, under Robolectric (for ShadowEnhanceVideoEditor and
 * ShadowMediaObject2): it reads what a plain reader can of a file: a WAV's header and its PCM (8, 16, 24, 32 bit) or
 * float samples, an MP4's length (mvhd) and picture size (tkhd), a picture's size (it has no length of its own). It
 * writes the MP4 header (no samples) that the stand-in's exports leave, so that the product reads their length back.
 * Anything else it can't read.
 */
public final class MediaFileReader {
    public int durationMs;
    public int width;
    public int height;
    /**
     * WAV only (0 for an MP4)
     */
    public int sampleRate;
    public int channels;
    public int bitsPerSample;
    private int format;
    private long dataOffset;
    private long dataSize;
    private String path;

    /**
     * @return the file's info, or null when it is no WAV, MP4 or picture that can be read
     */
    public static MediaFileReader open(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaFileReader file = new MediaFileReader();
        file.path = path;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            String riff = new String(head, 0, 4, "ISO-8859-1"), wave = new String(head, 8, 4, "ISO-8859-1");
            if (riff.equals("RIFF") && wave.equals("WAVE")) {
                return file.readWav(in) ? file : null;
            }
            boolean picture = riff.equals("RIFF") && wave.equals("WEBP") || riff.startsWith("GIF8")
                    || riff.startsWith("\u0089PNG") || riff.startsWith("BM") || riff.startsWith("\u00ff\u00d8\u00ff");
            in.seek(0);
            if (!picture) {
                return file.readMp4(in, in.length()) && file.durationMs > 0 ? file : null;
            }
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        file.width = options.outWidth;
        file.height = options.outHeight;
        return file;
    }

    private static int le(RandomAccessFile in, int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= in.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    private boolean readWav(RandomAccessFile in) throws IOException {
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
     * Walks the boxes between the file's pointer and end: moov, trak and the length of mvhd, the size of tkhd.
     */
    private boolean readMp4(RandomAccessFile in, long end) throws IOException {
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
            if (name.equals("moov") || name.equals("trak")) {
                readMp4(in, start + size);
            } else if (name.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                durationMs = timescale > 0 ? (int) (duration * 1000 / timescale) : 0;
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
     * The lowest and highest sample (16-bit scale) of each channel in count slices of sliceMs from startMs: per slice
     * {left minimum, right minimum, left maximum, right maximum} (a mono file's right is its left). Slices past the
     * end of the samples are left out.
     */
    public List<int[]> slices(long startMs, double sliceMs, int count) throws IOException {
        List<int[]> list = new ArrayList<>();
        if (sampleRate == 0 || count <= 0 || sliceMs <= 0) {
            return list;
        }
        int frameBytes = channels * (bitsPerSample / 8);
        long frames = frames();
        long frame = startMs * sampleRate / 1000;
        try (InputStream stream = new BufferedInputStream(new FileInputStream(path), 1 << 16)) {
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
        out.writeInt(width > 0 && height > 0 ? 2 : 1);
        if (width > 0 && height > 0) {
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.writeInt(3);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(durationMs);
            out.write(new byte[16]);
            writeMatrix(out);
            out.writeInt(width << 16);
            out.writeInt(height << 16);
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

    private static void writeMatrix(DataOutputStream out) throws IOException {
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int value : unity) {
            out.writeInt(value);
        }
    }
}

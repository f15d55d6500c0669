package eu.syrario.sound.cutter.entity.format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Cuts MPEG 1, 2 and 2.5 layer III audio by whole frames: the frames whose start time lies in
 * [start, end) are copied. A leading ID3v2 tag and a Xing/Info frame are left out.
 */
final class Mp3Cut implements AudioCut {

    /** Bitrates in kbit/s by index: MPEG 1, then MPEG 2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    /** Sample rates by index: MPEG 1, 2 and 2.5. */
    private static final int[][] SAMPLE_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    @Override
    public void cut(File source, File target, long startMs, long endMs) throws IOException {
        byte[] data = AudioCut.readAll(source);
        int offset = id3v2Length(data);
        long samples = 0;
        boolean firstFrame = true;
        try (OutputStream out = new FileOutputStream(target)) {
            while (offset + 4 <= data.length) {
                int[] frame = parseHeader(data, offset);
                if (frame == null) {
                    // not a frame header: look for the next one
                    offset++;
                    continue;
                }
                int length = frame[0];
                if (offset + length > data.length) {
                    break;
                }
                boolean infoFrame = firstFrame && isXingFrame(data, offset);
                firstFrame = false;
                if (!infoFrame) {
                    int sampleRate = frame[1];
                    // the frame starts at samples / sampleRate seconds
                    if (samples * 1000 >= startMs * sampleRate && samples * 1000 < endMs * sampleRate) {
                        out.write(data, offset, length);
                    }
                    samples += frame[2];
                }
                offset += length;
            }
        }
    }

    private static int id3v2Length(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        // the size is syncsafe: 7 bits a byte; a footer adds 10 bytes
        int size = (data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F);
        return 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
    }

    /**
     * Returns the frame length in bytes, the sample rate and the samples in the frame, or null when
     * no layer III header starts at offset.
     */
    private static int[] parseHeader(byte[] data, int offset) {
        int b1 = data[offset + 1] & 0xFF;
        int b2 = data[offset + 2] & 0xFF;
        int version = (b1 >> 3) & 3; // 0: MPEG 2.5, 1: reserved, 2: MPEG 2, 3: MPEG 1
        int layer = (b1 >> 1) & 3; // 1: layer III
        int bitrateIndex = b2 >> 4;
        int sampleRateIndex = (b2 >> 2) & 3;
        if ((data[offset] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
            return null;
        }
        boolean mpeg1 = version == 3;
        int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
        int sampleRate = SAMPLE_RATES[mpeg1 ? 0 : version == 2 ? 1 : 2][sampleRateIndex];
        int padding = (b2 >> 1) & 1;
        int samples = mpeg1 ? 1152 : 576;
        return new int[]{samples / 8 * bitrate / sampleRate + padding, sampleRate, samples};
    }

    /** A Xing or Info tag stands right after the side information of the first frame. */
    private static boolean isXingFrame(byte[] data, int offset) {
        boolean mpeg1 = ((data[offset + 1] >> 3) & 3) == 3;
        boolean mono = ((data[offset + 3] >> 6) & 3) == 3;
        int at = offset + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        if (at + 4 > data.length) {
            return false;
        }
        String tag = new String(data, at, 4, StandardCharsets.US_ASCII);
        return tag.equals("Xing") || tag.equals("Info");
    }
}

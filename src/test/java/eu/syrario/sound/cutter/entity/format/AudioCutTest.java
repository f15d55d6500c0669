/*
 * Plain JUnit tests of the cut operations that AudioFormats.forExtension returns. Each test writes
 * a small MP3 or WAV file byte by byte into a temporary folder, cuts a time range, and checks the
 * bytes that come out. The MP3 test checks that the ID3 tag and the Xing frame are dropped and
 * that only whole frames starting inside the range are kept. The WAV test checks the new header
 * fields and the first and last sample frames.
 */
package eu.syrario.sound.cutter.entity.format;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AudioCutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An MPEG 1 layer III frame at 128 kbit/s, 44.1 kHz, stereo: 417 bytes, 418 padded. */
    private static byte[] mp3Frame(int fill, boolean padded, String tag) {
        // Frame length is 144 * 128000 / 44100 = 417.96 bytes, rounded down to 417; the padding
        // slot adds one byte.
        byte[] frame = new byte[417 + (padded ? 1 : 0)];
        Arrays.fill(frame, (byte) fill);
        // 0xFF 0xFB is the sync word for MPEG 1 layer III without CRC. 0x90 sets bitrate index 9
        // (128 kbit/s) and rate index 0 (44.1 kHz), 0x02 is the padding bit, and a fourth byte of
        // 0 means stereo.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) (0x90 | (padded ? 0x02 : 0));
        frame[3] = 0x00;
        if (tag != null) {
            // Offset 36 is the 4 header bytes plus the 32 bytes of stereo side info, where a Xing
            // tag sits.
            System.arraycopy(tag.getBytes(), 0, frame, 4 + 32, 4);
        }
        return frame;
    }

    @Test
    public void mp3CutKeepsTheFramesStartingInTheSelection() throws Exception {
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        byte[] id3 = new byte[10 + 300];
        System.arraycopy("ID3".getBytes(), 0, id3, 0, 3);
        id3[8] = 2;
        id3[9] = 44; // syncsafe size 2 * 128 + 44 = 300
        id3[20] = (byte) 0xFF; // a sync pattern inside the tag is not a frame
        id3[21] = (byte) 0xFB;
        source.write(id3);
        // This frame holds the Xing tag, so it must count as a header and not as audio at time
        // zero.
        source.write(mp3Frame(0, false, "Xing"));
        byte[][] frames = new byte[10][];
        for (int i = 0; i < frames.length; i++) {
            // Each frame is filled with its index plus 1, so any wrong frame changes the output
            // bytes. Every third frame is padded to 418 bytes, so frame offsets are uneven.
            frames[i] = mp3Frame(i + 1, i % 3 == 0, null);
            source.write(frames[i]);
        }
        File in = folder.newFile("in.mp3");
        Files.write(in.toPath(), source.toByteArray());
        File out = new File(folder.getRoot(), "out.mp3");

        // a frame lasts 1152 / 44100 s: frame 2 starts at 52.2 ms, frames 3 to 6 at 78.4 to 156.7 ms
        AudioFormats.forExtension("mp3").cut.cut(in, out, 53, 157);
        // Frame 2 starts at 52.2 ms, just before 53, so it is left out. Frame 6 at 156.7 ms is the
        // last start before 157, and frame 7 would start at 182.9 ms.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int i = 3; i <= 6; i++) {
            expected.write(frames[i]);
        }
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void wavCutKeepsTheSelectedSampleFramesUnderAFittingHeader() throws Exception {
        int frames = 8000; // one second at 8 kHz, 16 bit stereo: 4 bytes a frame
        // Size is 12 (RIFF) + 24 (fmt) + 14 (LIST: 8 header, 5 data, 1 pad) + 8 (data header) +
        // 32000 sample bytes.
        ByteBuffer wav = ByteBuffer.allocate(12 + 24 + 14 + 8 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVE".getBytes());
        // PCM format 1, 2 channels, 8000 Hz, byte rate 8000 * 4 = 32000, block align 4, 16 bits
        // per sample.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16);
        wav.put("LIST".getBytes()).putInt(5).put(new byte[6]); // odd size, padded
        wav.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // Each sample frame holds its own index as a little-endian int, so an int read from
            // the output tells which source frame it came from.
            wav.putInt(i);
        }
        File in = folder.newFile("in.wav");
        Files.write(in.toPath(), wav.array());
        File out = new File(folder.getRoot(), "out.wav");

        // 250 to 500 ms at 8000 frames a second is frames 2000 to 3999, which is 2000 frames.
        AudioFormats.forExtension("wav").cut.cut(in, out, 250, 500);

        ByteBuffer cut = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The output is a 44-byte header, with the LIST chunk gone, followed by 8000 data bytes.
        // Offset 24 is the sample rate, 40 the data size, and 44 the first frame.
        assertEquals(44 + 2000 * 4, cut.limit());
        assertEquals(cut.limit() - 8, cut.getInt(4));
        assertEquals(8000, cut.getInt(24));
        assertEquals(2000 * 4, cut.getInt(40));
        assertEquals(2000, cut.getInt(44));
        // The last int is frame 3999, so the end of the range is excluded.
        assertEquals(3999, cut.getInt(cut.limit() - 4));
    }
}

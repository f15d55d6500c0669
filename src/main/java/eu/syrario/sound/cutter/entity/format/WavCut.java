/*
 * Cuts a RIFF WAVE file by time. The whole file is read into a little-endian buffer, the fmt and
 * data chunks are located, and the millisecond bounds become sample-frame indices. A new file is
 * then written with only the copied fmt chunk and a data chunk holding the chosen frames. Any
 * other chunk is dropped.
 */
package eu.syrario.sound.cutter.entity.format;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Cuts RIFF WAVE audio by whole sample frames (block align): the frames whose start time lies in
 * [start, end) are copied behind a new header whose sizes fit them.
 */
final class WavCut implements AudioCut {

    @Override
    public void cut(File source, File target, long startMs, long endMs) throws IOException {
        // The buffer is little-endian, so each getInt reads a RIFF field as stored and compares it
        // with the constants below.
        ByteBuffer wav = ByteBuffer.wrap(AudioCut.readAll(source)).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.limit() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
            throw new IOException("Not a WAVE file: " + source);
        }
        int fmt = -1;
        int data = -1;
        // Each chunk is an 8-byte id and size followed by a body padded to an even length. For
        // example, size 17 gives a step of 8 + 18 = 26. A later chunk with the same id replaces an
        // earlier one.
        for (int chunk = 12; chunk + 8 <= wav.limit(); chunk += 8 + ((wav.getInt(chunk + 4) + 1) & ~1)) {
            int id = wav.getInt(chunk);
            if (id == 0x20746d66) { // "fmt "
                fmt = chunk;
            } else if (id == 0x61746164) { // "data"
                data = chunk;
            }
        }
        if (fmt < 0 || data < 0) {
            throw new IOException("No fmt or data chunk in " + source);
        }
        int fmtSize = wav.getInt(fmt + 4);
        // The fmt body starts at fmt + 8. The sample rate is its second field, at fmt + 12, and
        // block align is at fmt + 20. The rate is held as a long so the products below are
        // computed in long.
        long sampleRate = wav.getInt(fmt + 12);
        int blockAlign = wav.getShort(fmt + 20);
        // The data size is capped at the bytes actually present, then divided into whole frames.
        int frames = Math.min(wav.getInt(data + 4), wav.limit() - data - 8) / blockAlign;
        // the first frame at or after each time
        long first = Math.min(frames, (startMs * sampleRate + 999) / 1000);
        // Both bounds round up and are capped at the frame count. For example, 1 ms at 44100 Hz
        // gives (44100 + 999) / 1000 = 45. An end at or before the start gives size 0.
        long end = Math.min(frames, (endMs * sampleRate + 999) / 1000);
        int size = (int) Math.max(0, end - first) * blockAlign;

        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so reverseBytes stores the sizes little-endian.
            // The RIFF size is "WAVE" (4), plus the fmt chunk (8 + fmtSize), plus the data chunk
            // (8 + size), plus one pad byte when size is odd.
            out.writeInt(Integer.reverseBytes(4 + 8 + fmtSize + 8 + size + (size & 1)));
            out.writeBytes("WAVE");
            out.write(wav.array(), fmt, 8 + fmtSize);
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(wav.array(), data + 8 + (int) first * blockAlign, size);
            if ((size & 1) != 0) {
                out.write(0);
            }
        }
    }
}

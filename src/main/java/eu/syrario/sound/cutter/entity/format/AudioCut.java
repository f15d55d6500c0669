package eu.syrario.sound.cutter.entity.format;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the part of an audio file that lies between two times into a new file of the same
 * format.
 */
public interface AudioCut {

    void cut(File source, File target, long startMs, long endMs) throws IOException;

    static byte[] readAll(File source) throws IOException {
        byte[] data = new byte[(int) source.length()];
        try (InputStream in = new FileInputStream(source)) {
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    throw new IOException("Unexpected end of " + source);
                }
                read += count;
            }
        }
        return data;
    }
}

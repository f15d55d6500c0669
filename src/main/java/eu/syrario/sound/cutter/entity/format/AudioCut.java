package eu.syrario.sound.cutter.entity.format;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Copies the part of an audio file that lies between two times into a new file of the same
 * format.
 */
public interface AudioCut {

    void cut(File source, File target, long startMs, long endMs) throws IOException;

    static byte[] readAll(File source) throws IOException {
        byte[] data = new byte[(int) source.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(source))) {
            in.readFully(data);
        }
        return data;
    }
}

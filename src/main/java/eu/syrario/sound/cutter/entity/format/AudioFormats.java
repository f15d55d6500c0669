package eu.syrario.sound.cutter.entity.format;

/**
 * The audio formats the editor cuts.
 */
public enum AudioFormats {
    MP3("mp3", "audio/mpeg"),
    WAV("wav", "audio/x-wav");

    public final String extension;
    public final String mimeType;

    AudioFormats(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public static String[] getExtensions() {
        AudioFormats[] formats = values();
        String[] extensions = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            extensions[i] = formats[i].extension;
        }
        return extensions;
    }
}

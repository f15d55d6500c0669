package eu.syrario.sound.cutter.entity.format;

/**
 * The audio formats the editor cuts, each with its extension, mime type and cut.
 */
public enum AudioFormats {
    MP3("mp3", "audio/mpeg", new Mp3Cut()),
    WAV("wav", "audio/x-wav", new WavCut());

    public final String extension;
    public final String mimeType;
    public final AudioCut cut;

    AudioFormats(String extension, String mimeType, AudioCut cut) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.cut = cut;
    }

    public static String[] getExtensions() {
        AudioFormats[] formats = values();
        String[] extensions = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            extensions[i] = formats[i].extension;
        }
        return extensions;
    }

    /**
     * The format of a file name's extension, or null when it is not supported.
     */
    public static AudioFormats forExtension(String extension) {
        for (AudioFormats format : values()) {
            if (format.extension.equals(extension)) {
                return format;
            }
        }
        return null;
    }
}

package eu.syrario.sound.cutter.entity;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Audio.Media;
import android.text.format.DateUtils;

import eu.syrario.sound.cutter.RingtoneTarget;

import java.util.concurrent.TimeUnit;

/**
 * Defines audio file metadata.
 */
public class Song implements Parcelable {
    /**
     * mimeType defaults to "audio/mpeg", and that value remains after unparcelling and for songs
     * built by fromRetriever.
     */
    private String title, artist, path, albumArtUri, durationText, mimeType = "audio/mpeg";
    private String albumId;
    private Uri uri;
    private long duration, size;

    private RingtoneTarget ringtoneTarget;
    private long id;

    public Song() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Every other field keeps its
     * default, such as a null uri and a zero id.
     */
    protected Song(final Parcel in) {
        title = in.readString();
        artist = in.readString();
        path = in.readString();
        duration = in.readLong();
    }

    public Song setId(final long id) {
        this.id = id;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Song setUri(final Uri uri) {
        this.uri = uri;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Song setTitle(final String title) {
        this.title = title;
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public Song setArtist(final String artist) {
        this.artist = artist;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Song setPath(final String path) {
        this.path = path;
        return this;
    }

    public String getAlbumId() {
        return albumId;
    }

    public Song setAlbumId(final String albumId) {
        this.albumId = albumId;
        return this;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public Song setAlbumArtUri(final String uri) {
        if (uri != null) {
            if (uri.startsWith("file://")) {
                this.albumArtUri = uri;
            } else {
                this.albumArtUri = "file://" + uri;
            }
        } else {
            this.albumArtUri = null;
        }
        return this;
    }

    public String getFilePath() {
        return path == null ? null : path.replaceFirst("file://", "").replaceAll("%20", " ");
    }

    public String getMimeType() {
        return mimeType;
    }

    public Song setMimeType(final String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public RingtoneTarget getRingtoneTarget() {
        return ringtoneTarget;
    }

    public Song setRingtoneTarget(final RingtoneTarget ringtoneTarget) {
        this.ringtoneTarget = ringtoneTarget;
        return this;
    }

    public long getSize() {
        return size;
    }

    public Song setSize(final long size) {
        this.size = size;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationText() {
        // Recomputed from duration on each call. toSeconds truncates, so 185999 ms is shown as 185
        // seconds, that is three minutes five.
        return DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(duration));
    }

    public Song setDuration(final long duration) {
        this.duration = duration;
        this.durationText = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(duration));
        return this;
    }

    /**
     * path holds the full uri string, and no uri, id or mime type is set. If the retriever has no
     * duration, extractMetadata returns null and Long.parseLong throws NumberFormatException.
     */
    public static Song fromRetriever(final Uri uri, final MediaMetadataRetriever retriever) {
        return new Song()
                .setAlbumId(String.valueOf(Integer.MIN_VALUE))
                .setPath(uri.toString())
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)))
                ;
    }

    public static Song fromCursor(final Uri uri, final Cursor cursor) {
        final long songId = cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID));
        // Appends the row id to the table URI, so id 42 gives the table URI followed by /42, which
        // addresses that single song.
        final Uri songUri = Uri.withAppendedPath(uri, "" + songId);
        // Each column is looked up by name, so the cursor must carry all seven columns read below.
        return new Song()
                .setId(songId)
                .setUri(songUri)
                .setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE)))
                .setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM_ID)))
                .setPath(cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)))
                .setArtist(cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST)))
                .setTitle(cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE)))
                .setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(Media.DURATION)))
                ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeLong(duration);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(final Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(final int size) {
            return new Song[size];
        }
    };
}

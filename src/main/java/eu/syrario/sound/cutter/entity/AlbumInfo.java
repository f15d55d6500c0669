/*
 * Holds a media-store album's id and album-art path as strings; the setters return this so calls
 * can be chained.
 */
package eu.syrario.sound.cutter.entity;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Albums;

/**
 * Defines album metadata.
 */
public class AlbumInfo {
    private String id, albumArt;

    public String getId() {
        return id;
    }

    public AlbumInfo setId(final String id) {
        this.id = id;
        return this;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public AlbumInfo setAlbumArt(final String uri) {
        this.albumArt = uri;
        return this;
    }

    /**
     * Reads the current row by column name, so any projection that contains Albums._ID and
     * Albums.ALBUM_ART works; a missing column makes getColumnIndexOrThrow throw.
     */
    public static AlbumInfo fromCursor(final Cursor cursor) {
        return new AlbumInfo()
                .setId(cursor.getString(cursor.getColumnIndexOrThrow(Albums._ID)))
                .setAlbumArt(cursor.getString(cursor.getColumnIndexOrThrow(Albums.ALBUM_ART)))
                ;
    }
}

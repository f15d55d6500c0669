/*
 * Lists audio albums from the media store. buildQuery pairs the table URI chosen by the subclass
 * with a two-column projection, BaseLoader runs the query, and readRow turns each row into an
 * AlbumInfo.
 */
package eu.syrario.sound.cutter.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;

import eu.syrario.sound.cutter.entity.AlbumInfo;

public abstract class AlbumLoader extends BaseLoader<AlbumInfo> {

    /**
     * AlbumInfo.fromCursor reads both columns by name, so dropping either one makes it throw.
     */
    protected final String[] projection = new String[]{
            Albums._ID,
            Albums.ALBUM_ART,
    };

    @Override
    protected AlbumInfo readRow(Cursor cursor) {
        return toAlbumInfo(cursor);
    }

    protected AlbumLoader(Context context) {
        super(context);
    }

    protected abstract Uri getContentUri();

    protected AlbumInfo toAlbumInfo(Cursor cursor) {
        return AlbumInfo.fromCursor(cursor);
    }

    /**
     * No selection is built, so the search argument is ignored and every album row in the table
     * comes back.
     */
    @Override
    protected QueryParams buildQuery(String search) {
        QueryParams queryParams = new QueryParams();

        queryParams.uri = getContentUri();
        queryParams.projection = projection;

        return queryParams;
    }
}

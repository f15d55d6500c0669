/*
 * Finds audio files whose path ends in one of the ExtensionFilter extensions, skipping paths that
 * contain espeak-data/scratch. When a search text is given, it also matches that text against
 * title, artist or album. buildQuery collects its arguments in the same order as the ?
 * placeholders in the selection. BaseLoader runs the query, and readRow builds each Song against
 * the subclass's content URI.
 */
package eu.syrario.sound.cutter.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import eu.syrario.sound.cutter.data.ExtensionFilter;
import eu.syrario.sound.cutter.entity.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the media store for songs data, optionally filtered by a search text.
 */
public abstract class SongLoader extends BaseLoader<Song> {

    /**
     * Projection used in DB query.
     */
    private static final String[] SONG_PROJECTION = new String[]{
            /*0*/Media._ID, /*1*/Media.DATA, /*2*/Media.TITLE,
            /*3*/Media.ARTIST, /*4*/Media.ALBUM, /*5*/Media.IS_RINGTONE,
            /*6*/Media.IS_ALARM, /*7*/Media.IS_NOTIFICATION, /*8*/Media.IS_MUSIC,
            /*9*/Media.DURATION, /*10*/Media.ALBUM_ID, /*11*/Media.ALBUM_KEY,
            /*12*/"\"" + Media.EXTERNAL_CONTENT_URI + "\"", // pseudo column for holding a Uri to song.
            /*13*/Media.MIME_TYPE
    };


    /**
     * List of columns from {@link #SONG_PROJECTION} you want to read data from.
     * Override this if your implementation uses custom projection.
     * By default it returns {@link #SONG_PROJECTION}.
     */
    protected String[] getProjection() {
        // An override must keep every column Song.fromCursor reads by name (_ID, MIME_TYPE,
        // ALBUM_ID, DATA, ARTIST, TITLE, DURATION), or getColumnIndexOrThrow throws.
        return SONG_PROJECTION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Song readRow(Cursor cursor) {
        return toSong(cursor);
    }

    public SongLoader(Context context) {
        super(context);
    }

    /**
     * Override this to implement preprocessing for a cursor.
     */
    protected Song toSong(Cursor cursor) {
        return Song.fromCursor(getContentUri(),cursor);
    }

    @Override
    protected QueryParams buildQuery(String search) {
        List<String> args = new ArrayList<>();

        final StringBuilder where = new StringBuilder();
        where.append("(((");

        // The builder starts as "(((" with length 3, so only the first extension skips the OR. If
        // the extensions were mp3 and wav, the group would read "(((DATA LIKE ?) OR (DATA LIKE ?)"
        // with the arguments "%.mp3" and "%.wav".
        for (String extension : ExtensionFilter.getExtensions()) {
            args.add("%." + extension);
            if (where.length() > 3) {
                where.append(" OR ");
            }
            where.append("(")
                    .append(Media.DATA)
                    .append(" LIKE ?")
                    .append(")");
        }
        where.append("))");

        where.append(" AND ");
        where.append("(");
        where.append(Media.DATA).append(" NOT LIKE ?");

        String filterExclude = "%espeak-data/scratch%";
        // Added after all extension patterns because its placeholder comes after theirs; the
        // following "))" closes both the exclusion and the outermost group.
        args.add(filterExclude);

        where.append("))");

        String query = null;
        if (!TextUtils.isEmpty(search)) {
            // TextUtils.isEmpty treats null and "" alike, so either one skips the text filter.
            // "rock" becomes "%rock%", and any % or _ in the search acts as a LIKE wildcard.
            query = "%" + search + "%";
        }

        if (query != null) {
            where.append(" AND ");
            where.append("(");
            where.append("(").append(Media.TITLE).append(" LIKE ?").append(")");
            // The same pattern is added three times, once per placeholder, in title, artist, album
            // order.
            args.add(query);
            where.append(" OR ");
            where.append("(").append(Media.ARTIST).append(" LIKE ?").append(")");
            args.add(query);
            where.append(" OR ");
            where.append("(").append(Media.ALBUM).append(" LIKE ?").append(")");
            args.add(query);
            where.append(")");
        }

        final String selection = where.toString();
        final String[] selectionArgs = args.toArray(new String[args.size()]);

        QueryParams queryParams = new QueryParams();

        queryParams.uri = getContentUri();
        queryParams.projection = getProjection();
        // sortOrder stays null, so rows arrive in the provider's default order.
        queryParams.selection = selection;
        queryParams.selectionArgs = selectionArgs;

        return queryParams;
    }

    protected abstract Uri getContentUri();
}

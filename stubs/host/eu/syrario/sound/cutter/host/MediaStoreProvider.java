/*
 * An in-memory SQLite media store: each call's uri picks the table by its third segment and the
 * volume by its first, with every query filtered by volume and, given a fourth segment, by row id.
 */
package eu.syrario.sound.cutter.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's media store, which Robolectric lacks (a device part, not rebuilt):
 * audio rows and albums of the external and internal volumes in SQLite, under the authority
 * "media" (and "0@media", as RingtoneManager asks). Queries, inserts and updates run for real on
 * content://media/VOLUME/audio/media[/ID] and content://media/VOLUME/audio/albums; the volume
 * "external_primary", which the framework names for files under /storage/emulated, is "external".
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
                + " title TEXT, artist TEXT, album TEXT, album_id TEXT, album_key TEXT, duration INTEGER,"
                + " mime_type TEXT, _size INTEGER, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, album_art TEXT)");
        return true;
    }

    /** The table, and a where clause with its arguments for the volume and the row id. */
    private static final class Target {
        final String table;
        final String where;
        final List<String> args = new ArrayList<>();

        Target(Uri uri, String selection, String[] selectionArgs) {
            List<String> segments = uri.getPathSegments();
            table = segments.get(2);
            if (!table.equals("media") && !table.equals("albums")) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            StringBuilder clause = new StringBuilder("volume = ?");
            args.add(volume(uri));
            if (segments.size() > 3) {
                clause.append(" AND _id = ?");
                args.add(segments.get(3));
            }
            if (selection != null && !selection.isEmpty()) {
                clause.append(" AND (").append(selection).append(')');
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            where = clause.toString();
        }

        String[] args() {
            return args.toArray(new String[0]);
        }
    }

    private static String volume(Uri uri) {
        String volume = uri.getPathSegments().get(0);
        return "external_primary".equals(volume) ? "external" : volume;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri, selection, selectionArgs);
        return db.query(target.table, projection, target.where, target.args(), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // Only an item uri yields a type, taken from the row's mime_type; a directory uri
            // gives null here, whereas the platform media store answers it with a directory MIME
            // type.
            return uri.getPathSegments().size() > 3 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri, null, null);
        ContentValues row = new ContentValues(values);
        row.put("volume", volume(uri));
        return ContentUris.withAppendedId(uri, db.insertOrThrow(target.table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        return db.update(target.table, values, target.where, target.args());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        return db.delete(target.table, target.where, target.args());
    }
}

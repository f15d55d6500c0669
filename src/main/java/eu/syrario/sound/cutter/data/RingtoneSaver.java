/*
 * Flags an audio file in the media store for a RingtoneTarget and makes it the system default for
 * that target. saveAsRingtone first sets the target's flag on an existing row matched by file
 * path. When no row matches, insertRecord builds a full row from the Song and inserts it. The
 * resulting content Uri then goes to RingtoneManager. Insert and default-setting failures come
 * back as TaskResult errors instead of exceptions.
 */
package eu.syrario.sound.cutter.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import eu.syrario.sound.cutter.ErrorMessages;
import eu.syrario.sound.cutter.RingtoneTarget;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.entity.TaskResult;

public class RingtoneSaver {

    private final Context context;
    private final ContentResolver resolver;

    public RingtoneSaver(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns the Uri that was made the default. On the update path a Song without a Uri gets one
     * from a query, so the Song is changed as a side effect.
     */
    public TaskResult<Uri> saveAsRingtone(Song song, RingtoneTarget type) {
        String path = song.getPath();
        // getContentUriForPath chooses the internal or external audio table by where the path
        // lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentValues values = new ContentValues(1);
        // Only the target's flag column is written, so the other flags of an existing row keep
        // their values.
        values.put(type.mediaStoreColumn, true);

        // update an existing media record first, insert a new one otherwise
        int updated = resolver.update(uri, values, "_data=?", new String[]{path});
        if (updated > 0) {

            // The lookup can yield null or Uri.EMPTY, and that value is passed on to
            // setDefaultRingtone as it is.
            if (song.getUri() == null) {
                song.setUri(queryExistingUri(uri, path));
            }

            return setDefaultRingtone(song.getUri(), type);
        } else {
            // When no row was updated, a new record is inserted. Its type flags come from
            // song.getRingtoneTarget().
            TaskResult<Uri> result = insertRecord(song);
            if (!result.isSuccess()) {
                return result;
            }
            return setDefaultRingtone(result.getValue(), type);
        }
    }

    /**
     * Finds the row by file path and builds its Uri from the first match's id and the second
     * projected value.
     */
    private Uri queryExistingUri(Uri uri, String path) {

        Cursor cursor = null;
        try {
            // The second projection entry is the external content Uri text in double quotes, read
            // back below as the base that the row id is appended to.
            cursor = resolver.query(uri, new String[]{
                    BaseColumns._ID,
                    "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
            }, "_data=?", new String[]{path}, "");

            // No cursor or no matching row gives null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            // Only the first match is used. For example, id 42 with a base ending in /media gives
            // a Uri ending in /media/42.
            long rowId = cursor.getLong(0);
            String base = cursor.getString(1);
            // An empty base yields Uri.EMPTY rather than null, so callers get a non-null but empty
            // Uri.
            if (TextUtils.isEmpty(base)) {
                return Uri.EMPTY;
            } else {
                return Uri.withAppendedPath(Uri.parse(base), "" + rowId);
            }

        } finally {
            // Closing in finally releases the cursor on the early returns and when the query
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * A SecurityException maps to PERMISSION_DENIED. Any other failure, a refused insert included,
     * maps to a generic message.
     */
    public TaskResult<Uri> insertRecord(Song song) {
        ContentValues values = buildValues(song);
        Uri uri;
        try {
            // The table is chosen from the path just as in saveAsRingtone, so the insert lands in
            // the table where the update was tried.
            Uri filesUri = MediaStore.Audio.Media.getContentUriForPath(song.getPath());
            uri = resolver.insert(filesUri, values);
        } catch (SecurityException ex) {
            return TaskResult.fromError(ErrorMessages.ErrorCode.PERMISSION_DENIED);
        } catch (Exception ex) {
            return TaskResult.fromMessage("Cannot insert record.");
        }
        // A provider may refuse the insert by returning no Uri instead of throwing.
        if (uri == null) {
            return TaskResult.fromMessage("Cannot insert record.");
        }

        return TaskResult.fromValue(uri);
    }

    /**
     * Makes uri the system default for the target's RingtoneManager type and returns the same Uri
     * on success. Writing system settings can throw SecurityException, which maps to
     * PERMISSION_DENIED.
     */
    private TaskResult<Uri> setDefaultRingtone(Uri uri, RingtoneTarget target) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, target.ringtoneManagerType, uri);
        } catch (SecurityException ex) {
            return TaskResult.fromError(ErrorMessages.ErrorCode.PERMISSION_DENIED);
        } catch (Exception ex) {
            return TaskResult.fromMessage("Something went wrong. Cannot set default ringtone.");
        }

        return TaskResult.fromValue(uri);
    }

    /**
     * Builds the full row for a new record from the Song's path, title, size, MIME type, artist
     * and duration, plus one flag per target.
     */
    private ContentValues buildValues(Song song) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, song.getPath());
        values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, song.getSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, song.getMimeType());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.AudioColumns.DURATION, song.getDuration());

        RingtoneTarget target = song.getRingtoneTarget();
        // Exactly one type flag is true, the one equal to song.getRingtoneTarget(). A null target
        // leaves all of them false.
        for (RingtoneTarget type : RingtoneTarget.values()) {
            values.put(type.mediaStoreColumn, type.equals(target));
        }

        return values;
    }
}

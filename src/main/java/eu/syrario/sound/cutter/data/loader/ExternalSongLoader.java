/*
 * Points the song loader at the external-storage audio table, which also becomes the base of each
 * Song's uri.
 */
package eu.syrario.sound.cutter.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class ExternalSongLoader extends SongLoader {

    public ExternalSongLoader(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
}

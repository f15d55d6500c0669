/*
 * Points the album loader at the external-storage albums table; AlbumLoader builds the query and
 * BaseLoader runs it.
 */
package eu.syrario.sound.cutter.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class ExternalAlbumLoader extends AlbumLoader {

    public ExternalAlbumLoader(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    }
}

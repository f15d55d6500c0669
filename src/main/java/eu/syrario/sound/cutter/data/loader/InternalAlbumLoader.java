/*
 * Points the album loader at the internal-storage albums table; AlbumLoader builds the query and
 * BaseLoader runs it.
 */
package eu.syrario.sound.cutter.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class InternalAlbumLoader extends AlbumLoader {

    public InternalAlbumLoader(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
    }
}

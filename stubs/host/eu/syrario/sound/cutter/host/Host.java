package eu.syrario.sound.cutter.host;

import android.Manifest;
import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, for the start and the tests: what a phone would give the
 * app before it runs.
 */
public final class Host {

    private Host() {
    }

    /** Registers the content providers the app needs and, unless told otherwise, grants its permissions. */
    public static void prepare(boolean grantPermissions) {
        // Robolectric creates no manifest content providers by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (grantPermissions) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS);
        }
    }
}

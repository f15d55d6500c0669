/*
 * Readies the Robolectric process as a phone would be before the app runs. prepare makes a
 * temporary external storage folder, which is deleted at JVM exit, and grants the permissions.
 * seedMedia and seedContacts register in-memory providers and fill them from tab-separated files,
 * copying the shipped audio and cover files into place and giving Robolectric's retriever and
 * player shadows the metadata for them. prepare has to run first, since the seeded paths lie under
 * its storage folder.
 */
package eu.syrario.sound.cutter.host;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, for the start and the tests: what a phone would give the
 * app before it runs.
 */
public final class Host {

    private Host() {
    }

    /**
     * Registers the content providers the app needs and, unless told otherwise, grants its
     * permissions. External storage gets a fresh folder under /storage/emulated, since the
     * framework tells the media store's volumes apart by that path.
     */
    public static void prepare(boolean grantPermissions) throws IOException {
        Path root = Files.createTempDirectory(Files.createDirectories(Paths.get("/storage/emulated")), "0-");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(root.toFile())));
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        // Robolectric creates no manifest content providers by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (grantPermissions) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS);
        }
    }

    /** The root of a media store volume's files: external storage, or a stand-in system folder. */
    public static File volumeRoot(String volume) {
        return "external".equals(volume) ? Environment.getExternalStorageDirectory()
                : new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "system");
    }

    /**
     * Registers the media store stand-in and seeds it from stubs/host/media/tracks.tsv, copying the
     * shipped files to their paths.
     */
    public static MediaStoreProvider seedMedia() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowContentResolver.registerProviderInternal("0@media", store);
        File shipped = new File("stubs/host/media");
        for (String line : Files.readAllLines(new File(shipped, "tracks.tsv").toPath())) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] column = line.split("\t");
            File file = new File(volumeRoot(column[0]), column[1]);
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("title", column[3]);
            row.put("artist", column[4]);
            row.put("album", column[5]);
            row.put("album_id", column[6]);
            row.put("album_key", column[5].toLowerCase());
            row.put("duration", Long.parseLong(column[8]));
            row.put("mime_type", column[9]);
            row.put("is_music", true);
            if (!"-".equals(column[2])) {
                copy(new File(shipped, column[2]), file);
                row.put("_size", file.length());
                describe(file, column[3], column[4], column[8]);
            }
            Uri volume = Uri.parse("content://media/" + column[0] + "/audio");
            app.getContentResolver().insert(Uri.withAppendedPath(volume, "media"), row);
            if (!"-".equals(column[7])) {
                File art = new File(volumeRoot(column[0]), "Album art/" + column[6] + ".png");
                copy(new File(shipped, column[7]), art);
                ContentValues album = new ContentValues();
                album.put("_id", column[6]);
                album.put("album_art", art.getPath());
                app.getContentResolver().insert(Uri.withAppendedPath(volume, "albums"), album);
            }
        }
        return store;
    }

    /** Registers the contacts stand-in and seeds it from stubs/host/contacts.tsv. */
    public static void seedContacts() throws IOException {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (String line : Files.readAllLines(new File("stubs/host/contacts.tsv").toPath())) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] column = line.split("\t");
            ContentValues contact = new ContentValues();
            contact.put("display_name", column[0]);
            contact.put("starred", Integer.parseInt(column[1]));
            contact.put("times_contacted", Integer.parseInt(column[2]));
            contact.put("last_time_contacted", Long.parseLong(column[3]));
            contact.put("custom_ringtone", "-".equals(column[4]) ? null : column[4]);
            contacts.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Gives Robolectric's MediaMetadataRetriever and MediaPlayer, which read no file, what a
     * phone would read from it.
     */
    public static void describe(File file, String title, String artist, String durationMs) {
        for (DataSource source : new DataSource[]{DataSource.toDataSource(file.getPath()),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(durationMs), 0));
        }
    }
}

/*
 * Robolectric tests of the track list: before each test, start() prepares a fresh host with
 * permissions granted and the seeded media store, launches MainActivity, and keeps its
 * TracksFragment and the RecyclerView it shows. Loading runs off the main thread, so each check on
 * the list comes after awaitLoad, which advances the main looper until the loading indicator is
 * gone. The tests check the order of the rows and their album art, narrowing by search, the
 * ringtone menu action, a media store swapped for one that fails, and the loaders' selection rules
 * called directly.
 */
package eu.syrario.sound.cutter.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.activity.MainActivity;
import eu.syrario.sound.cutter.adapter.TrackAdapter;
import eu.syrario.sound.cutter.data.loader.ExternalSongLoader;
import eu.syrario.sound.cutter.data.loader.InternalSongLoader;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.host.Host;
import eu.syrario.sound.cutter.host.MediaStoreProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TracksFragmentTest {

    /**
     * Set by start() before every test; list is read through its laid-out child views, not through
     * its adapter.
     */
    private MainActivity activity;
    private TracksFragment fragment;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // Must come before seedMedia, which copies the track files under the external storage
        // folder that prepare sets.
        Host.prepare(true);
        Host.seedMedia();
        // Baseline taken before the activity launches, so the loop below can tell when this test's
        // cover has been counted.
        int covers = Picasso.get().getSnapshot().transformedBitmapCount;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (TracksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        list = activity.findViewById(R.id.track_list);
        awaitLoad(activity);
        // Picasso's worker reports the cover's decode, then its transform, to a stats thread whose
        // queue and clock are reset between tests; a report left over from one test could arrive
        // out of order and kill that thread. The test waits until both are counted.
        for (int i = 0; i < 200 && Picasso.get().getSnapshot().transformedBitmapCount == covers; i++) {
            // At most 200 rounds: about 2 s of real sleep and 20 s of looper time, after which the
            // test goes on whether or not the count moved.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Gives up quietly after 200 rounds, which is 2 s of real sleep and 100 s of looper time;
     * callers then assert on whatever is shown.
     */
    static void awaitLoad(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.loading_indicator);
        for (int i = 0; i < 200 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * Only rows attached to the RecyclerView are read, so rows scrolled off screen would be
     * missing.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsSupportedTracksExternalFirstWithAlbumArt() throws Exception {
        // The two external tracks come before the internal "Classic Ring".
        assertEquals(Arrays.asList("Morning Bell", "Soft Tone", "Classic Ring"), titles());

        List<Song> tracks = new ArrayList<>();
        ((TrackAdapter) list.getAdapter()).setMenuListener((view, position, track) -> tracks.add(track));
        // Reloads the unfiltered list and waits, so the rows clicked below are freshly loaded.
        fragment.search(null);
        awaitLoad(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The clicks go in row order, so index 0 of tracks is the first row's song.
            list.getChildAt(i).findViewById(R.id.image_context_menu).performClick();
        }
        // Host copies a cover to "Album art/<album_id>.png" under the volume root, so this path
        // shows the first track's album got a cover row.
        assertTrue(tracks.get(0).getAlbumArtUri().endsWith("Album art/1.png"));
        // The second track's album got no albums row, which gives no art URI.
        assertNull(tracks.get(1).getAlbumArtUri());
    }

    @Test
    public void searchNarrowsByTitleArtistOrAlbum() throws Exception {
        // "studio" is not in the title "Soft Tone", so it matches through the artist or the album.
        fragment.search("studio");
        awaitLoad(activity);
        assertEquals(Arrays.asList("Soft Tone"), titles());

        // "BELLS" is not a substring of the title "Morning Bell", so this match comes through the
        // artist or the album, with case ignored.
        fragment.search("BELLS");
        awaitLoad(activity);
        assertEquals(Arrays.asList("Morning Bell"), titles());
    }

    @Test
    public void menuSetsTheDefaultRingtone() {
        // Child 1 is the second row, "Soft Tone", whose media store row is id 2 on the external
        // volume.
        list.getChildAt(1).findViewById(R.id.image_context_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow shows no real popup, so the item's click is delivered by calling the listener
        // directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_set_ringtone));
        assertEquals(Uri.parse("content://media/external/audio/media/2"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    /** A media store that fails: its queries throw, and it refuses inserts without a throw. */
    public static class FailingStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any query fails, so a list load from this store cannot return rows.
            throw new IllegalStateException("disk I/O error");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The insert is refused by returning no Uri rather than by throwing; the ringtone
            // action below then shows the toast "Cannot insert record.".
            return null;
        }
    }

    @Test
    public void aFailingMediaStoreIsReportedAndEndsTheLoading() throws Exception {
        // Swapped in after start() has loaded, so the rows on screen still come from the seeded
        // store while later calls to "media" reach this one.
        Robolectric.setupContentProvider(FailingStore.class, "media");
        list.getChildAt(1).findViewById(R.id.image_context_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_set_ringtone));
        assertEquals("Cannot insert record.", ShadowToast.getTextOfLatestToast());

        fragment.search("Bell");
        awaitLoad(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        // After the failed query the list is empty and the indicator is gone, rather than the
        // screen being left loading.
        assertEquals(Arrays.asList(), titles());
    }

    @Test
    public void selectionRules() {
        // only supported extensions, nothing under espeak-data/scratch
        assertEquals(2, new ExternalSongLoader(activity).load(null).size());
        // An empty search string works like no filter: "Classic Ring" comes first from the
        // internal volume.
        assertEquals("Classic Ring", new InternalSongLoader(activity).load("").get(0).getTitle());
        // the search is a substring of title, artist or album
        assertEquals("Morning Bell", new ExternalSongLoader(activity).load("rning").get(0).getTitle());
        assertEquals(0, new ExternalSongLoader(activity).load("Android").size());
    }
}

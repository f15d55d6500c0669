/*
 * Robolectric tests of MainActivity's navigation drawer and of the section fragment held in
 * R.id.fragment_content. select runs a drawer item's action and drains the main looper, so
 * fragment changes and started intents are done before the asserts. section returns the fragment
 * currently shown. The tests check the start state, the share and feedback intents, that the file
 * browser and its folder survive recreation, and that after Host.prepare(false) asking for the
 * file browser leaves the library showing.
 */
package eu.syrario.sound.cutter.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.adapter.FileBrowserAdapter;
import eu.syrario.sound.cutter.fragment.TracksFragment;
import eu.syrario.sound.cutter.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment section(MainActivity activity) {
        // Looks the fragment up by container id, so it returns whichever section was committed
        // there last.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static void select(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Acts as a tap on the item without opening the drawer.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDrawerAndLibrary() throws Exception {
        Host.prepare(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Five drawer items, with the library first and feedback last.
        assertEquals(5, menu.size());
        assertEquals("Track library", menu.getItem(0).getTitle().toString());
        assertEquals("Feedback", menu.getItem(4).getTitle().toString());
        // The library is shown at start without any item being selected.
        assertTrue(section(activity) instanceof TracksFragment);
    }

    @Test
    public void shareAndFeedbackStartTheirIntents() throws Exception {
        Host.prepare(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        select(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the suffix of the shared text is checked: the app's store details path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=eu.example.sound.cutter"));

        select(activity, R.id.nav_feedback);
        // Feedback goes through a chooser. The mail intent inside it has a subject that contains
        // the versionName string.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.versionName)));
    }

    private static FileBrowserAdapter browser(MainActivity activity) {
        // Reaches the adapter through the file list view, so the file browser must be the section
        // showing.
        return (FileBrowserAdapter) ((RecyclerView) activity.findViewById(R.id.file_list)).getAdapter();
    }

    @Test
    public void sectionSurvivesRecreation() throws Exception {
        Host.prepare(true);
        // Creates a real Music folder under external storage for navigateTo to enter.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        select(controller.get(), R.id.nav_file_browser);
        browser(controller.get()).navigateTo(music.getPath());
        // recreate destroys and rebuilds the activity as a configuration change does. From here on
        // the asserts read the new instance through controller.get().
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt section is found under the file browser's tag, and the browser is still in
        // the folder it was in.
        assertEquals("eu.example.sound.cutter.FileListFragment", section(controller.get()).getTag());
        assertEquals(music.getPath(), browser(controller.get()).getCurrentPath());
    }

    @Test
    public void fileBrowserNeedsStoragePermission() throws Exception {
        Host.prepare(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After prepare(false), selecting the file browser leaves TracksFragment in place.
        select(activity, R.id.nav_file_browser);
        assertTrue(section(activity) instanceof TracksFragment);
    }
}

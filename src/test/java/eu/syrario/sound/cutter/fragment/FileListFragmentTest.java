/*
 * Robolectric tests of the file browser section. start builds a small tree under external storage:
 * a Songs folder with two tracks, an empty folder, and a track and a text file at the root. It
 * then opens MainActivity, selects the file browser and drains the main looper. rows reads one
 * text view from each laid-out child of a RecyclerView and serves both the file list and the path
 * bar. row returns a file list child to click. The tests cover list order and counts, moving
 * between folders with back, and opening the track editor.
 */
package eu.syrario.sound.cutter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.activity.MainActivity;
import eu.syrario.sound.cutter.activity.TrackEditorActivity;
import eu.syrario.sound.cutter.adapter.FileBrowserAdapter;
import eu.syrario.sound.cutter.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    private File root;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.prepare(true);
        root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Songs");
        folder.mkdirs();
        // The empty folder is there to give a folder row with "0 items".
        new File(root, "empty").mkdirs();
        // createNewFile makes zero-length files, so the audio rows carry no real audio.
        for (File file : new File[]{new File(folder, "a.mp3"), new File(folder, "b.wav"), new File(root, "tune.mp3"), new File(root, "notes.txt")}) {
            file.createNewFile();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_file_browser, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Covers only the children laid out at the moment, in display order.
     */
    private List<String> rows(int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.file_list)).getChildAt(position);
    }

    @Test
    public void listsFoldersFirstWithCountsAndTrackGraphic() {
        // Folders are listed before files.
        assertEquals(Arrays.asList("Songs", "empty", "notes.txt", "tune.mp3"), rows(R.id.file_list, R.id.file_name));
        // Songs counts its two files; the empty folder and the plain files each show "0 items".
        assertEquals(Arrays.asList("2 items", "0 items", "0 items", "0 items"), rows(R.id.file_list, R.id.file_contents_value));
        // Only the audio row, tune.mp3 at row 3, shows the track graphic. notes.txt at row 2 hides
        // it but keeps its space.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.file_list_track_visualization).getVisibility());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.file_list_track_visualization).getVisibility());
    }

    @Test
    public void folderTapOpensItAndBackGoesUp() {
        List<String> rootPath = rows(R.id.path_list, R.id.path_text);
        // The path bar's last entry is the folder shown, written as a slash and its name.
        assertEquals("/" + root.getName(), rootPath.get(rootPath.size() - 1));

        row(0).performClick();
        idle();
        assertEquals(Arrays.asList("a.mp3", "b.wav"), rows(R.id.file_list, R.id.file_name));
        // Opening Songs adds one entry directly after the root's entries.
        assertEquals("/Songs", rows(R.id.path_list, R.id.path_text).get(rootPath.size()));

        // Back goes up one folder instead of closing the activity.
        activity.onBackPressed();
        idle();
        assertEquals(rootPath, rows(R.id.path_list, R.id.path_text));
        assertFalse(activity.isFinishing());

        // a plain file opens nothing, and back still goes up from the folder shown
        row(2).performClick();
        activity.onBackPressed();
        idle();
        // Back from the storage folder goes up to its parent, which drops the last path entry.
        assertEquals(rootPath.subList(0, rootPath.size() - 1), rows(R.id.path_list, R.id.path_text));

        ((FileBrowserAdapter) ((RecyclerView) activity.findViewById(R.id.file_list)).getAdapter()).navigateTo("/");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioFileTapStartsTheEditor() {
        // Row 3 is tune.mp3. The click starts the editor with the file's URI as data.
        row(3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(root, "tune.mp3")), intent.getData());

        // Once Host.describe is given the file with "Tune" as its title argument, the editor built
        // from the same intent shows that in its toolbar.
        Host.describe(new File(root, "tune.mp3"), "Tune", "Me", "1000");
        TrackEditorActivity editor = Robolectric.buildActivity(TrackEditorActivity.class, intent).setup().get();
        assertEquals("Tune", ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());

        // a file whose metadata can't be read is reported and the editor closes
        intent.setData(Uri.fromFile(new File(root, "Songs/a.mp3")));
        // The same intent is reused with only its data changed.
        assertTrue(Robolectric.buildActivity(TrackEditorActivity.class, intent).setup().get().isFinishing());
        assertEquals("Cannot open this track.", ShadowToast.getTextOfLatestToast());
    }
}

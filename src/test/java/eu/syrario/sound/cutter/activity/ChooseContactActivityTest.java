/*
 * Robolectric tests for the contact picker that puts a ringtone on a contact. Each test first
 * calls start with the permissions to grant. start seeds contacts, opens the picker with an
 * ACTION_EDIT intent that carries the ringtone URI, runs the main looper so the rows are filled,
 * and keeps the ListView. names, ringtoneOf and tap all use the activity and list that start
 * stores, so they only work after it. They read the row names, read a contact's custom_ringtone
 * back from the provider, and click a row.
 */
package eu.syrario.sound.cutter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseContactActivityTest {

    /**
     * The media URI sent as the intent data. After a granted tap, this exact string is expected in
     * the contact's custom_ringtone column.
     */
    private static final Uri RINGTONE = Uri.parse("content://media/external/audio/media/2");

    private ChooseContactActivity activity;
    private ListView list;

    /**
     * Permissions are granted before the activity is built so that its launch sees them. Called
     * with no arguments, start leaves READ_CONTACTS ungranted, which the denial test relies on.
     */
    private void start(String... permissions) throws Exception {
        Host.prepare(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Host.seedContacts();
        activity = Robolectric.buildActivity(ChooseContactActivity.class, new Intent(Intent.ACTION_EDIT, RINGTONE)).setup().get();
        // Runs the work posted during setup so the list has its rows before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.contact_list);
    }

    /**
     * Walks only the child views the ListView has laid out, not the whole adapter.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_display_name)).getText().toString());
        }
        return names;
    }

    /**
     * Queries contacts by exact display name and returns custom_ringtone of the first match. The
     * contact must exist, since moveToFirst's result is not checked.
     */
    private String ringtoneOf(String name) {
        try (Cursor cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"custom_ringtone"}, "display_name = ?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Clicks the row with the adapter's id for that position, as a real tap does, so the picker's
     * item click listener runs.
     */
    private void tap(int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void listsStarredThenMostContactedThenByNameWithIcons() throws Exception {
        start(Manifest.permission.READ_CONTACTS);
        // Starred contacts come first, then contacts by how often they were contacted, then by
        // name. Row 1 is the last starred row and row 2 the first unstarred one, so the icon
        // checks test that boundary.
        assertEquals(Arrays.asList("Yuri Stone", "Zoe Winter", "Adam Brook", "Ben Ash", "Carla Dune"), names());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_starred).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.row_starred).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.row_ringtone).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.row_ringtone).getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("stone", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Yuri Stone"), names());
    }

    @Test
    public void tapAssignsTheRingtoneAndCloses() throws Exception {
        start(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Position 3 is Ben Ash, going by the order checked in the first test.
        tap(3);
        assertEquals(RINGTONE.toString(), ringtoneOf("Ben Ash"));
        assertEquals("Ringtone assigned to Ben Ash", ShadowToast.getTextOfLatestToast());
        // With both permissions the ringtone is written at once, a toast names the contact, and
        // the picker finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapWithoutWritePermissionAsksAndLeavesTheContact() throws Exception {
        start(Manifest.permission.READ_CONTACTS);
        // Without WRITE_CONTACTS the tap only asks for that one permission. The contact keeps a
        // null ringtone, and the picker stays open for the answer.
        tap(3);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);
        assertNull(ringtoneOf("Ben Ash"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedReadPermissionCloses() throws Exception {
        // With nothing granted, the picker asks for permissions at launch. The test sends the same
        // request code and permissions back with a denial, as the system would.
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}

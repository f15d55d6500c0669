/*
 * Robolectric tests of the track editor. start seeds media, builds a 2000 ms Song for a WAV under
 * Music, and opens TrackEditorActivity with it as an extra. It keeps the controller so a test can
 * recreate the activity. drag sends a down, move and up sequence to a marker. typeTime types into
 * the time dialog and confirms. save chains typeTime, the save menu item and the type spinner,
 * then polls until the after-save dialog appears. The tests check marker limits, typed times, the
 * saved file and its media row, and the after-save actions.
 */
package eu.syrario.sound.cutter.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.activity.ChooseContactActivity;
import eu.syrario.sound.cutter.activity.IntentHelper;
import eu.syrario.sound.cutter.activity.TrackEditorActivity;
import eu.syrario.sound.cutter.dialog.AfterSaveDialog;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.host.Host;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackEditorFragmentTest {

    private ActivityController<TrackEditorActivity> controller;
    private TrackEditorActivity activity;
    private View wave;

    @Before
    public void start() throws Exception {
        Host.prepare(true);
        Host.seedMedia();
        // A duration of 2000 ms is shown as an end time of 2.00 seconds.
        Song track = new Song().setTitle("Soft Tone").setArtist("Studio").setDuration(2000)
                .setPath(new File(Environment.getExternalStorageDirectory(), "Music/Soft Tone.wav").getPath());
        Intent intent = new Intent(Intent.ACTION_EDIT).putExtra(IntentHelper.EXTRA_TRACK, track);
        controller = Robolectric.buildActivity(TrackEditorActivity.class, intent).setup();
        activity = controller.get();
        // The wave's width maps drag distance to time: a drag of dx pixels is dx / width * 2.00 s.
        wave = activity.findViewById(R.id.sound_wave);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * All three events share one timestamp and a y of 0. Only x changes, by dx, so the marker sees
     * a drag of exactly dx pixels.
     */
    private void drag(int markerId, float dx) {
        View marker = activity.findViewById(markerId);
        long now = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 0, 0));
    }

    /**
     * Returns the dialog so that callers can check whether a bad value kept it open.
     */
    private Dialog typeTime(int textId, String value) {
        activity.findViewById(textId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(value);
        dialog.findViewById(R.id.confirm_button).performClick();
        return dialog;
    }

    @Test
    public void markersMoveWithinTheTrackAndNeverCross() {
        assertEquals("0.00", text(R.id.start_time));
        assertEquals("2.00", text(R.id.end_time));
        // at open both markers lie wholly over the wave
        View start = activity.findViewById(R.id.marker_start);
        View end = activity.findViewById(R.id.marker_end);
        assertTrue(start.getWidth() > 0 && start.getX() >= wave.getX());
        assertTrue(end.getWidth() > 0 && end.getX() + end.getWidth() <= wave.getX() + wave.getWidth());

        // A quarter of the width is a quarter of 2.00 s, which is 0.50.
        drag(R.id.marker_start, wave.getWidth() / 4f);
        assertEquals("0.50", text(R.id.start_time));
        // Dragging the end marker a full width to the left stops it at the start marker, 0.50, so
        // it never crosses.
        drag(R.id.marker_end, -wave.getWidth());
        assertEquals("0.50", text(R.id.end_time));
        // Dragging far past the right edge clamps the end to the track length.
        drag(R.id.marker_end, 2 * wave.getWidth());
        assertEquals("2.00", text(R.id.end_time));
        drag(R.id.marker_start, -wave.getWidth());
        assertEquals("0.00", text(R.id.start_time));

        // One DPAD_LEFT moves the end marker one pixel. For a width w the time becomes (w - 1) * 2
        // / w; for example, w = 200 gives 1.99.
        end.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(String.format("%.2f", (wave.getWidth() - 1) * 2f / wave.getWidth()), text(R.id.end_time));
    }

    @Test
    public void typedTimesMoveTheMarkers() {
        activity.findViewById(R.id.end_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the current end time in one-decimal form, 2.0, while the label
        // uses two decimals.
        assertEquals("2.0", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());

        // Empty text and a lone dot are refused: the dialog stays open and the label keeps 2.00.
        assertTrue(typeTime(R.id.end_time, "").isShowing());
        assertTrue(typeTime(R.id.end_time, ".").isShowing());
        assertEquals("2.00", text(R.id.end_time));
        assertFalse(typeTime(R.id.end_time, "1.25").isShowing());
        assertEquals("1.25", text(R.id.end_time));
        // A start after the end (1.5 > 1.25) is clamped to the end.
        typeTime(R.id.start_time, "1.5");
        assertEquals("1.25", text(R.id.start_time));

        // the selection survives a recreation (a rotation)
        typeTime(R.id.start_time, "0.5");
        controller.recreate();
        activity = controller.get();
        assertEquals("0.50", text(R.id.start_time));
        assertEquals("1.25", text(R.id.end_time));
    }

    /** Saves the selection as the given type and returns the after-save dialog. */
    private AfterSaveDialog save(int typePosition) throws InterruptedException {
        // Start 0.5 with the end at 2.00 gives a 1.5 s selection.
        typeTime(R.id.start_time, "0.5");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((Spinner) saveDialog.findViewById(R.id.ringtone_type)).setSelection(typePosition);
        saveDialog.findViewById(R.id.confirm_button).performClick();
        // Polls as the discover test does: the sleep lets the cut thread work, and idleFor runs
        // what it posts until the after-save dialog is the newest.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AfterSaveDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return (AfterSaveDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveCutsIntoTheTypesFolderAndRegistersTheRow() throws Exception {
        save(2); // Notification
        // The file name is the title, the type name and the source's extension, placed in the
        // public folder for that type.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "Soft Tone Notification.wav");
        // 1.5 s at 8 kHz, 16 bit mono, behind a 44 byte header
        assertEquals(44 + 12000 * 2, saved.length());
        // The file's media row is flagged as a notification and not as a ringtone, with a duration
        // of 1500 ms.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_notification", "is_ringtone", "duration"}, "_data = ?", new String[]{saved.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals(0, row.getInt(1));
            assertEquals(1500, row.getLong(2));
        }
        // Drains any main-looper work still posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterSaveActions() throws Exception {
        AfterSaveDialog dialog = save(3); // Ringtone
        dialog.findViewById(R.id.button_do_nothing).performClick();
        // "Do nothing" only closes the dialog: nothing is started and no default ringtone is set.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Each action gets a new save of the same ringtone file.
        dialog = save(3);
        dialog.findViewById(R.id.button_make_default).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI resolves to the media row of the saved file.
        assertTrue(pathOf(ringtone).endsWith("Ringtones/Soft Tone Ringtone.wav"));

        dialog = save(3);
        dialog.findViewById(R.id.button_choose_contact).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), intent.getComponent().getClassName());
        // The contact picker is started with the saved file's media URI as its data.
        assertTrue(pathOf(intent.getData()).endsWith("Ringtones/Soft Tone Ringtone.wav"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pathOf(Uri row) {
        // Reads the _data path of a media row. The row must exist, or the assert fails.
        try (Cursor cursor = activity.getContentResolver().query(row, new String[]{"_data"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}

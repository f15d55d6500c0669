/*
 * Lets the user select a time range of one track with two markers, play that range and save it as
 * a new file in a public ringtones, notifications, alarms or music folder. The selection is held
 * in startMs and endMs and survives recreation through the saved state. Every change goes through
 * moveMarker, which clamps the selection and redraws it with showSelection. Playback starts a
 * MediaPlayer at startMs and posts a delayed Runnable on the main handler that stops it at endMs.
 * Saving cuts the file on a worker thread, then registers it on the main thread and offers
 * follow-up actions.
 */
package eu.syrario.sound.cutter.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import eu.syrario.sound.cutter.ErrorMessages;
import eu.syrario.sound.cutter.ErrorMessages.ErrorCode;
import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.RingtoneTarget;
import eu.syrario.sound.cutter.activity.IntentHelper;
import eu.syrario.sound.cutter.data.RingtoneSaver;
import eu.syrario.sound.cutter.dialog.AfterSaveDialog;
import eu.syrario.sound.cutter.dialog.LoadingDialog;
import eu.syrario.sound.cutter.dialog.NumberInputDialog;
import eu.syrario.sound.cutter.dialog.TrackSaveDialog;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.entity.TaskResult;
import eu.syrario.sound.cutter.entity.format.AudioFormats;
import eu.syrario.sound.cutter.view.MarkerView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The editor of one track, handed over in the arguments: two markers over the track select a
 * part, which plays, and which is cut into a new file on save.
 */
public class TrackEditorFragment extends Fragment implements MarkerView.MarkerListener {

    private static final String ARG_TRACK = "track";
    private static final String STATE_START = "start";
    private static final String STATE_END = "end";

    /**
     * This handler runs on the main thread. It both times the end of playback and brings the save
     * result back from the worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the pending stop.
     */
    private final Runnable stopAtEnd = this::stopPlayback;

    private Song track;
    private View waveView;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private Button playButton;
    private MediaPlayer player;

    /**
     * moveMarker keeps 0 <= startMs <= endMs <= track duration. The initial full selection also
     * meets this.
     */
    private long startMs;
    private long endMs;
    /**
     * These hold the drag anchor: the finger x and the marker's pixel position at the press. Moves
     * are applied relative to them.
     */
    private float touchStartX;
    private float touchStartPosition;

    public static TrackEditorFragment newInstance(Song track) {
        TrackEditorFragment fragment = new TrackEditorFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_TRACK, track);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        track = getArguments().getParcelable(ARG_TRACK);
        // Without this call, the save menu item would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_track_editor, container, false);
        waveView = root.findViewById(R.id.sound_wave);
        startMarker = root.findViewById(R.id.marker_start);
        endMarker = root.findViewById(R.id.marker_end);
        startText = root.findViewById(R.id.start_time);
        endText = root.findViewById(R.id.end_time);
        playButton = root.findViewById(R.id.play_button);

        // the track starts fully selected, unless a selection was saved before a recreation
        startMs = savedInstanceState == null ? 0 : savedInstanceState.getLong(STATE_START);
        endMs = savedInstanceState == null ? track.getDuration() : savedInstanceState.getLong(STATE_END);
        startMarker.setListener(this);
        endMarker.setListener(this);
        // the wave's frame lays out the markers after the wave: place them once they have their size
        ((View) waveView.getParent()).addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> showSelection());
        startText.setOnClickListener(v -> askTime(startMarker, R.string.start_time));
        endText.setOnClickListener(v -> askTime(endMarker, R.string.end_time));
        // A non-null player means playback is running, so the button toggles between stop and
        // play.
        playButton.setOnClickListener(v -> {
            if (player != null) {
                stopPlayback();
            } else {
                startPlayback();
            }
        });
        // Before the first layout the widths are zero, so this call mainly sets the time texts.
        // The layout listener then places the markers.
        showSelection();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_START, startMs);
        outState.putLong(STATE_END, endMs);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here ends playback and cancels the pending stop when the fragment is no longer
        // visible.
        stopPlayback();
    }

    private float timeToPosition(long ms) {
        // This maps time to pixels linearly. For example, with a 60000 ms track and a 600 px wave,
        // 15000 ms gives 150 px.
        return (float) ms * waveView.getWidth() / track.getDuration();
    }

    private long positionToTime(float position) {
        // This is the inverse of timeToPosition and truncates. With the figures above, 151.9 px
        // gives 15190 ms.
        return (long) (position * track.getDuration() / waveView.getWidth());
    }

    private long timeOf(MarkerView marker) {
        return marker == startMarker ? startMs : endMs;
    }

    /** Moves a marker to a time; it never passes the other marker nor leaves the track. */
    private void moveMarker(MarkerView marker, long ms) {
        // The start is clamped into [0, endMs]. For example, with endMs 20000, a request for 25000
        // gives 20000.
        if (marker == startMarker) {
            startMs = Math.max(0, Math.min(ms, endMs));
        } else {
            // The end is clamped into [startMs, duration], so a negative request lands on startMs.
            endMs = Math.max(startMs, Math.min(ms, track.getDuration()));
        }
        showSelection();
    }

    /**
     * Each marker stays whole over the wave: the start marker's left edge and the end marker's
     * right edge stand on their times.
     */
    private void showSelection() {
        startMarker.setTranslationX(timeToPosition(startMs));
        // The end marker is shifted left by its own width so that its right edge marks endMs.
        endMarker.setTranslationX(timeToPosition(endMs) - endMarker.getWidth());
        startText.setText(seconds(startMs));
        endText.setText(seconds(endMs));
    }

    private static String seconds(long ms) {
        // Locale.US keeps the decimal point a dot in every locale. For example, 1234 ms shows as
        // "1.23".
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    private void askTime(MarkerView marker, int titleRes) {
        // The dialog works in seconds. The confirmed value goes back to milliseconds rounded to
        // the nearest ms, so 2.5 becomes 2500, and moveMarker clamps it.
        NumberInputDialog dialog = new NumberInputDialog(getContext())
                .setValue(timeOf(marker) / 1000f);
        dialog.setTitle(titleRes);
        dialog.setConfirmListener(input -> {
            moveMarker(marker, Math.round(input.getValue() * 1000));
            return true;
        });
        dialog.show();
    }

    @Override
    public void onMarkerPressed(MarkerView marker, float x) {
        touchStartX = x;
        touchStartPosition = timeToPosition(timeOf(marker));
    }

    @Override
    public void onMarkerMoved(MarkerView marker, float x) {
        // The marker's new pixel position is its position at the press plus the finger's travel.
        // For example, pressing at x 40 on a marker at 150 px and moving to x 70 asks for 180 px.
        moveMarker(marker, positionToTime(touchStartPosition + x - touchStartX));
    }

    @Override
    public void onMarkerReleased(MarkerView marker) {
    }

    @Override
    public void onMarkerNudgedLeft(MarkerView marker, int nudges) {
        nudge(marker, -nudges);
    }

    @Override
    public void onMarkerNudgedRight(MarkerView marker, int nudges) {
        nudge(marker, nudges);
    }

    private void nudge(MarkerView marker, int pixels) {
        // A nudge moves the marker by whole pixels, so one step is duration / width milliseconds.
        moveMarker(marker, positionToTime(timeToPosition(timeOf(marker)) + pixels));
    }

    @Override
    public void onMarkerSelected(MarkerView marker) {
    }

    @Override
    public void onMarkerFocused(MarkerView marker) {
    }

    @Override
    public void onViewDrawn() {
    }

    @Override
    public void onKeyReleased() {
    }

    /** Plays the selection from its start and stops at its end. */
    private void startPlayback() {
        try {
            // The player is assigned before the calls that can throw, so the catch block can
            // release it.
            player = new MediaPlayer();
            player.setDataSource(track.getFilePath());
            player.prepare();
            // seekTo takes an int, so startMs is narrowed here.
            player.seekTo((int) startMs);
            player.start();
        } catch (IOException e) {
            player.release();
            player = null;
            showError(e.getMessage());
            return;
        }
        playButton.setText(R.string.stop);
        // The stop is timed by wall clock from now, for the length of the selection. An empty
        // selection stops at once.
        handler.postDelayed(stopAtEnd, endMs - startMs);
    }

    private void stopPlayback() {
        // The pending stop is removed first, so it cannot fire after a manual stop. The method can
        // be called when nothing plays, as onStop does.
        handler.removeCallbacks(stopAtEnd);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playButton.setText(R.string.play);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        TrackSaveDialog dialog = new TrackSaveDialog(getContext(), track.getTitle());
        dialog.setConfirmListener(input -> {
            // If the permission is not granted yet, it is requested and nothing is saved. The user
            // has to confirm the dialog again after granting.
            if (!ErrorMessages.requestPermission(getActivity(), ErrorCode.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
            save(input.getSelectedType(), input.getFilename());
            return true;
        });
        dialog.show();
        return true;
    }

    private static String folderOf(RingtoneTarget target) {
        switch (target) {
            case RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case ALARM:
                return Environment.DIRECTORY_ALARMS;
            // MUSIC, like any other target, falls back to the public Music folder.
            default:
                return Environment.DIRECTORY_MUSIC;
        }
    }

    /** Cuts the selection off the main thread into the target's public folder, then registers it. */
    private void save(RingtoneTarget target, String filename) {
        File source = new File(track.getFilePath());
        // The extension is taken after the last dot. A name without a dot yields the whole name.
        // The output file keeps the same extension.
        String extension = source.getName().substring(source.getName().lastIndexOf('.') + 1);
        AudioFormats format = AudioFormats.forExtension(extension);
        File folder = Environment.getExternalStoragePublicDirectory(folderOf(target));
        File output = new File(folder, filename + "." + extension);
        // The selection is copied now, so the worker thread cuts the range chosen at save time
        // even if the markers move later.
        long start = startMs;
        long end = endMs;

        LoadingDialog loading = new LoadingDialog(getContext());
        loading.show();
        new Thread(() -> {
            IOException failure = null;
            try {
                // The return value of mkdirs is not checked. A folder that cannot be created shows
                // up as an IOException when the cut opens the output file.
                folder.mkdirs();
                format.cut.cut(source, output, start, end);
            } catch (IOException e) {
                failure = e;
            }
            // failure is assigned twice, so it is not effectively final. A final copy is needed
            // for the posted lambda.
            IOException error = failure;
            handler.post(() -> {
                loading.dismiss();
                if (error != null) {
                    showError(error.getMessage());
                } else {
                    // The new Song takes its duration from the cut range, and its size and mime
                    // type from the written file and its format.
                    register(new Song().setPath(output.getPath()).setTitle(filename).setArtist(track.getArtist())
                            .setDuration(end - start).setSize(output.length()).setMimeType(format.mimeType)
                            .setRingtoneTarget(target));
                }
            });
        }).start();
    }

    private void register(Song saved) {
        Context context = getContext();
        TaskResult<Uri> result = new RingtoneSaver(context).insertRecord(saved);
        // A null message means the record was inserted and the result holds its Uri.
        String failure = ErrorMessages.failureMessage(context, result);
        if (failure != null) {
            showError(failure);
            return;
        }
        saved.setUri(result.getValue());
        new AfterSaveDialog(context).setConfirmListener(dialog -> {
            dialog.dismiss();
            RingtoneTarget target = saved.getRingtoneTarget();
            switch (dialog.getSelectedAction()) {
                case MAKE_DEFAULT:
                    // MUSIC has no RingtoneManager type and no message
                    if (target.ringtoneManagerType != -1) {
                        // This reuses the library's setAsDefault, which toasts either the failure
                        // or the target's success message.
                        TracksFragment.setAsDefault(context, saved, target);
                    }
                    break;
                case CHOOSE_CONTACT:
                    IntentHelper.startChooseContact(getActivity(), saved.getUri());
                    break;
                default:
                    break;
            }
            return true;
        }).show();
    }

    private void showError(String message) {
        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.oops))
                .setContentText(message)
                .show();
    }
}

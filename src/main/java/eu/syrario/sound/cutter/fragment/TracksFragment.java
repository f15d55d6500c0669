/*
 * Lists the media store's supported tracks through a TrackAdapter and narrows them with the
 * toolbar search. A load listener fades a loading indicator in and out around each load. Loading
 * waits for read-storage permission: onStart loads when the permission is already granted, and
 * onRequestPermissionsResult loads once it is granted. A per-track popup menu opens the editor,
 * sets the track as a default sound or picks a contact for it. The static setAsDefault is also
 * used by TrackEditorFragment after saving.
 */
package eu.syrario.sound.cutter.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import eu.syrario.sound.cutter.ErrorMessages;
import eu.syrario.sound.cutter.ErrorMessages.ErrorCode;
import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.RingtoneTarget;
import eu.syrario.sound.cutter.activity.IntentHelper;
import eu.syrario.sound.cutter.adapter.TrackAdapter;
import eu.syrario.sound.cutter.data.RingtoneSaver;
import eu.syrario.sound.cutter.data.ViewFader;
import eu.syrario.sound.cutter.decoration.DividerItemDecoration;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.entity.TaskResult;

/**
 * The track library: every supported track of the media store, narrowed by the toolbar search.
 */
public class TracksFragment extends Fragment implements TitledFragment, SearchableFragment {

    private TrackAdapter adapter;
    private View loadingView;

    public static TracksFragment newInstance() {
        return new TracksFragment();
    }

    @Override
    public int getTitle() {
        return R.string.library_tracks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tracks, container, false);
        loadingView = root.findViewById(R.id.loading_indicator);
        ViewFader fader = new ViewFader(getContext());

        adapter = new TrackAdapter(getContext());
        adapter.setLoadListener(new TrackAdapter.TrackLoadListener() {
            @Override
            public void onLoadStarted() {
                // The view is made visible before the fade-in, because a GONE view would not show
                // the animation.
                loadingView.setVisibility(View.VISIBLE);
                fader.fadeIn(loadingView, null);
            }

            @Override
            public void onLoadFinished() {
                fader.fadeOut(loadingView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The indicator becomes GONE only once the fade-out ends, so the fade
                        // stays visible until then.
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Returning true marks the click as handled.
        adapter.setClickListener((view, position, track) -> {
            IntentHelper.startEditor(getActivity(), track);
            return true;
        }).setMenuListener(this::showTrackMenu);

        RecyclerView list = root.findViewById(R.id.track_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracks reload each time the fragment starts. If the permission is missing, it is
        // requested and loading waits for onRequestPermissionsResult.
        if (ErrorMessages.requestPermission(getActivity(), ErrorCode.READ_EXTERNAL_STORAGE)) {
            adapter.loadTracks(adapter.getCurrentPath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. Any result that grants read storage triggers a load,
        // and denials are ignored here.
        for (int i = 0; i < grantResults.length; i++) {
            if (ErrorCode.READ_EXTERNAL_STORAGE.permission.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                adapter.loadTracks(adapter.getCurrentPath());
            }
        }
    }

    @Override
    public void search(String text) {
        // Every search text, including an empty one, triggers a new load.
        adapter.loadTracks(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is null when onCreateView never ran, so the check avoids shutting down a missing
        // executor.
        if (adapter != null) {
            adapter.shutdownExecutor();
        }
    }

    private boolean showTrackMenu(View source, int position, Song track) {
        PopupMenu menu = new PopupMenu(getContext(), source);
        menu.inflate(R.menu.menu_track);
        // The click on a menu item is routed to onTrackMenuItem with the track of the row the menu
        // was opened for.
        menu.setOnMenuItemClickListener(item -> onTrackMenuItem(item, track));
        menu.show();
        return true;
    }

    /**
     * Handled items return true. Unknown items return false, which leaves them unconsumed.
     */
    private boolean onTrackMenuItem(MenuItem item, Song track) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                IntentHelper.startEditor(getActivity(), track);
                return true;
            case R.id.action_set_ringtone:
                setAsDefault(getContext(), track, RingtoneTarget.RINGTONE);
                return true;
            case R.id.action_set_notification:
                setAsDefault(getContext(), track, RingtoneTarget.NOTIFICATION);
                return true;
            case R.id.action_set_alarm:
                setAsDefault(getContext(), track, RingtoneTarget.ALARM);
                return true;
            case R.id.action_assign_contact:
                IntentHelper.startChooseContact(getActivity(), track.getUri());
                return true;
            default:
                return false;
        }
    }

    /**
     * Makes the track the target's default sound and toasts the outcome.
     */
    static void setAsDefault(Context context, Song track, RingtoneTarget target) {
        // RingtoneSaver does the work and returns a TaskResult.
        TaskResult<Uri> result = new RingtoneSaver(context).saveAsRingtone(track, target);
        String failure = ErrorMessages.failureMessage(context, result);
        // The failure text is shown if the result carries an error code or a message. Otherwise
        // the target's success message is shown.
        Toast.makeText(context, failure != null ? failure : context.getString(target.successMessageRes), Toast.LENGTH_SHORT).show();
    }
}

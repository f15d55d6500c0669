package eu.syrario.sound.cutter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.entity.Song;

/**
 * The editor of one track, handed over in the arguments.
 */
public class TrackEditorFragment extends Fragment {

    private static final String ARG_TRACK = "track";

    private Song track;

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
        return inflater.inflate(R.layout.fragment_track_editor, container, false);
    }
}

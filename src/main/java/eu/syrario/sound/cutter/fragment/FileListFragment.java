package eu.syrario.sound.cutter.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.activity.IntentHelper;
import eu.syrario.sound.cutter.adapter.FileBrowserAdapter;
import eu.syrario.sound.cutter.adapter.PathAdapter;
import eu.syrario.sound.cutter.decoration.DividerItemDecoration;

import java.io.File;

/**
 * The file browser: a path bar above the current folder. A supported audio file opens in the
 * editor.
 */
public class FileListFragment extends Fragment implements TitledFragment {

    private static final String STATE_FOLDER = "folder";

    private FileBrowserAdapter adapter;

    public static FileListFragment newInstance() {
        return new FileListFragment();
    }

    @Override
    public int getTitle() {
        return R.string.file_browser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_list, container, false);

        PathAdapter pathAdapter = new PathAdapter(getContext());
        RecyclerView pathList = root.findViewById(R.id.path_list);
        pathList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        pathList.setAdapter(pathAdapter);

        adapter = new FileBrowserAdapter(getContext())
                .setPathListener(path -> IntentHelper.startEditor(getActivity(), Uri.fromFile(new File(path)), null));
        if (savedInstanceState != null) {
            adapter.navigateTo(savedInstanceState.getString(STATE_FOLDER));
        }
        adapter.setPathCallback(pathAdapter::setPath);
        // The adapter opened the storage root in its constructor, or the saved folder above,
        // before the callback was set.
        pathAdapter.setPath(adapter.getCurrentPath());

        RecyclerView fileList = root.findViewById(R.id.file_list);
        fileList.setLayoutManager(new LinearLayoutManager(getContext()));
        fileList.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
        fileList.setAdapter(adapter);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FOLDER, adapter.getCurrentPath());
    }

    /**
     * Goes up one folder and consumes the back press, unless the browser is at the root.
     */
    public boolean handleBackPressed() {
        if (adapter.isAtRoot()) {
            return false;
        }
        adapter.navigateUp();
        return true;
    }
}

/*
 * Backs a file browser list over the device's folders: the adapter holds one current directory,
 * lists its children as FileEntry snapshots sorted folders first, and binds each to a row.
 * Construction opens external storage at once; navigateTo, navigateUp and clicks on folder rows
 * replace the listing, then pass the new path to the optional path callback. A click on a
 * supported audio file goes to the path listener instead, and rows slide in only the first time a
 * position is shown after each load.
 */
package eu.syrario.sound.cutter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.callback.Callback;
import eu.syrario.sound.cutter.data.ExtensionFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserAdapter extends RecyclerView.Adapter<FileBrowserAdapter.FileViewHolder> {
    /**
     * Highest position that has played the slide-in, reset to -1 by each load so a fresh listing
     * animates from the top.
     */
    private int lastAnimatedPosition = -1;
    private final Context context;
    private File currentDir;
    private List<FileEntry> entries = new ArrayList<>();
    /**
     * Told the directory path after each successful load; the constructor's first load happens
     * before it can be set, so that one is not reported.
     */
    private Callback<String> pathCallback;
    private final LayoutInflater inflater;
    private final Resources resources;
    private OnPathChosenListener pathListener;

    public interface OnPathChosenListener {
        void onPathSelected(String path);
    }

    public FileBrowserAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.initRoot();
    }

    public FileBrowserAdapter setPathListener(OnPathChosenListener pathListener) {
        this.pathListener = pathListener;
        return this;
    }

    public void setPathCallback(Callback<String> pathCallback) {
        this.pathCallback = pathCallback;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View target = inflater.inflate(R.layout.adapter_file_browser_recycler_view_item, parent, false);
        return new FileViewHolder(target);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileEntry entry = entries.get(position);

        boolean audioFile = isAudioFile(entry);
        holder.icon.setImageResource(iconFor(entry, audioFile));
        holder.nameView.setText(entry.name);
        // The child count is both the plural quantity and the format argument, and is 0 for files
        // and unreadable folders.
        String contentsVal = resources.getQuantityString(R.plurals.contents_item_count, entry.childCount, entry.childCount);
        holder.contentsValue.setText(contentsVal);
        // INVISIBLE keeps each hidden part's space in the layout, and exactly one of the two parts
        // shows.
        holder.trackVisualization.setVisibility(audioFile ? View.VISIBLE : View.INVISIBLE);
        holder.detailsHolder.setVisibility(audioFile ? View.INVISIBLE : View.VISIBLE);
        // The boolean from openEntry is dropped; a click on a plain non-audio file ends in a
        // refused navigateTo and changes nothing.
        holder.itemView.setOnClickListener(v -> openEntry(entry));
        animateItem(holder.itemView, position);
    }


    /**
     * Audio files go to the path listener and count as handled, even with no listener set;
     * anything else is tried as a directory through navigateTo.
     */
    private boolean openEntry(FileEntry entry) {
        if (isAudioFile(entry)) {
            if (pathListener != null) {
                pathListener.onPathSelected(entry.path);
            }
            return true;
        }

        return navigateTo(entry.path);
    }

    private boolean isAudioFile(FileEntry entry) {
        return !entry.directory && ExtensionFilter.isSupported(entry.extension);
    }


    private void animateItem(View target, int position) {
        // Scrolling back to earlier rows does not replay the animation, since only positions above
        // the last animated one trigger it.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            target.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    private int iconFor(FileEntry entry, boolean audioFile) {
        if (entry.directory) {
            return entry.readable ? R.drawable.ic_folder : R.drawable.ic_folder_lock;
        }

        return audioFile ? R.drawable.ic_tunes : R.drawable.ic_file;
    }

    // directories first, then by name
    private static final Comparator<FileEntry> DIRS_FIRST = (entry1, entry2) -> {
        if (entry1.directory) {
            if (entry2.directory) {
                // Names compare with String.compareTo, which is case-sensitive: "Zeta" sorts
                // before "alpha" because capitals come first.
                return entry1.name.compareTo(entry2.name);
            } else {
                return -1;
            }
        } else if (entry2.directory) {
            return 1;
        }

        return entry1.name.compareTo(entry2.name);

    };


    private void initRoot() {
        // The starting folder is the external storage directory; if it cannot be read, navigateTo
        // refuses it and currentDir stays null with an empty list.
        String rootPath = Environment.getExternalStorageDirectory().getPath();

        this.navigateTo(rootPath);
    }

    /**
     * Returns false when there is no current folder, at the file system root, or when navigateTo
     * refuses the parent, for example because it cannot be read.
     */
    public boolean navigateUp() {
        if (this.currentDir != null) {
            File parent = this.currentDir.getParentFile();
            if (parent != null) {
                return this.navigateTo(parent.getPath());
            }
        }

        return false;
    }

    public boolean isAtRoot() {
        return this.currentDir == null || this.currentDir.getParentFile() == null;
    }

    public String getCurrentPath() {
        return this.currentDir.getPath();
    }

    /**
     * A missing or unreadable path, or a plain file, returns false and leaves currentDir and the
     * listing untouched.
     */
    public boolean navigateTo(String path) {
        File target = new File(path);
        if (!target.exists() || !target.canRead() || target.isFile()) {
            return false;
        }

        this.currentDir = target;

        return this.loadEntries();
    }

    private boolean loadEntries() {
        // listFiles gives null when the folder can't be listed, and that becomes an empty listing
        // rather than an error.
        File[] children = this.currentDir.listFiles();
        this.entries.clear();
        if (children != null) {
            for (File child : children) {
                this.entries.add(new FileEntry(child));
            }
        }

        Collections.sort(this.entries, DIRS_FIRST);
        this.lastAnimatedPosition = -1;
        this.notifyDataSetChanged();
        if (pathCallback != null) {
            pathCallback.accept(this.currentDir.getPath());
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    public final class FileViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView contentsLabel;
        private final TextView contentsValue;
        private final AppCompatImageView icon;
        private final LinearLayout detailsHolder;
        private final LinearLayout trackVisualization;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.file_name);
            this.contentsLabel = itemView.findViewById(R.id.file_contents);
            this.contentsValue = itemView.findViewById(R.id.file_contents_value);
            this.icon = itemView.findViewById(R.id.file_icon);
            this.detailsHolder = itemView.findViewById(R.id.content_details_holder);
            this.trackVisualization = itemView.findViewById(R.id.file_list_track_visualization);
        }
    }


    /**
     * Snapshot of one child taken when the listing is built; later changes on disk show only after
     * the next load.
     */
    private static final class FileEntry {
        private String name;
        private String path;
        private boolean directory;
        private String extension;
        private boolean readable;
        private int childCount;

        public FileEntry(File file) {
            this.name = file.getName();
            this.path = file.getPath();
            this.directory = file.isDirectory();
            this.extension = "";
            if (!this.directory) {
                // The extension is the text after the last dot: "song.mp3" gives "mp3", ".nomedia"
                // gives "nomedia", and "notes" or "track." leave it empty.
                int idx = this.name.lastIndexOf(".");
                if (idx > -1 && idx < this.name.length()) {
                    this.extension = this.name.substring(idx + 1);
                }
            }

            this.readable = file.canRead();
            // list returns null for files and for folders it cannot read, so both count 0
            // children.
            String[] children = file.list();
            this.childCount = children == null ? 0 : children.length;
        }
    }
}

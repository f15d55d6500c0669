/*
 * Lists songs for a path, loading them off the main thread: loadTracks cancels any running load,
 * tells the load listener it started, and submits a TrackLoaderTask to a single-thread executor.
 * The task gathers songs from two song loaders, attaches album art from two album loaders, and
 * posts the result through the Handler, where onTracksLoaded swaps in the new list, reports the
 * finish and refreshes the rows. Rows show title, artist, duration and cover, and pass clicks to
 * the two optional action listeners. After shutdownExecutor, loadTracks fails because the executor
 * rejects new tasks.
 */
package eu.syrario.sound.cutter.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.callback.BiCallback;
import eu.syrario.sound.cutter.entity.AlbumInfo;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.data.loader.AlbumLoader;
import eu.syrario.sound.cutter.data.loader.ExternalAlbumLoader;
import eu.syrario.sound.cutter.data.loader.ExternalSongLoader;
import eu.syrario.sound.cutter.data.loader.InternalAlbumLoader;
import eu.syrario.sound.cutter.data.loader.InternalSongLoader;
import eu.syrario.sound.cutter.data.loader.Loader;
import eu.syrario.sound.cutter.data.loader.SongLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    /**
     * Created with the constructing thread's Looper, so results are delivered on the thread that
     * built the adapter; that thread must have a Looper.
     */
    private final Handler handler = new Handler();
    private List<Song> tracks = Collections.emptyList();
    /**
     * One worker thread, so loads run one after another in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set when a load is requested, not when it finishes, so it may name a path whose tracks are
     * still loading.
     */
    private String currentPath;

    private Context context;
    private LayoutInflater inflater;
    private Future<?> loadTask;
    private TrackLoadListener loadListener;
    private TrackActionListener clickListener;
    private TrackActionListener menuListener;
    /**
     * Rounds cover corners with a 15 px radius and a 15 px margin.
     */
    private final Transformation coverTransform = new RoundedCornersTransformation(15, 15);

    public TrackAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setLoadListener(TrackLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public TrackAdapter setClickListener(TrackActionListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public TrackAdapter setMenuListener(TrackActionListener menuListener) {
        this.menuListener = menuListener;
        return this;
    }

    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View target = inflater.inflate(R.layout.fragment_tracks_recycler_view_item, parent, false);
        return new TrackViewHolder(target);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        Song track = this.tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        // Durations are milliseconds and are truncated to whole seconds: 185900 ms gives 185 s,
        // shown as three minutes five seconds.
        long secondsDuration = TimeUnit.MILLISECONDS.toSeconds(track.getDuration());
        holder.duration.setText(DateUtils.formatElapsedTime(secondsDuration));
        if (clickListener != null) {
            // getAdapterPosition is read at click time, so the listener gets the row's current
            // position, which can differ from the one it was bound at.
            holder.itemView.setOnClickListener(v -> clickListener.onTrackAction(v, holder.getAdapterPosition(), track));
        }
        if (menuListener != null) {
            holder.contextMenu.setOnClickListener(v -> menuListener.onTrackAction(v, holder.getAdapterPosition(), track));
        }

        // The note icon stays as the placeholder while the cover loads.
        Picasso.get().load(track.getAlbumArtUri())
                .placeholder(R.drawable.ic_tunes)
                .transform(coverTransform)
                .into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return this.tracks.size();
    }

    public void loadTracks(String path) {
        System.out.println("Preparing executor service.");
        // cancel(true) interrupts the worker if the earlier task is running; one still queued is
        // dropped before it starts.
        if (loadTask != null && !loadTask.isDone() && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        currentPath = path;
        if (loadListener != null) {
            loadListener.onLoadStarted();
        }
        // The callback is a method reference on this adapter, so the task keeps the adapter
        // reachable until it ends.
        loadTask = executor.submit(new TrackLoaderTask(path, context, handler, this::onTracksLoaded));
    }

    private void onTracksLoaded(List<Song> songs, List<AlbumInfo> albums) {
        System.out.println("Track loaded.");
        // The new list replaces the old one outright rather than merging, so rows from an earlier
        // path vanish.
        this.tracks = songs;
        if (loadListener != null) {
            loadListener.onLoadFinished();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Static, so it reaches the adapter only through the callback it is given.
     */
    private static class TrackLoaderTask implements Runnable {
        private final BiCallback<List<Song>, List<AlbumInfo>> callback;
        private final Handler handler;
        private final Context context;
        private final String path;

        private TrackLoaderTask(String path, Context context, Handler handler, BiCallback<List<Song>, List<AlbumInfo>> callback) {
            this.path = path;
            this.context = context;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                System.out.println("Track loading executed");
                List<Song> tracks = new ArrayList<>();
                // External songs are loaded first, so they come before internal ones in the list.
                List<SongLoader> trackLoaders = Arrays.asList(new ExternalSongLoader(context),
                        new InternalSongLoader(context));

                for (Loader<Song> loader : trackLoaders) {
                    System.out.println("Executing adapter " + loader);
                    tracks.addAll(loader.load(this.path));
                }

                List<AlbumInfo> albums = new ArrayList<>();
                List<AlbumLoader> albumLoaders = Arrays.asList(new InternalAlbumLoader(context),
                        new ExternalAlbumLoader(context));
                for (Loader<AlbumInfo> loader : albumLoaders) {
                    System.out.println("Executing adapter " + loader);
                    albums.addAll(loader.load(null));
                }

                // attach album art to the tracks by album id
                if (!albums.isEmpty()) {
                    // Internal albums are put first and external ones after, so when both share an
                    // id the external entry wins.
                    Map<String, AlbumInfo> map = new HashMap<>(albums.size());

                    for (AlbumInfo album : albums) {
                        map.put(album.getId(), album);
                    }

                    // Tracks whose album id matches no album keep their existing art URI.
                    for (Song track : tracks) {
                        String key = track.getAlbumId();
                        AlbumInfo album = map.get(key);
                        if (album != null) {
                            track.setAlbumArtUri(album.getAlbumArt());
                        }
                    }
                }
                System.out.println("Track loaded. Forwarding to consumer.");
                // Posting moves the callback onto the Handler's thread, where touching the list
                // and the views is allowed; the worker never touches them itself.
                handler.post(() -> callback.accept(tracks, albums));
                System.out.println("Forward completed. Thread work finished.");
            } catch (Exception ex) {
                System.out.println("Thread is interrupted.");
                // A failed load still ends: the path shows no tracks instead of the old ones.
                handler.post(() -> callback.accept(Collections.emptyList(), Collections.emptyList()));
            }
        }
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;
        TextView duration;
        ImageView cover;
        ImageView contextMenu;

        TrackViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.track_title);
            this.artist = itemView.findViewById(R.id.track_artist);
            this.duration = itemView.findViewById(R.id.track_duration);
            this.cover = itemView.findViewById(R.id.track_cover);
            this.contextMenu = itemView.findViewById(R.id.image_context_menu);
        }
    }

    /**
     * Both listeners receive the clicked view, the row position at click time and the song; the
     * boolean result is not used here.
     */
    public interface TrackActionListener {
        boolean onTrackAction(View source, int pos, Song track);
    }

    /**
     * onLoadStarted fires in loadTracks on the caller's thread, and onLoadFinished on the
     * Handler's thread once any result, empty on failure, arrives.
     */
    public interface TrackLoadListener {
        void onLoadStarted();

        void onLoadFinished();
    }
}

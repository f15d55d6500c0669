/*
 * Opens the track editor for one song: it gets the Song from the intent, shows its title in the
 * toolbar and places a TrackEditorFragment in the content container. A URI whose metadata can't be
 * read shows a toast and closes the screen. The up arrow closes it as well.
 */
package eu.syrario.sound.cutter.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.entity.Song;
import eu.syrario.sound.cutter.fragment.TrackEditorFragment;

import lombok.SneakyThrows;

public class TrackEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The track comes either as a parcelable extra from IntentHelper.startEditor or, when only
        // a URI is given, from the metadata at that URI. A file whose metadata can't be read is
        // reported and the editor closes.
        final Intent intent = getIntent();
        Song track;
        if (intent.hasExtra(IntentHelper.EXTRA_TRACK))
            track = intent.getParcelableExtra(IntentHelper.EXTRA_TRACK);
        else {
            try {
                track = loadTrack(intent.getData());
            } catch (Exception e) {
                Toast.makeText(this, R.string.error_open_track, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // The layout is set only after a track exists, so the early-exit path never inflates it.
        setContentView(R.layout.activity_track_editor);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(track.getTitle());


        // After recreation, such as rotation, the fragment already registered under this tag is
        // shown again instead of a new instance.
        final Fragment fragment =
                getSupportFragmentManager().findFragmentByTag("eu.example.sound.cutter.TrackEditorFragment");

        if (fragment != null) {
            showFragment(fragment, "eu.example.sound.cutter.TrackEditorFragment");
        } else {
            showFragment(
                    TrackEditorFragment.newInstance(track),
                    "eu.example.sound.cutter.TrackEditorFragment");
        }

    }

    /**
     * Lets checked exceptions from loading the metadata pass undeclared; onCreate catches them.
     */
    @SneakyThrows
    private Song loadTrack(Uri uri) {
        // release in finally frees the retriever even when setDataSource or fromRetriever throws.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            return Song.fromRetriever(uri, retriever);
        } finally {
            retriever.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_track_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the editor and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Static builders for the intents the activities launch: opening the track editor for a URI or a
 * track, choosing a contact for a ringtone URI, sending feedback through a chooser, and sharing
 * the store listing as plain text.
 */
package eu.syrario.sound.cutter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.entity.Song;

public final class IntentHelper {

    /**
     * Explicit ACTION_EDIT intent to TrackEditorActivity with request code 1. The track extra is
     * optional; without it the editor reads metadata from the URI. Any exception is logged and
     * swallowed.
     */
    public static void startEditor(Activity activity, Uri uri, Song track) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri, activity, TrackEditorActivity.class);
            if (track != null)
                intent.putExtra(EXTRA_TRACK, track);
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("TrackEditorFragment", "Couldn't start editor");
        }
    }

    public static Intent feedbackIntent(Context context) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@soundcutter.example"});
        // The subject is the feedback_subject template with the versionName string filled in.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.versionName)));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_text));
        return Intent.createChooser(intent, context.getString(R.string.feedback_chooser_title));
    }

    public static Intent shareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=eu.example.sound.cutter");
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    public static void startEditor(Activity activity, Song track){
        // The track's path string is parsed as the URI the editor opens.
        startEditor(activity, Uri.parse(track.getPath()), track);
    }

    public static void startChooseContact(Activity owner, Uri uri) {

        Intent intent = new Intent(Intent.ACTION_EDIT, uri);
        // The target is set by package and canonical class name rather than a class reference.
        intent.setClassName("eu.example.sound.cutter", ChooseContactActivity.class.getCanonicalName());

        owner.startActivityForResult(intent, 1);
    }

    /**
     * Key under which TrackEditorActivity looks for a parcelable Song.
     */
    public static final String EXTRA_TRACK = "eu.example.sound.cutter:track";
}

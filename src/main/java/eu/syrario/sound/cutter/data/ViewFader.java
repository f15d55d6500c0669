/*
 * Fades views in and out over the platform's short animation time, read once when the fader is
 * built. Each call starts the view's ViewPropertyAnimator. The listener given replaces any
 * listener set earlier on that animator, and passing null clears it.
 */
package eu.syrario.sound.cutter.data;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

public class ViewFader {

    private int durationMs;

    public ViewFader(Context context) {
        durationMs = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void fadeOut(View view, Animator.AnimatorListener listener) {
        view.animate()
                .alpha(0f)
                .setDuration(durationMs)
                .setListener(listener);
    }

    public void fadeIn(View view, Animator.AnimatorListener listener) {
        view.animate()
                .alpha(1f)
                .setDuration(durationMs)
                .setListener(listener);
    }
}

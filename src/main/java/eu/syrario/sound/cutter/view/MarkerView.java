/*
 * Turns touch, focus, draw and directional-key events on a focusable image into callbacks on a
 * single listener, which does all the marker positioning. Presses and moves pass the raw screen
 * x-coordinate. Key presses emit nudges whose size grows while a key repeats, and any key release
 * resets that growth, so a long press speeds up and the next press starts slow again.
 */
package eu.syrario.sound.cutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Handles marker selection/dragging and redrawing.
 */
public class MarkerView extends AppCompatImageView {
    private MarkerListener listener;
    /**
     * Number of key-down events since the last key-up; it sets the nudge size.
     */
    private int repeatCount;

    public interface MarkerListener {
        void onMarkerPressed(MarkerView marker, float x);

        /**
         * @param marker the view
         * @param x      the new x-coordinate
         */
        void onMarkerMoved(MarkerView marker, float x);

        void onMarkerReleased(MarkerView marker);

        void onMarkerNudgedLeft(MarkerView marker, int nudges);

        void onMarkerNudgedRight(MarkerView marker, int nudges);

        void onMarkerSelected(MarkerView marker);

        void onMarkerFocused(MarkerView marker);

        void onViewDrawn();

        void onKeyReleased();
    }

    /**
     * Made focusable so the marker can take focus on touch and receive the D-pad keys handled
     * below.
     */
    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        repeatCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onMarkerPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerMoved(this, event.getRawX());
                break;
        }
        // Returning true for every action keeps this view receiving the move and up events that
        // follow a down.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.onMarkerFocused(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onViewDrawn();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts every key-down, including keys that are passed on unhandled.
        repeatCount++;
        // Integer division comes before the root: counts 1 to 5 give a nudge of 1, 6 to 15 give 2,
        // and 16 gives 3 (16 / 2 + 1 = 9, root 3).
        int nudgeSize = (int) Math.sqrt(repeatCount / 2 + 1);// nudge grows with the square root of the repeat count
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerNudgedLeft(this, nudgeSize);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerNudgedRight(this, nudgeSize);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerSelected(this);
                return true;
            }
        }
        // Other keys, and any key while no listener is set, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release restarts the count, so the next press nudges by 1 again.
        repeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

}

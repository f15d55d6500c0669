/*
 * A themed loading dialog that shows its title in its own text view from dialog_track_loading.
 * Back presses cancel it, but outside touches do not.
 */
package eu.syrario.sound.cutter.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;

public class LoadingDialog extends AlertDialogBase {

    private TextView titleView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_track_loading);
        titleView = findViewById(R.id.title_text);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // A title set before onCreate reaches only the window title, because titleView is still
        // null then.
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Skips the update when the text is unchanged, so repeated equal titles do not rewrite the
        // view.
        if (title != null && titleView != null && title.equals(titleView.getText())) {
            return;
        }

        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}

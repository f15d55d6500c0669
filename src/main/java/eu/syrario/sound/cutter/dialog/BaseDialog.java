/*
 * Shared base for dialogs with a confirm button, an optional cancel button and a title view, typed
 * by the subclass so listeners receive the concrete dialog. setContentView binds these views. A
 * confirm click calls the listener and dismisses the dialog only when it returns true. A title set
 * before the layout exists is kept and applied once setContentView runs.
 */
package eu.syrario.sound.cutter.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;

public abstract class BaseDialog <T extends BaseDialog> extends AlertDialogBase {

    protected Button confirmButton;
    protected Button cancelButton;
    protected TextView titleText;
    // applies a title that was set before the layout was inflated
    private Runnable pendingTitle = null;
    /**
     * Becomes true once setContentView has run. After that, titles go straight to titleText and
     * nothing is deferred.
     */
    private boolean contentReady = false;

    protected ConfirmListener<T> confirmListener;
    protected ConfirmListener<T> cancelListener;

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Inflates the layout and binds the shared views. The layout must contain confirm_button, or
     * setting its click listener throws; cancel_button may be left out.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentReady = true;

        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        titleText = findViewById(R.id.title_text);

        confirmButton.setOnClickListener(this::onConfirmClicked);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelClicked);
        }

        // If the layout lacks title_text, running a pending title throws here.
        if (pendingTitle != null) {
            pendingTitle.run();
        }

        // This listener replaces the one set just above, so a cancel click calls cancel() and
        // cancelListener is never invoked.
        if(cancelButton != null) {
            cancelButton.setOnClickListener(v -> cancel());
        }
    }

    public void setCancelVisibility(int visibility) {
        if(cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleText != null) {
            titleText.setText(titleId);
        }
        if (!contentReady) {
            // Each call before content overwrites pendingTitle, so only the latest title is
            // applied.
            pendingTitle = () -> titleText.setText(titleId);
        }
    }

    protected void onConfirmClicked(View v) {
        if (confirmListener != null) {
            // The unchecked cast to T holds only when T is the subclass itself.
            if (confirmListener.onConfirm((T) this)) {
                dismiss();
            }
        }
    }

    protected void onCancelClicked(View v) {
        if (cancelListener != null) {
            if (cancelListener.onConfirm((T) this)) {
                dismiss();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleText != null) {
            titleText.setText(title);
        }
        if (!contentReady) {
            pendingTitle = () -> titleText.setText(title);
        }
    }

    public BaseDialog setConfirmListener(ConfirmListener<T> listener) {
        confirmListener = listener;
        return this;
    }
}

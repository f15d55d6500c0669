/*
 * Base for the app's themed dialogs and their shared listener type, whose boolean result
 * BaseDialog uses to decide on dismissal.
 */
package eu.syrario.sound.cutter.dialog;

import android.app.Dialog;
import android.content.Context;

import eu.syrario.sound.cutter.R;

public abstract class AlertDialogBase extends Dialog {

    AlertDialogBase(Context context) {
        super(context, R.style.SweetAlertDialog);
    }

    public interface ConfirmListener<T extends Dialog> {
        boolean onConfirm(T src);
    }
}

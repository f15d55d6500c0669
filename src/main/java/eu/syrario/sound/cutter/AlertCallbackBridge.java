/*
 * Adapts a Callback that takes a SweetAlertDialog to the library's click listener: wrap builds the
 * bridge, and each click hands the clicked dialog straight to that callback.
 */
package eu.syrario.sound.cutter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import eu.syrario.sound.cutter.callback.Callback;

final class AlertCallbackBridge implements SweetAlertDialog.OnSweetClickListener {

    private final Callback<SweetAlertDialog> delegate;

    private AlertCallbackBridge(Callback<SweetAlertDialog> callback) {
        this.delegate = callback;
    }

    static SweetAlertDialog.OnSweetClickListener wrap(Callback<SweetAlertDialog> callback) {
        return new AlertCallbackBridge(callback);
    }

    @Override
    public void onClick(SweetAlertDialog alertDialog) {
        delegate.accept(alertDialog);
    }
}

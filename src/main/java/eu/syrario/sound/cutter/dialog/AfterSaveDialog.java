/*
 * A success-style SweetAlert dialog shown after saving, whose confirm button is replaced by one
 * button per AfterSaveAction. Pressing a button records the action and then calls the confirm
 * listener, which reads getSelectedAction inside onConfirm. Back presses and outside touches
 * cannot cancel it, and nothing here dismisses it, so the listener decides when it closes.
 */
package eu.syrario.sound.cutter.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import eu.syrario.sound.cutter.R;

public class AfterSaveDialog extends SweetAlertDialog {

    private Context context;
    private AfterSaveAction selectedAction;
    private AlertDialogBase.ConfirmListener<AfterSaveDialog> confirmListener;
    
    public AfterSaveDialog(Context context) {
        super(context, SweetAlertDialog.SUCCESS_TYPE);
        this.context = context;
    }

    public AfterSaveAction getSelectedAction() {
        return selectedAction;
    }

    /**
     * The boolean that onConfirm returns is ignored, unlike in BaseDialog, so the dialog stays
     * open unless the listener dismisses it.
     */
    private void selectAction(AfterSaveAction action) {
        selectedAction = action;
        if (confirmListener != null) {
            confirmListener.onConfirm(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with the SweetAlertDialog theme lets the layout's themed attributes resolve.
        Context context = new ContextThemeWrapper(this.context, R.style.SweetAlertDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View composedView = layoutInflater.inflate(layoutResID, null);

        // the confirm button is replaced by the action buttons
        Button confirmButton = composedView.findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);

        // The action layout is appended to the confirm button's parent, so the new buttons sit in
        // the container where the hidden button was.
        layoutInflater.inflate(R.layout.after_save_action, (ViewGroup) confirmButton.getParent(), true);

        // Calls the View overload, not this override, so there is no recursion.
        setContentView(composedView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(context.getString(R.string.saved));
        setContentText(context.getString(R.string.what_to_do_with_ringtone));

        setTitle(R.string.saved);

        // Each buttonId must exist in the layout that the overridden setContentView inflated, or
        // findViewById returns null and setting the listener throws.
        for(AfterSaveAction action : AfterSaveAction.values()) {
            findViewById(action.buttonId).setOnClickListener((view) -> selectAction(action));
        }

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public AfterSaveDialog setConfirmListener(AlertDialogBase.ConfirmListener<AfterSaveDialog> listener) {
        confirmListener = listener;
        return this;
    }

    public enum AfterSaveAction {
        MAKE_DEFAULT(R.id.button_make_default),
        CHOOSE_CONTACT(R.id.button_choose_contact),
        DO_NOTHING(R.id.button_do_nothing);

        public final int buttonId;

        AfterSaveAction(int buttonId) {
            this.buttonId = buttonId;
        }
    }
}

package eu.syrario.sound.cutter.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import eu.syrario.sound.cutter.R;

public class NumberInputDialog extends BaseDialog<NumberInputDialog> {

    private EditText inputField;
    private float value;

    public NumberInputDialog(Context context) {
        super(context);
    }

    /**
     * The field is filled in onCreate, so setValue must be called before the dialog is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_number);
        inputField = findViewById(R.id.edit_text);
        inputField.setText(String.valueOf(value));
    }

    @Override
    protected void onConfirmClicked(View v) {
        String text = inputField.getText().toString();
        // Empty input leaves the dialog open and the stored value unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Stored before the listener runs, so getValue returns the new number inside onConfirm.
        // Text that is no number, such as a sign or a point alone, leaves the dialog open too.
        try {
            this.value = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return;
        }
        super.onConfirmClicked(v);
    }

    public float getValue() {
        return value;
    }

    public NumberInputDialog setValue(float value) {
        this.value = value;
        return this;
    }
}

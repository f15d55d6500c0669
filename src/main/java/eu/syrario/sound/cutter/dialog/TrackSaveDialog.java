/*
 * Asks for a file name and a RingtoneTarget before a track is saved. The spinner lists each
 * target's title in enum order and starts on RINGTONE. The name field is prefilled with the base
 * name plus the selected title. Changing the target rewrites the name only while it still equals
 * the text generated for the previous target, so the user's edits are kept.
 */
package eu.syrario.sound.cutter.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.RingtoneTarget;

import java.util.ArrayList;

public class TrackSaveDialog extends BaseDialog<TrackSaveDialog> {

    private Spinner typeSpinner;
    private EditText filenameField;
    private String baseName;
    private ArrayList<String> fileTypeNames;
    /**
     * Spinner position of the last generated name, used to tell whether the field still holds that
     * generated text.
     */
    private int lastTypeIndex;

    public TrackSaveDialog(Context context, String baseName) {
        super(context);
        // The content is set in the constructor, so the views below exist at once and setTitle
        // applies directly.
        setContentView(R.layout.dialog_track_save);
        setTitle(R.string.file_save_title);
        Resources res = context.getResources();
        fileTypeNames = new ArrayList<>();
        for (RingtoneTarget type: RingtoneTarget.values()) {
            fileTypeNames.add(res.getString(type.titleRes));
        }

        filenameField = findViewById(R.id.filename);
        this.baseName = baseName;

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fileTypeNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                // Clearing the left padding lets the closed spinner's text start flush with the
                // field.
                result.setPadding(0, result.getPaddingTop(), result.getPaddingRight(), result.getPaddingBottom());
                return result;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(spinnerAdapter);
        int ringtone = RingtoneTarget.RINGTONE.ordinal();
        // Spinner positions equal enum ordinals because the list was filled from values() in
        // order.
        typeSpinner.setSelection(ringtone);
        lastTypeIndex = ringtone;

        // For example, base name "Intro" and a selected title "Alarm" prefill "Intro Alarm".
        updateFilename(false);
        // The listener is attached after the first fill. If the spinner later reports the initial
        // selection, the text still matches and is regenerated unchanged.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateFilename(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setCancelVisibility(View.VISIBLE);
    }

    public RingtoneTarget getSelectedType() {
        int selected = typeSpinner.getSelectedItemPosition();
        RingtoneTarget[] types = RingtoneTarget.values();
        // An out-of-range position, such as -1 when nothing is selected, falls back to MUSIC.
        if (selected < 0 || selected > types.length -1) {
            return RingtoneTarget.MUSIC;
        }
        return types[selected];
    }

    public String getFilename() {
        return filenameField.getText().toString();
    }

    private void updateFilename(boolean usePrevious) {
        if (usePrevious) {
            // For example, "Intro Alarm" edited to "Intro 2" stays as typed when the target
            // changes.
            Editable text = filenameField.getText();
            // filename has changed, don't reset it
            if (!(baseName + " " + fileTypeNames.get(lastTypeIndex)).contentEquals(text)) {
                return;
            }
        }

        int selected = typeSpinner.getSelectedItemPosition();
        filenameField.setText(baseName + " " + fileTypeNames.get(selected));
        // Recording the position lets the next change compare against this generated name.
        lastTypeIndex = selected;
    }
}

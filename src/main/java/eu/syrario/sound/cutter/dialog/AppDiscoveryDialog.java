/*
 * Shows a dialog listing apps that a WebAppAdapter loads from a remote address, and tapping an app
 * opens its URL. It builds a centred title view and a ListView over the adapter, which starts with
 * an empty list. It then calls loadApps on the adapter and shows the dialog.
 */
package eu.syrario.sound.cutter.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.adapter.WebAppAdapter;
import eu.syrario.sound.cutter.data.DisplayUtils;

import java.util.ArrayList;

public class AppDiscoveryDialog {

    public static void show(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final WebAppAdapter adapter = new WebAppAdapter(context, R.layout.web_app_adapter_list, new ArrayList<>(), layoutInflater);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Gives 10 dp of vertical padding around the title, which is 20 px on a 320 dpi screen.
        int paddingSize = (int) DisplayUtils.dpToPx(10, context);

        TextView textView = new TextView(context);
        textView.setText(R.string.discover);
        textView.setPadding(0, paddingSize, 0, paddingSize);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        dialogBuilder.setCustomTitle(textView);

        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps do nothing while the adapter is empty and on rows whose view type is 1.
            if (adapter.getCount() > 0 && adapter.getItemViewType(position) != 1) {
                // The item's URL is parsed as given. startActivity throws
                // ActivityNotFoundException if no app handles the intent.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getUrl())));
            }
        });
        dialogBuilder.setView(listView);

        adapter.loadApps("http://api.discover.example");
        dialogBuilder.create().show();
    }
}

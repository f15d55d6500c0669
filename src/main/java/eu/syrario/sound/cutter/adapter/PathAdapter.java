/*
 * Turns a folder path into one row per path segment for a breadcrumb-style list; setPath rebuilds
 * the rows and refreshes the list.
 */
package eu.syrario.sound.cutter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.syrario.sound.cutter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

    private List<String> segments = Collections.emptyList();
    private LayoutInflater inflater;

    public PathAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View target = inflater.inflate(R.layout.adapter_file_browser_path_adapter_item, parent, false);

        return new PathViewHolder(target);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, int position) {
        holder.label.setText(segments.get(position));
    }

    @Override
    public int getItemCount() {
        return this.segments.size();
    }

    public void setPath(String path) {
        // A null or empty path clears all rows.
        if (path == null || path.length() == 0) {
            this.segments = Collections.emptyList();
        } else {
            // Splitting "/storage/emulated/0" gives "", "storage", "emulated" and "0"; the empty
            // piece is skipped and the rest become "/storage", "/emulated" and "/0". A plain "/"
            // splits into nothing, so it shows no rows.
            String[] parts = path.split("/");
            this.segments = new ArrayList<>(parts.length);
            for (String part : parts) {
                // Doubled slashes produce empty pieces too, and these are skipped the same way.
                if (!"".equals(part)) {
                    this.segments.add("/" + part);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    public final class PathViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        public PathViewHolder(View itemView) {
            super(itemView);

            this.label = itemView.findViewById(R.id.path_text);
        }
    }
}

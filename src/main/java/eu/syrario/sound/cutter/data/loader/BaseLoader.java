/*
 * Runs one content-provider query per load call and maps each row to an item. Subclasses supply
 * the query through buildQuery and the row conversion through readRow. load calls buildQuery
 * first, then the resolver, then readRow once per row, and returns the items in cursor order.
 */
package eu.syrario.sound.cutter.data.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for loaders that read rows through a {@link ContentResolver}.
 */
public abstract class BaseLoader<Type> implements Loader<Type> {
    private final Context context;

    BaseLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<Type> load(String search) {
        final ContentResolver resolver = context.getContentResolver();
        QueryParams queryParams = buildQuery(search);
        final Cursor cursor = resolver.query(queryParams.uri, queryParams.projection, queryParams.selection, queryParams.selectionArgs, queryParams.sortOrder);
        if (cursor != null) {
            try {
                final List<Type> items = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // readRow receives the cursor already on the current row and must leave it
                    // there, or rows would be skipped.
                    items.add(readRow(cursor));
                }

                return items;
            } finally {
                // Closed in finally, so the cursor is released even if readRow throws partway
                // through.
                cursor.close();
            }
        } else {
            // A null cursor yields an immutable empty list rather than null.
            return Collections.emptyList();
        }
    }

    protected abstract Type readRow(Cursor cursor);

    protected abstract QueryParams buildQuery(String search);

    protected static final class QueryParams {

        protected Uri uri;

        protected String[] projection;

        protected String selection;

        protected String[] selectionArgs;

        protected String sortOrder;
    }
}

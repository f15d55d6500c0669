/*
 * Lists the device's contacts so the user can pick one, then stores the ringtone URI this activity
 * was started with as that contact's custom ringtone and closes. The READ_CONTACTS request is made
 * in onStart, and the list is built in onResume once that permission is held. A denied request
 * closes the screen. The search box swaps the adapter's cursor for a filtered query. Tapping a row
 * writes the ringtone and finishes. The adapter's cursor is closed in onDestroy.
 */
package eu.syrario.sound.cutter.activity;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import eu.syrario.sound.cutter.ErrorMessages;
import eu.syrario.sound.cutter.ErrorMessages.ErrorCode;
import eu.syrario.sound.cutter.R;

public class ChooseContactActivity extends BaseActivity {

    /**
     * Taken from the intent data; this value is what setRingtone writes as the chosen contact's
     * custom ringtone.
     */
    private Uri ringtoneUri;
    private ListView contactList;
    /**
     * Stays null until loadContacts succeeds; onResume relies on that to build the list only once,
     * and search replaces its cursor in place.
     */
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ringtoneUri = getIntent().getData();
        setContentView(R.layout.choose_contact);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.choose_contact_title);

        contactList = findViewById(R.id.contact_list);
    }

    /**
     * Binds ringtone, starred and name columns to the row views. If the query throws
     * SecurityException, it is logged before adapter is assigned, so adapter stays null and the
     * next onResume tries again.
     */
    private void loadContacts() {
        try {
            final Cursor c = queryContacts("");
            adapter = new SimpleCursorAdapter(
                    this, R.layout.contact_row, c,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
                            ContactsContract.CommonDataKinds.Phone.STARRED,
                            ContactsContract.Contacts.DISPLAY_NAME},
                    new int[]{R.id.row_ringtone, R.id.row_starred, R.id.row_display_name}, 0
            );

            // The ringtone and starred columns toggle an icon's visibility instead of showing
            // text. Returning true marks the view as bound; false lets SimpleCursorAdapter set the
            // display name as text. For example STARRED "1" shows the star, while "0" or null
            // hides it. INVISIBLE keeps the icon's space so rows stay aligned.
            adapter.setViewBinder((view, cursor, i) -> {
                String colName = cursor.getColumnName(i);
                String val = cursor.getString(i);

                if (colName.equals(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE)) {
                    if (val != null && val.length() > 0)
                        view.setVisibility(View.VISIBLE);
                    else
                        view.setVisibility(View.INVISIBLE);
                    return true;
                } else if (colName.equals(ContactsContract.CommonDataKinds.Phone.STARRED)) {
                    if (val != null && val.equals("1"))
                        view.setVisibility(View.VISIBLE);
                    else
                        view.setVisibility(View.INVISIBLE);
                    return true;
                } else
                    return false;
            });

            contactList.setAdapter(adapter);
            // The clicked position is also the row index in the adapter's current cursor, filtered
            // or not.
            contactList.setOnItemClickListener((adapterView, view, i, l) -> {
                setRingtone(i);
            });

        } catch (SecurityException e) {
            Log.e("Ringdroid", e.toString());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter check keeps a return to this screen from building a second list and leaking
        // the first cursor.
        if (adapter == null && ErrorMessages.hasPermission(this, ErrorCode.READ_CONTACTS))
            loadContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor closes the cursor the adapter holds.
        if (adapter != null)
            adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set up each time the menu is prepared; the query listener below is replaced each time.
        SearchView actionView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        actionView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        actionView.setIconifiedByDefault(true);
        EditText editText = actionView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.alice_blue));
        editText.setHintTextColor(getResources().getColor(R.color.colorAccent));
        ((ImageView) actionView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_menu_search);

        actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // changeCursor closes the previous cursor, so every submit or keystroke swaps in a
                // fresh query without leaking.
                adapter.changeCursor(queryContacts(query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.changeCursor(queryContacts(newText));
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested on every start; the outcome arrives in onRequestPermissionsResult, and
        // onResume then loads the list.
        ErrorMessages.requestPermission(this, ErrorCode.READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When handlePermissionResult returns true, the result is not passed on to the superclass.
        // The callback closes this screen when the permission it reports is READ_CONTACTS.
        if (ErrorMessages.handlePermissionResult(requestCode, permissions, grantResults, permission -> {
            if (ErrorMessages.ErrorCode.READ_CONTACTS.equals(permission)) {
                finish();
            }
        })) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private Uri contactsUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    private void setRingtone(int position) {

        // Nothing is written when requestPermission returns false.
        if (!ErrorMessages.requestPermission(this, ErrorCode.WRITE_CONTACTS))
            return;

        Cursor c = adapter.getCursor();
        // Point the cursor at the clicked contact
        c.moveToPosition(position);
        // The row's _ID is appended to the contacts URI to address that one contact, e.g. id "42"
        // gives the contacts content URI followed by "/42".
        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
        String displayName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        final Uri uri = Uri.withAppendedPath(contactsUri(), id);
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        final ContentResolver resolver = getContentResolver();
        // With a null selection, the update touches only the contact the URI names.
        resolver.update(uri, values, null, null);
        String message = getResources().getText(R.string.success_contact_ringtone) + " " + displayName;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        // One contact per visit: after the write and toast, control returns to the caller.
        finish();

    }

    private Cursor queryContacts(String query) {

        String selection;
        String[] selectionArgs;

        // A null or empty query selects every contact. Otherwise the text is bound as a LIKE
        // argument wrapped in %, so "ann" becomes "%ann%" and matches "Joanna". Binding it keeps
        // the user's text out of the SQL itself.
        if (query == null || query.length() == 0) {
            selection = null;
            selectionArgs = null;
        } else {
            selection = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
            selectionArgs = new String[]{"%" + query + "%"};
        }
        // Starred contacts come first, then the most contacted, then the most recently contacted,
        // with ties broken by name A to Z.
        String sortOrder = ContactsContract.Contacts.STARRED + " DESC, " +
                ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " +
                ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC, " +
                ContactsContract.Contacts.DISPLAY_NAME + " ASC";

        return getContentResolver().query(
                contactsUri(),
                new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED
                },
                selection,
                selectionArgs,
                sortOrder);
    }

}

/*
 * Robolectric tests for the app discovery dialog that MainActivity's drawer opens. The dialog
 * lists apps fetched over HTTP from a DiscoverServer that is made before each test and stopped
 * after it. discover() fires the drawer item and returns the newest dialog. The tests cover three
 * cases: the offline error; a loading row that is replaced by fetched rows, one of which opens an
 * app page; and how WebAppAdapter's counts change across a failed fetch, a retry and a reload.
 * Host.prepare(true) runs before the server and the activity are created.
 */
package eu.syrario.sound.cutter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.adapter.WebAppAdapter;
import eu.syrario.sound.cutter.host.DiscoverServer;
import eu.syrario.sound.cutter.host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private DiscoverServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.prepare(true);
        server = new DiscoverServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Stops whichever server the field holds last. The retry test puts a new one there, so
        // this still stops the live server.
        server.stop();
    }

    /**
     * Runs the drawer item's action directly, with no drawer opened, and takes the newest dialog
     * shown as the one it opened.
     */
    private Dialog discover() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_discover, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlineShowsTheError() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the item shows the error alert instead of the list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dialog dialog = discover();
        assertTrue(dialog instanceof SweetAlertDialog);
        assertEquals("No internet connection.", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void onlineListsTheServersAppsAndOpensOne() throws Exception {
        Dialog dialog = discover();
        // the dialog's custom view, set by AppDiscoveryDialog; the fetch answers on the main looper
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // Until the fetch answers, row 0 is a loading row that holds a progress wheel.
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.progress_wheel));

        // Polls up to 200 times while row 0 is still view type 1, the type it has while loading.
        // The sleep lets the fetch thread reach the server, and idleFor runs what that thread
        // posted to the main looper. If the fetch never ends, the asserts below fail after roughly
        // two seconds.
        for (int i = 0; i < 200 && list.getAdapter().getItemViewType(0) == 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After the answer there are two rows, and the single app's details are in row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Metronome", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1,000+", ((TextView) list.getChildAt(1).findViewById(R.id.tv_installs)).getText().toString());
        assertEquals("Keeps the beat.", ((TextView) list.getChildAt(1).findViewById(R.id.tv_description)).getText().toString());

        // Clicking the app row starts an ACTION_VIEW intent for that app's details page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://apps.example/details?id=eu.example.metronome", view.getDataString());
    }

    @Test
    public void aFailedFetchCanBeRetriedAndAReloadListsEachAppOnce() throws Exception {
        // each fetch runs at once; at first nothing answers on the server's port
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The port is read before stop() and written back with the loopback host after it. Fetches
        // then still go through a proxy on that port, where nothing listens any more.
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // Because of the executor override, the fetch that discover() triggers runs and fails on
        // this thread.
        ListView list = (ListView) ((ViewGroup) discover().findViewById(R.id.custom)).getChildAt(0);
        WebAppAdapter adapter = (WebAppAdapter) list.getAdapter();
        // the counts the list is told of, as the list reads them
        List<Integer> told = new ArrayList<>();
        // Records getCount at each change notice, so told holds every count the list is given, in
        // order.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told.add(adapter.getCount());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure row 0 is still type 1, so retrying starts from that single row.
        assertEquals(1, adapter.getItemViewType(0));

        // A new server answers on the port again before the adapter is asked to load.
        server = new DiscoverServer();
        adapter.loadApps("http://api.discover.example");
        shadowOf(Looper.getMainLooper()).idle();
        // All notices since the observer was added show only counts of 1 and then 2. A count of 3,
        // which an app added twice would give, never appears.
        assertEquals(Arrays.asList(1, 2, 2), told);

        adapter.loadApps("http://api.discover.example");
        // A second load drops back to the single row at once, before its answer comes.
        assertEquals(1, (int) told.get(told.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the answer is handled the count is 2 again, so reloading does not add the app a
        // second time.
        assertEquals(2, adapter.getCount());
        assertEquals(2, (int) told.get(told.size() - 1));
    }
}

/*
 * Runs the app as a scripted session. start() readies the host, seeds media and contacts, starts
 * the discovery server and pushes a controller for MainActivity onto a stack whose top is the
 * activity shown. Each step acts on the top window, which is a showing dialog or else the top
 * activity. The step then lets the main looper and the worker threads run for a fixed time, and
 * syncs the stack with the activities the app started or finished. show then prints the screen and
 * writes its PNG.
 */
package eu.syrario.sound.cutter.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import eu.syrario.sound.cutter.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity under Robolectric (the host), runs the steps given in the
 * system property "steps" (separated by ';') as a user would, and after each step prints the
 * texts on screen and writes a PNG of the screen under target/start/.
 * <p>
 * Steps: nav:DRAWER ITEM, tap:TEXT, rowmenu:ROW TEXT, popup:ITEM, option:ITEM, search:TEXT,
 * type:TEXT, drag:VIEW ID:PIXELS, key:VIEW ID:LEFT|RIGHT, back, recreate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        Host.prepare(true);
        Host.seedMedia();
        Host.seedContacts();
        new DiscoverServer();
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        show("start");
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            run(step.trim());
            show(++n + " " + step.trim());
        }
    }

    private Activity top() {
        return activities.peek().get();
    }

    private void run(String step) {
        String[] parts = step.split(":", 3);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "nav":
                DrawerLayout drawer = top().findViewById(eu.syrario.sound.cutter.R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START, false);
                idle();
                NavigationView navigation = top().findViewById(eu.syrario.sound.cutter.R.id.nav_view);
                navigation.getMenu().performIdentifierAction(itemByTitle(navigation.getMenu(), arg).getItemId(), 0);
                // the drawer closes animated, and DrawerLayout animates from computeScroll()
                for (int i = 0; i < 20 && drawer.isDrawerVisible(GravityCompat.START); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    drawer.computeScroll();
                }
                break;
            case "tap":
                click(findText(root(), arg));
                break;
            case "rowmenu":
                View row = findText(root(), arg);
                while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                    row = (View) row.getParent();
                }
                row.findViewById(eu.syrario.sound.cutter.R.id.image_context_menu).performClick();
                break;
            case "popup":
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                MenuItem popupItem = itemByTitle(popup.getMenu(), arg);
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popupItem);
                break;
            case "option":
                Menu options = ((Toolbar) top().findViewById(eu.syrario.sound.cutter.R.id.toolbar)).getMenu();
                options.performIdentifierAction(itemByTitle(options, arg).getItemId(), 0);
                break;
            case "search":
                Toolbar toolbar = top().findViewById(eu.syrario.sound.cutter.R.id.toolbar);
                SearchView search = (SearchView) toolbar.getMenu().findItem(eu.syrario.sound.cutter.R.id.action_search).getActionView();
                search.setIconified(false);
                search.setQuery(arg, false);
                break;
            case "type":
                EditText field = (EditText) find(root(), v -> v instanceof EditText);
                field.setText(arg);
                break;
            case "drag":
                View marker = root().findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                float dx = Float.parseFloat(parts[2]);
                int[] at = new int[2];
                marker.getLocationOnScreen(at);
                touch(marker, MotionEvent.ACTION_DOWN, at[0]);
                touch(marker, MotionEvent.ACTION_MOVE, at[0] + dx);
                touch(marker, MotionEvent.ACTION_UP, at[0] + dx);
                break;
            case "key":
                View target = root().findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                int code = "LEFT".equals(parts[2]) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
                target.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                target.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "recreate":
                activities.peek().recreate();
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
        idle();
        followActivities();
    }

    private static void touch(View view, int action, float rawX) {
        // The event goes straight to the view with x in screen coordinates, whereas on a phone the
        // window would shift it into the view's own coordinates; y is always 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Starts the activities the app started, in this app, and closes those that finished. As on a
     * phone, an activity that another covers is paused and stopped, and restarted and resumed when
     * it is on top again.
     */
    private void followActivities() {
        Intent intent;
        while ((intent = shadowOf(top()).getNextStartedActivity()) != null) {
            // An intent with no component is only printed; unlike a phone, nothing resolves it to
            // another app.
            if (intent.getComponent() == null) {
                System.out.println("-> started outside the app: " + intent + " " + intent.getExtras());
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.peek().pause().stop();
                activities.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        // The last activity on the stack stays even when it is finishing, where a phone would
        // close the task.
        while (activities.size() > 1 && top().isFinishing()) {
            activities.pop().pause().stop().destroy();
            activities.peek().restart().resume();
            idle();
        }
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // lets the app's worker threads finish and post their results
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The top window: a showing dialog, else the activity. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private static MenuItem itemByTitle(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new IllegalArgumentException("No menu item " + title);
    }

    /** The first shown view, depth first, that the test accepts. */
    private static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Clicks the view or its nearest clickable ancestor; a list row is clicked through its list. */
    private static void click(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Nothing shown with that text");
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }

    private void show(String title) throws Exception {
        System.out.println("== " + title + " — " + top().getClass().getSimpleName());
        printTexts(top().getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.println("  [menu]");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                System.out.println("  " + popup.getMenu().getItem(i).getTitle());
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  [toast] " + toast);
            lastToast = toast;
        }
        writePng(title.replaceAll("[^A-Za-z0-9]+", "_"), dialog != null && dialog.isShowing() ? dialog : null);
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void writePng(String name, Dialog dialog) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the activity rather than where the window manager
            // would place it.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [png] " + png);
    }
}

/*
 * Base for the app's activities: it wraps each activity's context with Calligraphy's context
 * wrapper and gives subclasses one helper for swapping the fragment shown in the shared content
 * container.
 */
package eu.syrario.sound.cutter.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import eu.syrario.sound.cutter.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * If the fragment manager already holds a fragment under this tag, that instance is shown
     * instead of the argument, so its state survives. Either way it replaces whatever is in
     * R.id.fragment_content, and the commit is scheduled rather than run at once.
     */
    protected void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);

        fragmentTransaction.replace(R.id.fragment_content, existingFragment != null ? existingFragment : fragment, tag);
        fragmentTransaction.commit();
    }
}

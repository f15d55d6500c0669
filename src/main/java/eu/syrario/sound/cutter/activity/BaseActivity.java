package eu.syrario.sound.cutter.activity;

import android.content.Context;
import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.r;
import android.support.v7.app.e;

import eu.syrario.sound.cutter.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends e {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by every
        // subclass.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void showFragment(h fragment, String tag) {
        m fragmentManager = getSupportFragmentManager();
        r fragmentTransaction = fragmentManager.a();
        h existingFragment = fragmentManager.a(tag);

        // A fragment already registered under the tag takes precedence over the one passed in.
        fragmentTransaction.a(R.id.fragment_content, existingFragment != null ? existingFragment : fragment, tag);
        fragmentTransaction.b();
    }
}

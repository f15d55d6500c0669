/*
 * Main screen: a navigation drawer switches between two fragment sections, a track library and a
 * file browser, and also opens the app discovery dialog, sharing and feedback. Section maps each
 * section to a fragment tag and factory. showSection reuses or creates the fragment, swaps it in
 * through BaseActivity.showFragment, records it as current and tells fragmentListener. That
 * listener updates the toolbar title and fades the search view. The current section survives
 * recreation through the saved state, and search text and permission results are passed to the
 * current fragment.
 */
package eu.syrario.sound.cutter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.kila.apprater_dialog.lars.AppRater;

import eu.syrario.sound.cutter.ErrorMessages;
import eu.syrario.sound.cutter.ErrorMessages.ErrorCode;
import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.callback.ValueProvider;
import eu.syrario.sound.cutter.dialog.AppDiscoveryDialog;
import eu.syrario.sound.cutter.fragment.FileListFragment;
import eu.syrario.sound.cutter.fragment.SearchableFragment;
import eu.syrario.sound.cutter.fragment.TitledFragment;
import eu.syrario.sound.cutter.fragment.TracksFragment;
import eu.syrario.sound.cutter.data.NetworkUtils;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Default section when there is no saved state; saved and restored by enum name.
     */
    private Section currentSection = Section.library_tracks;
    private DrawerLayout drawerLayout;

    private TextView titleView;
    /**
     * Target for forwarded search text and permission results; set only by showSection.
     */
    private Fragment currentFragment;
    private int animDuration;
    /**
     * Null until onPrepareOptionsMenu builds it, so the showSection call in onCreate updates no
     * title or search view.
     */
    private FragmentSectionListener fragmentListener;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Asks for a 32-bit RGBA window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored by enum constant name; Section.valueOf throws IllegalArgumentException on a name
        // with no matching constant, so renaming constants affects restoring older saved state.
        outState.putString(":state:current_fragment", currentSection.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);

        // With the drawer indicator off, the toggle shows the custom icon and hands taps to the
        // listener set here, which opens the drawer itself.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu_circle);
        toggle.setToolbarNavigationClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_track_library);

        titleView = findViewById(R.id.toolbar_title);
        setTitle("");
        // After recreation the saved section wins over the library_tracks default.
        if (savedInstanceState != null && savedInstanceState.containsKey(":state:current_fragment"))
            currentSection = Section.valueOf(savedInstanceState.getString(":state:current_fragment"));

        // checkCurrent is false so the restored or default section is shown even though it already
        // equals currentSection.
        showSection(currentSection, false);

        // Read after the first showSection; fragmentListener is still null then, so no animation
        // needs it yet.
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Records this launch with AppRater, configured with its default prompt and a minimum of
        // four stars.
        new AppRater.StarBuilder(this, "eu.example.sound.cutter")
                .showDefault()
                .minimumNumberOfStars(4)
                .email("feedback@soundcutter.example")
                .appLaunched();
    }

    @Override
    public void onBackPressed() {

        // When isDrawerOpen(Gravity.START) holds, back only goes to the drawer. Otherwise a file
        // browser fragment that is found and passes isVisible() may consume it before the default
        // handling runs.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Found by the same tag showSection uses for the file browser.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Section.file_browser.fragmentTag);
            if (fragment != null && fragment.isVisible() && fragment instanceof FileListFragment) {
                if (((FileListFragment) fragment).handleBackPressed())
                    return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Built here so it can capture this menu's SearchView; each menu preparation replaces it.
        fragmentListener = (fragment, section) -> {
            if (fragment instanceof TitledFragment)
                titleView.setText(((TitledFragment) fragment).getTitle());

            // Search fades out for the file browser and fades in for every other section. It is
            // hidden when the fade-out ends and shown as the fade-in starts.
            if (Section.file_browser.equals(section)) {
                searchView.animate()
                        .alpha(0)
                        .setDuration(animDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                searchView.setVisibility(View.INVISIBLE);
                            }
                        });
            } else {
                // Starting from alpha 0 and visible gives the fade-in something to animate, since
                // the fade-out left the view invisible.
                searchView.setAlpha(0f);
                searchView.setVisibility(View.VISIBLE);
                searchView.animate()
                        .alpha(1f)
                        .setDuration(animDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                searchView.setVisibility(View.VISIBLE);
                            }
                        });
            }
        };
        // The title hides while the search field is open; the close listener fades it back in.
        searchView.setOnSearchClickListener(v -> {
            titleView.setVisibility(View.INVISIBLE);
        });

        searchView.setOnCloseListener(() -> {
            titleView.setAlpha(0f);
            // Any running title animation is cancelled before the fade-in starts from alpha 0.
            Animation anim = titleView.getAnimation();
            if (anim != null)
                anim.cancel();
            titleView.setVisibility(View.VISIBLE);
            titleView.animate()
                    .alpha(1f)
                    .setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                    });
            // Returning false keeps SearchView's default close handling, which clears and
            // collapses the field.
            return false;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Results update as the text changes; sections whose fragment is not a
                // SearchableFragment ignore the text.
                if (currentFragment instanceof SearchableFragment) {
                    ((SearchableFragment) currentFragment).search(newText);
                }
                return false;
            }
        });
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_menu_search);
        return super.onPrepareOptionsMenu(menu);
    }

    private void showSection(Section section, boolean checkCurrent) {

        // From the drawer, picking the section already shown does nothing; e.g. tapping the track
        // library while in it returns here.
        if (checkCurrent && currentSection.equals(section))
            return;

        // An existing fragment with the section's tag is reused, so its state is kept; the factory
        // runs only when none exists.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(section.fragmentTag);
        if (fragment == null)
            fragment = section.fragmentFactory.provide();

        showFragment(fragment, section.fragmentTag);
        currentFragment = fragment;
        currentSection = section;
        if (fragmentListener != null)
            fragmentListener.onSectionChanged(fragment, section);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_track_library:
                // Without storage permission the tap is consumed and the drawer stays open.
                if (!ErrorMessages.hasPermission(this, ErrorCode.READ_EXTERNAL_STORAGE))
                    return true;
                showSection(Section.library_tracks, true);
                break;
            case R.id.nav_file_browser:
                if (!ErrorMessages.hasPermission(this, ErrorCode.READ_EXTERNAL_STORAGE))
                    return true;
                showSection(Section.file_browser, true);
                break;
            case R.id.nav_discover:
                // When offline, an error dialog is shown and the drawer stays open instead of
                // opening the discovery dialog.
                if (!NetworkUtils.isOnline(this)) {
                    showErrorDialog(getString(R.string.no_internet));
                    return true;
                }
                AppDiscoveryDialog.show(this);
                break;
            case R.id.nav_share:
                startActivity(IntentHelper.shareIntent());
                break;
            case R.id.nav_feedback:
                startActivity(IntentHelper.feedbackIntent(this));
                break;
            default:
                break;
        }

        // Reached by every case that does not return early, including unknown items.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    private void showErrorDialog(String message) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getString(R.string.oops))
                .setContentText(message)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the current section's fragment receives the result.
        if (currentFragment != null)
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called by showSection after each switch with the new fragment and its section.
     */
    interface FragmentSectionListener {
        void onSectionChanged(Fragment fragment, Section section);
    }

    /**
     * Each constant pairs a fragment tag with a factory. showSection uses the tag to find an
     * existing fragment, and onBackPressed uses it to find the file browser.
     */
    enum Section {
        library_tracks("eu.example.sound.cutter.TracksFragment", TracksFragment::newInstance),
        file_browser("eu.example.sound.cutter.FileListFragment", FileListFragment::newInstance),
        ;

        final ValueProvider<Fragment> fragmentFactory;
        final String fragmentTag;

        Section(String fragmentTag, ValueProvider<Fragment> fragmentFactory) {
            this.fragmentTag = fragmentTag;
            this.fragmentFactory = fragmentFactory;
        }
    }

}

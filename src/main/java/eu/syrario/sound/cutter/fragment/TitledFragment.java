package eu.syrario.sound.cutter.fragment;

/**
 * A section whose title MainActivity shows in the toolbar.
 */
public interface TitledFragment {
    /** The title as a string resource, so that it can be read before the fragment is attached. */
    int getTitle();
}

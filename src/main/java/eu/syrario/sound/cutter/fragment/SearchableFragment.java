package eu.syrario.sound.cutter.fragment;

/**
 * A section that MainActivity hands the toolbar search text to, exactly as typed.
 */
public interface SearchableFragment {
    void search(String text);
}

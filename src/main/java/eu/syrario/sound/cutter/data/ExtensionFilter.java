/*
 * Holds the audio file extensions from AudioFormats, collected once when the class loads, and
 * answers membership checks against them. The set is unmodifiable, duplicates collapse, and
 * lookups are exact, case-sensitive string matches.
 */
package eu.syrario.sound.cutter.data;

import eu.syrario.sound.cutter.entity.format.AudioFormats;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ExtensionFilter {

    private static final Set<String> extensions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(AudioFormats.getExtensions())));

    public static Set<String> getExtensions () {
        return extensions;
    }

    public static boolean isSupported(String ext) {
        return extensions.contains(ext);
    }
}

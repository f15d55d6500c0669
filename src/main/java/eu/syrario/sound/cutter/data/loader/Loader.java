package eu.syrario.sound.cutter.data.loader;

import java.util.List;

/**
 * Generic {@link Loader} contract.
 *
 * @param <Type> - data type being loaded
 */
public interface Loader<Type> {

    /**
     * Loads data by specific query.
     *
     * @param query to filter data. Might be null.
     * @return List of loaded items.
     */
    List<Type> load(String query);
}

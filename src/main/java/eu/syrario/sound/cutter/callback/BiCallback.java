/*
 * A two-argument callback whose accept method returns nothing.
 */
package eu.syrario.sound.cutter.callback;

public interface BiCallback<T, V> {
    void accept(T value1, V value2);
}

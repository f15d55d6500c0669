/*
 * A one-argument callback whose accept method returns nothing.
 */
package eu.syrario.sound.cutter.callback;

public interface Callback<T> {
    void accept(T value);
}

/*
 * Supplies a value on demand through provide, taking no arguments.
 */
package eu.syrario.sound.cutter.callback;

public interface ValueProvider<T> {
    T provide();
}

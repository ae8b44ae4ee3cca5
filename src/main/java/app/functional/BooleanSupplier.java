/*
 * Declares a callback that takes no arguments and returns a primitive boolean.
 */
package app.functional;

public interface BooleanSupplier {
    public boolean getAsBoolean();
}

/*
 * Declares a generic callback that combines two typed arguments into one result.
 */
package app.functional;

public interface BinaryFunction<T1, T2, R> {
    public R apply(T1 arg0, T2 arg1);
}

/*
 * Holds a non-null value in an atomic reference and clears it on dispose, so release runs at most
 * once; a null reference means disposed.
 */
package app.disposables;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    ReferenceDisposable(T value) {
        super(io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "value is null"));
    }

    @Override
    public final void dispose() {
        if (get() != null) {
            // Only one racing caller gets the old value back from getAndSet.
            T old = getAndSet(null);
            if (old != null) {
                release(old);
            }
        }
    }

    protected abstract void release(T value);

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}

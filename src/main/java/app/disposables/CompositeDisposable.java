package app.disposables;

import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Once this container is disposed, it stays disposed, and every item added afterwards is disposed
 * at once.
 */
final public class CompositeDisposable implements Disposable, io.reactivex.internal.disposables.DisposableContainer {

    OpenHashSet<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public void dispose() {
        // This check runs without the lock to keep repeated calls cheap. It is repeated under the
        // lock so that only one caller takes the set.
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        // Items are disposed outside the lock, so their dispose code never runs while this monitor
        // is held.
        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    // Adds the item, or disposes it right away if this container is already disposed.
    @Override
    public boolean add(Disposable d) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        // The set is created lazily on the first add.
                        set = new OpenHashSet<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only after disposal, so the item is disposed here and never kept.
        d.dispose();
        return false;
    }

    // Removes the item and disposes it.
    @Override
    public boolean remove(Disposable d) {
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    // Removes the item without disposing it.
    @Override
    public boolean delete(Disposable d) {

        io.reactivex.internal.functions.ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            return set != null && set.remove(d);
        }
    }

    /**
     * Disposes every item in the set and rethrows the collected errors at the end.
     *
     * @param set the set to dispose, may be null
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // A failing item does not stop the rest. One error is passed through ExceptionHelper.wrapOrThrow and thrown, and
        // several are thrown as a CompositeException.
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {

                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}

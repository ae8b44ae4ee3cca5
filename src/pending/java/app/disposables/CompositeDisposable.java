package app.disposables;

import ag.i_2;
import ag.l_2;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Once this container is disposed, it stays disposed, and every item added afterwards is disposed
 * at once.
 */
final public class CompositeDisposable implements Disposable, mf.a_2 {

    l_2<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public void dispose() {
        // This check runs without the lock to keep repeated calls cheap. It is repeated under the
        // lock so that only one caller takes the set.
        if (disposed) {
            return;
        }

        l_2<Disposable> set;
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
    public boolean c(Disposable d) {
        nf.b_2.d(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    l_2<Disposable> set = disposables;
                    if (set == null) {
                        // The set is created lazily on the first add.
                        set = new l_2<>();
                        disposables = set;
                    }
                    set.a(d);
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
    public boolean b(Disposable d) {
        if (a(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    // Removes the item without disposing it.
    @Override
    public boolean a(Disposable d) {

        nf.b_2.d(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            l_2<Disposable> set = disposables;
            return set != null && set.e(d);
        }
    }

    /**
     * Disposes every item in the set and rethrows the collected errors at the end.
     *
     * @param set the set to dispose, may be null
     */
    void disposeAll(l_2<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // A failing item does not stop the rest. One error is passed through i_2.d and thrown, and
        // several are thrown as a CompositeException.
        for (Object o : set.b()) {
            if (o instanceof Disposable) {

                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    jf.a_2.b(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw i_2.d(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}

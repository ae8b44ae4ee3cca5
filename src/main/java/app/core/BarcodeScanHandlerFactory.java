/*
 * Dagger factory kept as one shared instance; each get() builds a fresh BarcodeScanHandler, which
 * holds no state of its own.
 */
package app.core;

public final class BarcodeScanHandlerFactory implements dagger.internal.Factory<BarcodeScanHandler> {
    private static final BarcodeScanHandlerFactory instance = new BarcodeScanHandlerFactory();

    public static BarcodeScanHandlerFactory getInstance() {
        return instance;
    }

    @Override
    public BarcodeScanHandler get() {
        return new BarcodeScanHandler();
    }
}

package app.core;

/**
 * One shared factory, but every get() returns a new, stateless BarcodeScanHandler.
 */
public final class BarcodeScanHandlerFactory implements sb.c_2<BarcodeScanHandler> {
    private static final BarcodeScanHandlerFactory instance = new BarcodeScanHandlerFactory();

    public static BarcodeScanHandlerFactory getInstance() {
        return instance;
    }

    @Override
    public BarcodeScanHandler get() {
        return new BarcodeScanHandler();
    }
}

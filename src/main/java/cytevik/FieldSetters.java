/*
 * Stores an injected ContextConfigController and CountryStore straight into a CyteVikFragment's
 * fields, one static setter for each field.
 */
package cytevik;

import app.config.ContextConfigController;
import app.core.CountryStore;

public final class FieldSetters {

    public static void setFirstTarget(CyteVikFragment target, ContextConfigController v) {
        target.contextConfigController = v;
    }

    public static void setSecondTarget(CyteVikFragment target, CountryStore v) {
        target.countryUtil = v;
    }
}

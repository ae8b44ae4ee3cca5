/*
 * Wraps one value of any type, set in the constructor and returned unchanged.
 */
package de.belvevel.lib.api.model.settings;

public class ListSettingSingleValue {
    private Object value;

    public ListSettingSingleValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

/*
 * Wraps a list of any element type; the reference is set only by the constructor.
 */
package de.belvevel.lib.api.model.settings;

import java.util.List;

public class ListSetting {
    private List<?> value;

    public ListSetting(List<?> value) {
        this.value = value;
    }

    public List<?> getValue() {
        return value;
    }
}

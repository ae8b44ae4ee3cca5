/*
 * Holds a status string and a list of untyped values; neither field has a setter.
 */
package de.belvevel.lib.api.model.settings;

import java.util.List;

public class PatchResponse {

    private String status;
    private List<Object> value;

    public String getStatus() {
        return status;
    }

    public List<Object> getValue() {
        return value;
    }
}

/*
 * Holds a single status string, exposed through one getter.
 */
package de.belvevel.lib.api.model.settings;

public class StatusResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}

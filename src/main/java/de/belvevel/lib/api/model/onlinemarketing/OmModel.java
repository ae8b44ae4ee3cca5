/*
 * Carries a tracking code and a retention period read through Gson; the Expose marks only take
 * effect when Gson is built to exclude fields without them.
 */
package de.belvevel.lib.api.model.onlinemarketing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OmModel {

    @Expose
    @SerializedName("tracking_code")
    private String trackingCode;

    @Expose
    @SerializedName("retention_period")
    private Integer retentionPeriod;

    public Integer getRetentionPeriod() {
        return retentionPeriod;
    }

    public String getTrackingCode() {
        return trackingCode;
    }
}

package de.belvevel.lib.api.model.onlinemarketing;

import serialization.JsonExposed;
import serialization.JsonField;

/**
 * Fields map from tracking_code and retention_period. retentionPeriod is boxed and may be null.
 */
public class OmModel {

    @JsonExposed
    @JsonField("tracking_code")
    private String trackingCode;

    @JsonExposed
    @JsonField("retention_period")
    private Integer retentionPeriod;

    public Integer getRetentionPeriod() {
        return retentionPeriod;
    }

    public String getTrackingCode() {
        return trackingCode;
    }
}

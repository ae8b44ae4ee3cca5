/*
 * Builds a request body from a mandatory device token plus optional locale, platform and topics.
 * Each field is marked @Expose and carries a fixed JSON name for Gson.
 */
package de.belvevel.lib.api.model.pns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationRequestModel {

    //Mandatory
    @Expose
    @SerializedName("deviceToken")
    private String deviceToken;

    //Optional
    @Expose
    @SerializedName("locale")
    private String locale;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("topics")
    private String topics;

    /**
     * Throws IllegalArgumentException on a null or empty token, so every instance holds a
     * non-empty deviceToken; the optional fields stay null until their setters run.
     */
    public PushNotificationRequestModel(String deviceToken) {
        if (deviceToken == null || deviceToken.isEmpty()) {
            throw new IllegalArgumentException("device token in a mandatory parameter");
        }
        this.deviceToken = deviceToken;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }
}

package de.belvevel.lib.api.model.pns;

import b9.a_2;
import b9.c_2;

public class PushNotificationRequestModel {

    //Mandatory
    @a_2
    @c_2("deviceToken")
    private String deviceToken;

    //Optional
    @a_2
    @c_2("locale")
    private String locale;
    /**
     * Locale, platform and topics stay null unless their setters are called.
     */
    @a_2
    @c_2("platform")
    private String platform;
    @a_2
    @c_2("topics")
    private String topics;

    /**
     * Only the device token is mandatory; null or empty is rejected here, so an instance always
     * has one.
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

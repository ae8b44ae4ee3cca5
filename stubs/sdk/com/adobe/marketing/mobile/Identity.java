// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served): a visitor id made on this device.
package com.adobe.marketing.mobile;

import java.util.UUID;

public final class Identity {
    private static final String experienceCloudId = UUID.randomUUID().toString().replace("-", "");

    private Identity() {
    }

    public static void registerExtension() throws InvalidInitException {
    }

    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        callback.call(experienceCloudId);
    }
}

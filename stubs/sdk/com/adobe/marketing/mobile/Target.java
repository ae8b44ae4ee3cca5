// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served): no offers, so each request gets its
// default content, as the SDK does when no offer is found.
package com.adobe.marketing.mobile;

import java.util.List;
import java.util.Map;

public final class Target {
    private Target() {
    }

    public static void registerExtension() throws InvalidInitException {
    }

    public static void loadRequests(List<TargetRequest> requests, Map<String, String> profileParameters) {
        for (TargetRequest request : requests) {
            request.deliverDefault();
        }
    }
}

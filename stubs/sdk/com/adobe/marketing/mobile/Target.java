// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served): serves the offers of the activities set up
// for the app (the bonus points box and tags are on); a request with no offer gets its default content, as the SDK
// does when no offer is found.
package com.adobe.marketing.mobile;

import java.util.List;
import java.util.Map;

public final class Target {
    /** The offers of the app's Target activities, by mbox name. */
    private static final Map<String, String> OFFERS = Map.of("bonusPointsTagsAndBox",
            "{\"bonus_points_box_enabled\":true,\"bonus_points_tags_enabled\":true}");

    private Target() {
    }

    public static void registerExtension() throws InvalidInitException {
    }

    public static void loadRequests(List<TargetRequest> requests, Map<String, String> profileParameters) {
        for (TargetRequest request : requests) {
            request.deliver(OFFERS.get(request.getMboxName()));
        }
    }
}

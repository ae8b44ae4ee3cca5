// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served).
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

public class TargetRequest {
    private final String mboxName;
    private final String defaultContent;
    private Map<String, String> mboxParameters = new HashMap<>();
    private AdobeCallback<String> contentCallback;

    private TargetRequest(String mboxName, String defaultContent) {
        this.mboxName = mboxName;
        this.defaultContent = defaultContent;
    }

    public String getMboxName() {
        return mboxName;
    }

    /** Gives the callback the offer's content, or the default content when there is no offer. */
    void deliver(String offer) {
        if (contentCallback != null) {
            contentCallback.call(offer != null ? offer : defaultContent);
        }
    }

    public static class Builder {
        private final TargetRequest request;

        public Builder(String mboxName, String defaultContent) {
            request = new TargetRequest(mboxName, defaultContent);
        }

        /**
         * The parameters are only stored here: Target.loadRequests in this stub never sends them,
         * while the SDK passes them along with the request.
         */
        public Builder setMboxParameters(Map<String, String> parameters) {
            request.mboxParameters = new HashMap<>(parameters);
            return this;
        }

        public Builder setContentCallback(AdobeCallback<String> callback) {
            request.contentCallback = callback;
            return this;
        }

        public TargetRequest build() {
            return request;
        }
    }
}

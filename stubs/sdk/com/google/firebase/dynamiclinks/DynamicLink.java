// Stand-in for Firebase Dynamic Links' DynamicLink (its link service is Google's server, which can't be reached here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private NavigationInfoParameters navigationInfoParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * The parameters are only stored: buildShortDynamicLink never reads them, while the SDK
         * sends them with the short link request.
         */
        public Builder setNavigationInfoParameters(NavigationInfoParameters parameters) {
            this.navigationInfoParameters = parameters;
            return this;
        }

        /**
         * Short links are made by the Dynamic Links server, which is out of reach: the task fails, as it does offline.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are required"));
            }
            return Tasks.forException(new FirebaseException("The Dynamic Links server can't be reached"));
        }
    }

    public static final class NavigationInfoParameters {
        private final boolean forcedRedirectEnabled;

        NavigationInfoParameters(boolean forcedRedirectEnabled) {
            this.forcedRedirectEnabled = forcedRedirectEnabled;
        }

        public static final class Builder {
            private boolean forcedRedirectEnabled;

            public Builder() {
            }

            public Builder setForcedRedirectEnabled(boolean forcedRedirectEnabled) {
                this.forcedRedirectEnabled = forcedRedirectEnabled;
                return this;
            }

            public NavigationInfoParameters build() {
                return new NavigationInfoParameters(forcedRedirectEnabled);
            }
        }
    }
}

// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served).
package com.adobe.marketing.mobile;

public enum MobilePrivacyStatus {
    OPT_IN, OPT_OUT, UNKNOWN
}

// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served): extension registration only.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() throws InvalidInitException {
    }
}

package de.belvevel.lib.ui;

import static org.junit.Assert.assertTrue;

import app.ShopAppTest;
import app.device.ConsentManager;
import org.junit.Test;

public class StartTest extends ShopAppTest {
    @Test
    public void firstStartPicksShopAndAsksConsentThenOpensHome() {
        startAtHome();
        assertTrue(ConsentManager.INSTANCE.isPerformanceConsent(app));
        assertTrue(ConsentManager.INSTANCE.isConsentDialogShown(app));
    }
}

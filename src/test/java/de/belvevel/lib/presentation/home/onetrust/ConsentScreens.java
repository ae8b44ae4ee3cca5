package de.belvevel.lib.presentation.home.onetrust;

import android.app.Activity;
import app.ShopAppTest;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.List;

/** Reaches the consent screens as the app does after its first start. */
abstract class ConsentScreens extends ShopAppTest {
    /** The consent screen as the settings' privacy row opens it. */
    Activity openConsent(HomeActivity home) {
        clickText(home, home.getString(R.string.menu_item_notifications_and_privacy_settings));
        Activity settings = next(home);
        clickText(settings, settings.getString(R.string.settings_privacy_item));
        return next(settings);
    }

    static MobileCore.Hit lastAction() {
        List<MobileCore.Hit> actions = MobileCore.trackedActions();
        return actions.get(actions.size() - 1);
    }
}

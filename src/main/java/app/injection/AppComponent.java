package app.injection;

import android.app.Application;

import dagger.android.AndroidInjector;
import de.belvevel.lib.BelvevelApp;

/**
 * The application's component: injecting the app hands it the injectors of every activity and, through
 * them, of every fragment.
 */
public interface AppComponent extends AndroidInjector<BelvevelApp> {

    @Override
    void inject(BelvevelApp app);

    interface Builder {
        Builder application(Application application);

        AppComponent build();
    }
}

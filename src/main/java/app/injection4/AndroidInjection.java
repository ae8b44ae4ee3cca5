/*
 * Runs Dagger member injection for activities and services using injectors held by the
 * Application. Activities go through the HasActivityInjector interface, while services read
 * DaggerApplication's serviceInjector field directly.
 */
package app.injection4;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import dagger.android.AndroidInjector;

import dagger.internal.Preconditions;

/**
 * Injects core Android types.
 */
public final class AndroidInjection {
  public static void inject(Activity activity) {
    Preconditions.checkNotNull(activity, "activity");
    Application application = activity.getApplication();
    // Fails fast with a RuntimeException naming both classes when the Application cannot supply an
    // activity injector.
    if (!(application instanceof HasActivityInjector)) {
      throw new RuntimeException(
          String.format(
              "%s does not implement %s",
              application.getClass().getCanonicalName(),
              HasActivityInjector.class.getCanonicalName()));
    }

    AndroidInjector<Activity> activityInjector = ((HasActivityInjector) application).activityInjector();
    Preconditions.checkNotNull(activityInjector, "%s.activityInjector() returned null", application.getClass());

    activityInjector.inject(activity);
  }

  public static void inject(Service service) {
    // After the null check, the cast throws ClassCastException when the Application is not a
    // DaggerApplication.
    Preconditions.checkNotNull(service, "service");
    ((DaggerApplication) service.getApplication()).serviceInjector.inject(service);
  }

}

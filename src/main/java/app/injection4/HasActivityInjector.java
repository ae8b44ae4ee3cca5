/*
 * Gives AndroidInjection.inject(Activity) a way to fetch the activity injector from the
 * Application.
 */
package app.injection4;

import android.app.Activity;

import dagger.android.AndroidInjector;

public interface HasActivityInjector {

  AndroidInjector<Activity> activityInjector();
}

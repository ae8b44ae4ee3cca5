/*
 * Base Application that runs its own Dagger injection once, in onCreate. A subclass supplies
 * applicationInjector(). Injecting that into this object fills the five injector fields through
 * DaggerApplicationMembers and has to end with disableInjection. That call is how
 * injectIfNecessary knows the work was done.
 */
package app.injection4;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

public abstract class DaggerApplication extends Application implements HasActivityInjector {
  /**
   * Volatile so that the unlocked first check in injectIfNecessary sees a value set inside the
   * synchronized block on another thread.
   */
  private volatile boolean needsInjection = true;
  /**
   * Package-private so DaggerApplicationMembers and AndroidInjection, both in this package, can
   * assign and read these fields.
   */
  DispatchingAndroidInjector<BroadcastReceiver> receiverInjector;
  DispatchingAndroidInjector<ContentProvider> providerInjector;
  DispatchingAndroidInjector<Activity> activityInjector;
  DispatchingAndroidInjector<Fragment> fragmentInjector;
  DispatchingAndroidInjector<Service> serviceInjector;

  protected abstract AndroidInjector<? extends DaggerApplication> applicationInjector();

  @Override
  public DispatchingAndroidInjector<Activity> activityInjector() {
    return activityInjector;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    injectIfNecessary();
  }

  /**
   * Checks the flag both outside and inside the lock, so concurrent callers inject at most once
   * and later calls skip the lock entirely.
   */
  private void injectIfNecessary() {
    if (needsInjection) {
      synchronized (this) {
        if (needsInjection) {
          @SuppressWarnings("unchecked")
          AndroidInjector<DaggerApplication> applicationInjector =
              (AndroidInjector<DaggerApplication>) applicationInjector();
          applicationInjector.inject(this);

          // The injector is expected to call disableInjection() once the fields are set.
          if (needsInjection) {
            throw new IllegalStateException(
                "The AndroidInjector returned from applicationInjector() did not inject the "
                    + "DaggerApplication");
          }
        }
      }
    }
  }

  /**
   * Called by the members injector once the injectors have been set.
   */
  void disableInjection() {
    needsInjection = false;
  }
}

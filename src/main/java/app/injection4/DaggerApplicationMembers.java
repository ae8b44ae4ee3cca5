/*
 * Setters the members injector calls to fill DaggerApplication's package-private injector fields.
 * The class has to stay in the same package to keep that access.
 */
package app.injection4;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import dagger.android.DispatchingAndroidInjector;

public final class DaggerApplicationMembers {

  public static void setActivityInjector( DaggerApplication instance,
       DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  public static void setReceiverInjector(DaggerApplication instance, DispatchingAndroidInjector<BroadcastReceiver> receiverInjector) {
    instance.receiverInjector = receiverInjector;
  }

  public static void setProviderInjector(DaggerApplication instance, DispatchingAndroidInjector<ContentProvider> providerInjector) {
    instance.providerInjector = providerInjector;
  }

  public static void setFragmentInjector(DaggerApplication instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }

  public static void setServiceInjector(DaggerApplication instance, DispatchingAndroidInjector<Service> serviceInjector) {
    instance.serviceInjector = serviceInjector;
  }

  /**
   * Must run within applicationInjector().inject. If it has not run when that call returns,
   * DaggerApplication.injectIfNecessary throws IllegalStateException. The flag only records
   * completion, so call this after the setters.
   */
  public static void disableInjection(DaggerApplication instance) {
    instance.disableInjection();
  }
}

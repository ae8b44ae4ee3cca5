package app.injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import app.injection4.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

/**
 * An AppCompatActivity that has its members injected before onCreate and hands out the injector for
 * the fragments it hosts (AndroidSupportInjection looks for it on the host activity).
 */
public abstract class InjectorActivity extends AppCompatActivity implements HasAndroidInjector {

    /**
     * Set by the component when this activity is injected; it injects the hosted fragments.
     */
    @Inject
    DispatchingAndroidInjector<Object> androidInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so fragments restored there already find the injector.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}

/*
 * Dagger factory that builds a new FeatureFlags on each get(), taking the Context from the
 * provider at that moment. Each instance has its own id-list caches and repeats the Remote Config
 * setup.
 */
package app.core;

import android.content.Context;

import javax.inject.Provider;

public final class FeatureFlagsFactory implements dagger.internal.Factory<FeatureFlags> {
    private final Provider<Context> contextProvider;

    public FeatureFlagsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FeatureFlagsFactory create(Provider<Context> contextProvider) {
        return new FeatureFlagsFactory(contextProvider);
    }

    @Override
    public FeatureFlags get() {
        return new FeatureFlags(contextProvider.get());
    }
}

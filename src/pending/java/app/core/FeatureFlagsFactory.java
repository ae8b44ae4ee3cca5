package app.core;

import android.content.Context;

import eg.a_2;

public final class FeatureFlagsFactory implements sb.c_2<FeatureFlags> {
    private final a_2<Context> contextProvider;

    public FeatureFlagsFactory(a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FeatureFlagsFactory create(a_2<Context> contextProvider) {
        return new FeatureFlagsFactory(contextProvider);
    }

    @Override
    public FeatureFlags get() {
        // Each get() builds a new FeatureFlags, so its cached lists and config lookup belong to
        // that instance.
        return new FeatureFlags(contextProvider.get());
    }
}

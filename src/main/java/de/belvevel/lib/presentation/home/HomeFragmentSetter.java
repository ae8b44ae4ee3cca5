/*
 * Lets code outside HomeActivity supply the SearchRepository that HomeActivity calls initSearchApi
 * on.
 */
package de.belvevel.lib.presentation.home;

import androidx.annotation.NonNull;

import search.SearchRepository;

public final class HomeFragmentSetter {
    public static void setHomeFragment(@NonNull final HomeActivity activity, @NonNull final SearchRepository fragment) {
        activity.contentHandler = fragment;
    }
}

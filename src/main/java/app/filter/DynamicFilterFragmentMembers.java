package app.filter;

import search.SearchRepository;

/**
 * Writes the protected injected field of DynamicFilterFragment from within its package.
 */
public final class DynamicFilterFragmentMembers {
    public static void setResultManager(DynamicFilterFragment instance, SearchRepository resultManager) {
        instance.resultManager = resultManager;
    }
}

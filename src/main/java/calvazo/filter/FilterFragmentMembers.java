package calvazo.filter;

import search.SearchRepository;

/**
 * Writes the protected injected field of FilterFragment from within its package.
 */
public final class FilterFragmentMembers {
    public static void setResultManager(FilterFragment instance, SearchRepository resultManager) {
        instance.resultManager = resultManager;
    }
}

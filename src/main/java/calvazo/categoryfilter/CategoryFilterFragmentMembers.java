package calvazo.categoryfilter;

import search.SearchRepository;

/**
 * Writes the protected injected field of CategoryFilterFragment from within its package.
 */
public final class CategoryFilterFragmentMembers {
    public static void setResultManager(CategoryFilterFragment instance, SearchRepository resultManager) {
        instance.resultManager = resultManager;
    }
}

package app.functional;

/**
 * Tests one value and returns true when it matches. Used where a condition is passed as an object.
 */
public interface Predicate<T> {
    /**
     * Determines if the input object matches some criteria.
     *
     * @param object the object to check
     * @return true if the input object matches the criteria
     */
    public boolean test(T object);
}

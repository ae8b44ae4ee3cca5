package app.function

/**
 * A function that takes two arguments and returns [R].
 */
interface Function2<in P1, in P2, out R> : kotlin.Function<R> {
    /**
     * Arguments are passed in declared order. Both inputs are contravariant and the result is
     * covariant.
     */
    operator fun invoke(first: P1, second: P2): R
}

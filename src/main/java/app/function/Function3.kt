package app.function

/**
 * A function that takes three arguments and returns [R].
 */
interface Function3<in P1, in P2, in P3, out R> : kotlin.Function<R> {
    /**
     * Arguments are passed in declared order. Inputs are contravariant and the result is
     * covariant.
     */
    operator fun invoke(first: P1, second: P2, third: P3): R
}

package app.function

/**
 * A function that takes one argument and returns [R].
 */
interface Function1<in P1, out R> : kotlin.Function<R> {
    /**
     * The argument type is contravariant and the result covariant, so wider inputs and narrower
     * outputs still fit.
     */
    operator fun invoke(arg: P1): R
}

package app.function

/**
 * A function that takes eleven arguments and returns [R].
 */
interface Function11<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, in P9, in P10, in P11, out R> : kotlin.Function<R> {
    /**
     * All eleven arguments are positional, so callers must match P1–P11 order exactly.
     */
    operator fun invoke(first: P1, second: P2, third: P3, fourth: P4, fifth: P5, sixth: P6, seventh: P7, eighth: P8, ninth: P9, tenth: P10, eleventh: P11): R
}

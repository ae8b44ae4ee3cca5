package app.function

/**
 * A function that takes no arguments and returns [R].
 */
interface Function0<out R> : kotlin.Function<R> {
    /**
     * Takes no arguments. R is covariant, so a Function0<Child> is usable as a Function0<Parent>.
     */
    operator fun invoke(): R
}

/*
 * Labeled node that is also a Kotlin function returning R.
 */
package types.generic

interface TypedNode<R> : LabeledNode<R>, kotlin.Function<R>

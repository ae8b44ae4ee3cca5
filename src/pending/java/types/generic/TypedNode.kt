package types.generic

/**
 * Both supertypes share the same type parameter R.
 */
interface TypedNode<R> : Node<R>, fg.c_2<R>

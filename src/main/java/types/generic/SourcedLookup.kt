/*
 * Labeled value node callable from T to V, backed by a source node.
 */
package types.generic

interface SourcedLookup<T, V> : ValueNode<V>, kotlin.Function1<T, V> {

    val source: SourceNode<T, V>

    fun get(key: T): V

    interface SourceNode<T, V> : TypedNode<V>, kotlin.Function1<T, V>
}

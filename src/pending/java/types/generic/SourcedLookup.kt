package types.generic

interface SourcedLookup<T, V> : ValueNode<V>, pg.l_2<T, V> {

    val source: SourceNode<T, V>

    /**
     * Maps a key of type T to a value of type V.
     */
    fun get(key: T): V

    interface SourceNode<T, V> : TypedNode<V>, pg.l_2<T, V>
}

/*
 * Combines SourcedLookup with ValueNode, which SourcedLookup already extends anyway.
 */
package types.generic

interface TypedPair<T, V> : SourcedLookup<T, V>, ValueNode<V>

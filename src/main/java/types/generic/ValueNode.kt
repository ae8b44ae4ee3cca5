/*
 * Labeled node typed by value V; it adds no members.
 */
package types.generic

interface ValueNode<V> : LabeledNode<V>

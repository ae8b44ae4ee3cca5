/*
 * Base interface for any annotated element that exposes a string label.
 */
package types.generic

interface LabeledNode<T> : kotlin.reflect.KAnnotatedElement {
    val label: String
}

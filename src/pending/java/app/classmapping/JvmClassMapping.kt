package app.classmapping

import qg.d_2
import qg.w_2
import types.generic.b_2

/**
 * Returns the boxed class for a primitive, e.g. int gives Integer; any non-primitive class is
 * returned unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> b_2<T>.getJavaObjectType(): Class<T> {
    // The receiver must be a d_2, or this cast throws ClassCastException.
    val thisJClass = (this as d_2).b()
    if (!thisJClass.isPrimitive) {
        return thisJClass as Class<T>
    }
    // primitive classes are mapped to their boxed counterparts by name
    return when (thisJClass.name) {
        "double" -> java.lang.Double::class.java
        "int" -> java.lang.Integer::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "long" -> java.lang.Long::class.java
        "void" -> java.lang.Void::class.java
        "boolean" -> java.lang.Boolean::class.java
        "float" -> java.lang.Float::class.java
        "short" -> java.lang.Short::class.java
        else -> thisJClass
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.getKotlinClass() = w_2.b(this) as b_2<T>

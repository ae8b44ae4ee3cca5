/*
 * Moves between Kotlin and Java class objects through kotlin.jvm.internal. getJavaObjectType
 * returns the boxed Java class when the class is primitive; for example, a KClass whose jClass is
 * int yields java.lang.Integer. Any class that is not primitive is returned unchanged.
 * getKotlinClass goes the other way through Reflection.getOrCreateKotlinClass.
 */
package app.classmapping

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
    // The receiver must be a ClassBasedDeclarationContainer, or this cast throws ClassCastException.
    val thisJClass = (this as ClassBasedDeclarationContainer).jClass
    if (!thisJClass.isPrimitive) {
        return thisJClass as Class<T>
    }
    // primitive classes are mapped to their boxed counterparts by name
    return when (thisJClass.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> thisJClass
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.getKotlinClass() = Reflection.getOrCreateKotlinClass(this) as KClass<T>

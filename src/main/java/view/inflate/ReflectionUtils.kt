/*
 * Reflection helpers that swallow access failures instead of throwing them.
 */
package view.inflate

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Finds the first public method, inherited ones included, with the given name, ignoring its
 * parameter types.
 */
internal fun Class<*>.findMethod(methodName: String): Method? {
    methods.forEach { method ->
        if (method.name == methodName) {
            method.isAccessible = true
            return method
        }
    }
    return null
}

/**
 * A null method does nothing. Other exceptions, such as IllegalArgumentException for wrong
 * arguments, still propagate.
 */
internal fun invokeQuietly(method: Method?, target: Any, vararg args: Any?) {
    if (method == null) return

    try {
        method.invoke(target, *args)
    } catch (_: IllegalAccessException) {
        // Ignore failed attempt
    } catch (_: InvocationTargetException) {
        // Ignore failed attempt
    }
}

/**
 * Only IllegalAccessException is swallowed; other failures still propagate.
 */
internal fun Field.setFieldQuietly(target: Any, value: Any) {
    try {
        set(target, value)
    } catch (exception: IllegalAccessException) {
        // Ignore failed attempt
    }
}

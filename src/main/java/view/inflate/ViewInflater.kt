/*
 * Creates a View by loading the class named in the request. It calls the class's public (Context,
 * AttributeSet) constructor, or its (Context) constructor if the first is missing. The listed
 * reflection failures are printed and give a null view, which InflateInterceptor then reports
 * under the requested name. Any other exception is rethrown.
 */
package view.inflate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import inflation.ViewFactory
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/**
 * View factory which instantiates views by reflection.
 */
class ViewInflater : ViewFactory {
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet?): View? {
        return try {
            // Class.forName needs a fully qualified class name. asSubclass throws
            // ClassCastException for a class that is not a View, and the else branch rethrows it.
            val viewClass = Class.forName(name).asSubclass(View::class.java)
            var contextAndAttrsConstructor: Constructor<out View>
            var args: Array<Any?>
            try {
                // getConstructor finds only public constructors.
                contextAndAttrsConstructor = viewClass.getConstructor(*contextAttrsSignature)
                args = arrayOf(context, attrs)
            } catch (_: NoSuchMethodException) {
                // If this constructor is missing too, the NoSuchMethodException goes to the outer
                // catch and the result is null.
                contextAndAttrsConstructor = viewClass.getConstructor(*contextSignature)
                args = arrayOf(context)
            }

            contextAndAttrsConstructor.isAccessible = true
            contextAndAttrsConstructor.newInstance(*args)
        } catch (e: Exception) {
            when (e) {
                is ClassNotFoundException -> e.printStackTrace()
                is NoSuchMethodException -> e.printStackTrace()
                is IllegalAccessException -> e.printStackTrace()
                is InstantiationException -> e.printStackTrace()
                is InvocationTargetException -> e.printStackTrace()
                else -> throw e
            }
            null
        }
    }

    companion object {
        private val contextSignature = arrayOf(Context::class.java)
        private val contextAttrsSignature = arrayOf(Context::class.java, AttributeSet::class.java)
    }
}

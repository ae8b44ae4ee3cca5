package inflation

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A view to inflate: its name, context, attributes and parent, and the factory that creates it.
 */
class Request(
    val name: String,
    val context: Context,
    val attrs: AttributeSet?,
    val parent: View?,
    val factory: ViewFactory
)

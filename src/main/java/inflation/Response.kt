package inflation

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The outcome of an inflation: the created view (null if none could be made) and the name,
 * context and attributes it was made with.
 */
class Response(
    val view: View?,
    val name: String,
    val context: Context,
    val attrs: AttributeSet?
)

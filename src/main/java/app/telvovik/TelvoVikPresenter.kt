/*
 * Does all its work in the constructor, so creating an instance is what fills the view. When the
 * config has telvoVik paths it builds home, FAQ, help and terms options with localized titles,
 * drops those whose path is null, and shows the rest. When the paths are missing it calls the
 * listener instead.
 */
package app.telvovik

import android.content.Context
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.model.TitleAndPath

class TelvoVikPresenter(context: Context, telvoVikView: TelvoVikView,
                         contextConfig: ContextConfig, listener: TelvoVikUnavailableListener) {

    init {
        val telvoVikPaths = contextConfig.website.paths.telvoVik
        if (telvoVikPaths != null) {
            // Order is fixed; if only the FAQ path is null, three options remain as home, help,
            // terms. If every path is null an empty list is shown and the listener is not called.
            val options = listOf(
                    TitleAndPath(context.getString(R.string.telvovik_option_home), telvoVikPaths.home),
                    TitleAndPath(context.getString(R.string.telvovik_option_faq), telvoVikPaths.faq),
                    TitleAndPath(context.getString(R.string.telvovik_option_help), telvoVikPaths.help),
                    TitleAndPath(context.getString(R.string.telvovik_option_terms), telvoVikPaths.terms)
            )
                    .filter { option -> option.path != null }
            telvoVikView.showOptions(options)
        } else {
            listener.onTelvoVikUnavailable()
        }
    }

    interface TelvoVikUnavailableListener {
        fun onTelvoVikUnavailable()
    }
}

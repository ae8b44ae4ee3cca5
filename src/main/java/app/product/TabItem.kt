/*
 * Holds a tab's title and fragment, both fixed once the item is constructed.
 */
package app.product

import androidx.fragment.app.Fragment

class TabItem(tabTitle: String, fragment: Fragment) {

    var title: String = tabTitle
        private set

    var fragment: Fragment = fragment
        private set
}

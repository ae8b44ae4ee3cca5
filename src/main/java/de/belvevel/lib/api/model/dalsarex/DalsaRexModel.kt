/*
 * Root of the tree, holding the top-level Header entries in list order.
 */
package de.belvevel.lib.api.model.dalsarex

data class DalsaRexModel(
        val header: List<Header>
)

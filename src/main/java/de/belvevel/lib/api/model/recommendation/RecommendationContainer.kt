/*
 * Groups recommendations under a name; caption is the only reassignable field.
 */
package de.belvevel.lib.api.model.recommendation

import java.util.ArrayList

data class RecommendationContainer(var caption : String, val name : String, val recommendations : ArrayList<Recommendation>)

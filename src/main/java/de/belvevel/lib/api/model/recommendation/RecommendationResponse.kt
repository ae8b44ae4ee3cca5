/*
 * Subclasses ArrayList so that a response is itself a list of recommendation containers.
 */
package de.belvevel.lib.api.model.recommendation

import java.util.ArrayList

class RecommendationResponse : ArrayList<RecommendationContainer>()

/*
 * Site settings with two locale strings derived from language and region.
 */
package de.belvevel.lib.api.model.contextapi

class WebsiteObject(
    val baseUrl: String,
    val language: String,
    val region: String,
    val rootProductGroup: String,
    val paths: PathsObject,
    val social: Social?,
    val ctid: Int?
) {
    /**
     * Both getters are recomputed on each read; language "de" and region "DE" give "de_DE" here
     * and "de-DE" below.
     */
    val languageAndRegion get() = "${language}_$region"
    val languageRegionWithHyphen get() = "$language-$region"
}

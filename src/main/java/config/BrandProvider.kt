package config

/**
 * The brand this build belongs to, as the CMS tags brand-specific content (its resources are
 * de.bitiba's).
 */
object BrandProvider {

    private const val BRAND = "bitiba"

    @JvmStatic
    fun getBrand(): String = BRAND
}

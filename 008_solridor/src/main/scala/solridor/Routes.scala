package solridor

/**
 * Singleton instance, so callers reach members as Routes.member without constructing one.
 */
object Routes extends Routes

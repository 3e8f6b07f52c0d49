package core

/**
 * What a catalog page needs to act on a pick: the [reader] that opens the picked link and the
 * [catalogFragment] that closes once it has.
 */
class CatalogNavigator(val reader: Any, val catalogFragment: Any)

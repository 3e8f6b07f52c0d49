package dispatch

/**
 * Hands a screen's owner to a child it hosts: BookCatalogFragment2 builds it with kind 8 and
 * itself as [target], and gives it to its Bible tab (BibleCatalogFragment.host), which reads the
 * parent back from [target] to set the parent's title.
 */
class BackPressHolder(val kind: Int, val target: Any)

/*
 * Carries the page, language and order field that EventLambda kind 1 passes to
 * ReaderStoreBridge.putStoreFilters.
 */
package app.analytics

data class ListQuery(
    val page: Int,
    val language: String?,
    val orderField: String?,
)

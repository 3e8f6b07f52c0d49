package app.support2

/** What the store tab shows: its rows (or the empty list), the loading state, or the error layout. */
enum class StoreViewState {
    CONTENT,
    LOADING,
    ERROR,
}

package app.store.list

/** What a [MessageItem] row of the store list tells the user. */
enum class ItemType {
    /** The store section could not load: there is no network connection. */
    STORE_NO_NETWORK,
}

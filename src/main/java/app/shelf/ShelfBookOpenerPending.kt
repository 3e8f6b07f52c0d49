package app.shelf

/** Members of ShelfBookOpener that nothing in the app calls; moved out unchanged: they need app.data.LibraryModule, which exists nowhere. */
private class ShelfBookOpenerPending {
    fun loadBookMap(): LinkedHashMap<String, String> {
        // LinkedHashMap keeps the store's order. If an id repeats, its first position is kept and
        // the last title wins.
        val entry = LibraryModule.database.resourceStore.getResources(-1L)
        return entry.associateTo(LinkedHashMap()) { it.id to it.title }
    }
}

package app.sync3

/**
 * Members of ShelfItemLoader that nothing in the app calls; moved out unchanged: they need
 * SyncDao.listResourceNotes, which exists nowhere. Nothing builds ShelfItemLoader with a kind
 * other than 0 or 1 (the callers use kind 0 through the (offset, limit, repository) constructor,
 * and kind 1).
 */
private class ShelfItemLoaderPending(
    private val target: Any,
    private val offset: Long,
    private val limit: Long,
    private val kind: Int,
) {
    fun invoke(userDb: UserDbHelper?): List<*> =
        when (kind) {
            else -> {
                // Any kind other than 0 or 1 needs a String target; a repository here fails the
                // cast.
                val resourceId = target as String
                val result = ArrayList<BookEntity>()
                if (userDb != null) {
                    val status = DataStatus.NORMAL.value
                    val notes = userDb.dao.listResourceNotes(resourceId, status, limit, offset).executeAsList()
                    if (notes.isNotEmpty()) {
                        notes.forEach { result.add(BookEntity(it)) }
                    }
                }
                result
            }
        }
}

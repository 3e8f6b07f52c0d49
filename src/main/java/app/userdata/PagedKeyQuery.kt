package app.userdata

/** A query whose statement takes a key and a status, then LIMIT and OFFSET. */
interface PagedKeyQuery {
    val key: String?
    val status: Int
    val limit: Long
    val offset: Long
}

package app.userdata

/**
 * A query whose statement takes one numeric key and two search texts, bound by CursorMapper
 * index 24 over its 28 placeholders.
 */
interface KeyedTextQuery {
    val key: Int
    val firstText: String?
    val secondText: String?
}

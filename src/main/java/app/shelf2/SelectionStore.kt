package app.shelf2

import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/**
 * A keyed store, in one of two roles chosen by [kind]:
 * - 0: the shelf's selection, trimmed resource id -> the selected book ([select]);
 * - 3: a redaction report, label -> how many times that kind of value was scrubbed ([add],
 *   [flag], [mark], [record]), written out as text by [report].
 */
class SelectionStore(val kind: Int) {

    /** Insertion-ordered entries of either role. */
    val selected = LinkedHashMap<String, Any>()

    fun select(book: ShelfBookItemEntity) {
        selected[book.resourceId.trim()] = book
    }

    /** Counts [count] more values under [label]; a count of 0 or less records nothing. */
    fun add(count: Int, label: String) {
        if (count <= 0) return
        selected[label] = ((selected[label] as? Int) ?: 0) + count
    }

    fun flag(label: String) = add(1, label)

    fun mark(label: String) = add(1, label)

    fun record(label: String) = add(1, label)

    /** One "LABEL=count" line per label, in the order the labels were first counted. */
    fun report(): String = selected.entries.joinToString("\n") { "${it.key}=${it.value}" }
}

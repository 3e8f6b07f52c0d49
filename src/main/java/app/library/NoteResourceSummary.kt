/*
 * Holds one note resource's product and display data as an immutable value. Equality, hashing and
 * the printable form are all built from the same six fields, so two instances match exactly when
 * every field matches.
 */
package app.library

import ui.layout.HashUtils
import app.talnenia.functions.StringUtils2
import app.parcel.TextBuilder

class NoteResourceSummary(
    val productId: Long,
    val lastUpdateTime: Long,
    val resourceId: String,
    val name: String,
    val cover: String,
    val authors: String,
) {
    /**
     * Returns false at the first differing field. The identity check at the top skips every
     * comparison, and the text fields are checked before the two longs.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is NoteResourceSummary) {
            return false
        }
        if (resourceId != other.resourceId) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (cover != other.cover) {
            return false
        }
        if (authors != other.authors) {
            return false
        }
        if (productId != other.productId) {
            return false
        }
        return lastUpdateTime == other.lastUpdateTime
    }

    // Field-by-field 31-based hash
    override fun hashCode(): Int {
        val data: Int = HashUtils.combineLong(HashUtils.combineString(HashUtils.combineString(HashUtils.combineString(resourceId.hashCode() * 31, 31, name), 31, cover), 31, authors), 31, productId)
        // lastUpdateTime is added last with no further multiply. Int arithmetic wraps on overflow,
        // so the result may be negative.
        return lastUpdateTime.hashCode() + data
    }

    override fun toString(): String {
        val sb: StringBuilder =
            TextBuilder.create("\n  |NoteResourceSummary [\n  |  resourceId: ", resourceId, "\n  |  name: ", name, "\n  |  cover: ")
        sb.append(cover)
        sb.append("\n  |  authors: ")
        sb.append(authors)
        sb.append("\n  |  productId: ")
        sb.append(productId)
        sb.append("\n  |  lastUpdateTime: ")
        sb.append(lastUpdateTime)
        sb.append("\n  |]\n  ")
        return StringUtils2.trimMargin(sb.toString())
    }
}

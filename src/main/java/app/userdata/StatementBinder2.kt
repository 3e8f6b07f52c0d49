/*
 * Binds query parameters onto a SqlStatement, and the kind fixed at construction picks the query
 * type and the placeholder layout. invoke casts target to that kind's query object and arg to the
 * statement, then writes fields at 1-based indices with bindString or bindLong, widening Int
 * fields to Long. Several kinds share the same layout, and some fields are bound at more than one
 * index. The only state is kind and target, both set once.
 */
package app.userdata

import app.adapters.NoteQuery
import app.adapters.SearchHistoryQuery
import app.adapters.SelectQuery
import androidx.compose.ui.text.input.EditCommand
import app.holder3.EventSink
import app.reader5.PublicationProfile
import db.SqlStatement

/**
 * Shared callback for the user-data queries: most kinds bind the parameters of one query
 * on a [SqlStatement]; kind 28 forwards an [EditCommand] and the remaining kind checks an href.
 */
internal class StatementBinder2(val kind: Int, val target: Any) : Function1<Any?, Any?> {
    /**
     * Returns Unit for kinds 0 through 28 and a Boolean for any other kind. A target or arg of the
     * wrong type for the kind makes the cast throw ClassCastException.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // Kinds 0, 2, 7 and 13 bind the same pair: key at index 1 and status, widened to Long,
            // at index 2.
            0 -> {
                val query = target as UserDataQuery
                val stmt = arg as SqlStatement
                stmt.bindString(1, query.key)
                stmt.bindLong(2, query.status.toLong())
            }
            1 -> {
                val query = target as NoteQuery
                val stmt = arg as SqlStatement
                stmt.bindString(1, query.resourceId)
                // pagePath is cast to String?, so it must be a String or null, and a null binds as
                // null.
                stmt.bindString(2, query.pagePath as String?)
                // Index 3 is always bound to 0, whatever the query holds.
                stmt.bindLong(3, 0L)
                stmt.bindLong(4, query.versionCode.toLong())
                stmt.bindLong(5, query.pageOffset.toLong())
            }
            2 -> {
                val query = target as UserDataQuery
                val stmt = arg as SqlStatement
                stmt.bindString(1, query.key)
                stmt.bindLong(2, query.status.toLong())
            }
            // Kinds 3, 11, 16 and 23 each bind only the variant at index 1, while kind 14 binds it
            // at three indices.
            3 -> {
                (arg as SqlStatement).bindLong(1, (target as ShelfQuery).variant.toLong())
            }
            4 -> {
                val query = target as PurchasedResourceQuery
                val stmt = arg as SqlStatement
                // limit goes at 1 and offset at 2, both already Long and bound without conversion.
                stmt.bindLong(1, query.limit)
                stmt.bindLong(2, query.offset)
            }
            // Kinds 5, 8, 10, 12, 17, 18, 24, 25 and 26 each bind only UserDataQuery2.key at index
            // 1.
            5 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            6 -> {
                val stmt = arg as SqlStatement
                ((target as SelectQuery).argument as Collection<*>).forEachIndexed { index, value ->
                    stmt.bindString(index + 1, value as String?)
                }
            }
            7 -> {
                val query = target as UserDataQuery
                val stmt = arg as SqlStatement
                stmt.bindString(1, query.key)
                stmt.bindLong(2, query.status.toLong())
            }
            8 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            9 -> {
                val query = target as ShelfCoverQuery
                val stmt = arg as SqlStatement
                // Archive id at 1, status at 2 and limit at 3.
                stmt.bindString(1, query.clientArchiveId)
                stmt.bindLong(2, query.status.toLong())
                stmt.bindLong(3, query.limit)
            }
            10 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            11 -> {
                (arg as SqlStatement).bindLong(1, (target as ShelfQuery).variant.toLong())
            }
            12 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            13 -> {
                val query = target as UserDataQuery
                val stmt = arg as SqlStatement
                stmt.bindString(1, query.key)
                stmt.bindLong(2, query.status.toLong())
            }
            14 -> {
                val query = target as ShelfQuery
                val stmt = arg as SqlStatement
                stmt.bindLong(1, query.variant.toLong())
                stmt.bindLong(2, query.variant.toLong())
                stmt.bindLong(3, query.variant.toLong())
            }
            15 -> {
                val query = target as UserDataListQuery
                val stmt = arg as SqlStatement
                // Unlike kinds 0, 2, 7 and 13, status comes first and key second, followed by
                // limit and offset.
                stmt.bindLong(1, query.status.toLong())
                stmt.bindString(2, query.key)
                stmt.bindLong(3, query.limit)
                stmt.bindLong(4, query.offset)
            }
            16 -> {
                (arg as SqlStatement).bindLong(1, (target as ShelfQuery).variant.toLong())
            }
            17 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            18 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            19 -> {
                (arg as SqlStatement).bindLong(1, (target as SearchHistoryQuery).limit)
            }
            20 -> {
                // Two string keys, key at 1 and secondaryKey at 2.
                val query = target as BookResolution
                val stmt = arg as SqlStatement
                stmt.bindString(1, query.key)
                stmt.bindString(2, query.secondaryKey)
            }
            // Kinds 21 and 22 bind the same six parameters.
            21 -> {
                val query = target as UnReportedDataQuery
                val stmt = arg as SqlStatement
                val uploadStatus = query.uploadStatus
                val limit = query.limit
                // When uploadStatus is null, the safe call passes null to bindLong instead of a
                // number.
                stmt.bindLong(1, uploadStatus?.toLong())
                stmt.bindString(2, query.dataType)
                stmt.bindString(3, query.afterDataId)
                stmt.bindLong(4, limit)
                // limit is read once and bound at both 4 and 5.
                stmt.bindLong(5, limit)
                stmt.bindLong(6, query.retryTime)
            }
            22 -> {
                val query = target as UnReportedDataQuery
                val stmt = arg as SqlStatement
                val uploadStatus = query.uploadStatus
                val limit = query.limit
                stmt.bindLong(1, uploadStatus?.toLong())
                stmt.bindString(2, query.dataType)
                stmt.bindString(3, query.afterDataId)
                stmt.bindLong(4, limit)
                stmt.bindLong(5, limit)
                stmt.bindLong(6, query.retryTime)
            }
            23 -> {
                (arg as SqlStatement).bindLong(1, (target as ShelfQuery).variant.toLong())
            }
            24 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            25 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            26 -> {
                (arg as SqlStatement).bindString(1, (target as UserDataQuery2).key)
            }
            // Binds 30 parameters in a fixed pattern: status at 1, 2, 15 and 18; keyword at 3 to
            // 7, 13, 16 and 19 to 23; author at 8 to 12, 14, 17 and 24 to 28; then sinceTime at 29
            // and untilTime at 30. Each index must match the statement's placeholder order, so
            // moving one call shifts the meaning of that slot.
            27 -> {
                val query = target as ShelfKeywordQuery
                val stmt = arg as SqlStatement
                stmt.bindLong(1, query.status.toLong())
                stmt.bindLong(2, query.status.toLong())
                stmt.bindString(3, query.keyword)
                stmt.bindString(4, query.keyword)
                stmt.bindString(5, query.keyword)
                stmt.bindString(6, query.keyword)
                stmt.bindString(7, query.keyword)
                stmt.bindString(8, query.author)
                stmt.bindString(9, query.author)
                stmt.bindString(10, query.author)
                stmt.bindString(11, query.author)
                stmt.bindString(12, query.author)
                stmt.bindString(13, query.keyword)
                stmt.bindString(14, query.author)
                stmt.bindLong(15, query.status.toLong())
                stmt.bindString(16, query.keyword)
                stmt.bindString(17, query.author)
                stmt.bindLong(18, query.status.toLong())
                stmt.bindString(19, query.keyword)
                stmt.bindString(20, query.keyword)
                stmt.bindString(21, query.keyword)
                stmt.bindString(22, query.keyword)
                stmt.bindString(23, query.keyword)
                stmt.bindString(24, query.author)
                stmt.bindString(25, query.author)
                stmt.bindString(26, query.author)
                stmt.bindString(27, query.author)
                stmt.bindString(28, query.author)
                stmt.bindLong(29, query.sinceTime)
                stmt.bindLong(30, query.untilTime)
            }
            28 -> {
                (target as EventSink).accept(arg as EditCommand)
            }
            else -> {
                // Any kind other than 0 to 28, negative values included, reads target as a
                // PublicationProfile and arg as an href.
                val obj = target as PublicationProfile
                val href = arg as String
                // A missing map entry is treated like a canvas without a valid size. An href
                // absent from pageCanvases gives true, and one whose canvas has hasValidSize true
                // gives false.
                val canvas = obj.pageCanvases[href]
                // true when the href has no canvas with a valid size
                return !(canvas != null && canvas.hasValidSize)
            }
        }
        // Reached by every kind except the else branch, which has already returned its Boolean.
        return Unit
    }
}

/*
 * One function object serves three jobs, and the constructor used fixes which one. It can fill an
 * event attribute map, write a reading-progress row inside a transaction, or bind five values to a
 * SQL statement. The untyped fields first, second and third are cast back to the types that
 * constructor took. Invoking with an argument of the wrong type for the mode throws
 * ClassCastException. Every mode returns Unit.
 */
package app.analytics

import app.constants.UploadStatus
import app.core.TextCodec
import query.TransactionScope
import account.store.UserDbHelper
import app.dialog.DialogResultCallback
import app.library.BookProgress
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity as BookMeta
import app.userdata.TableListSupplier as ListSupplier
import db.SqlStatement

class DownloadProgressFunction private constructor(
    val mode: Int,
    val itemCount: Int,
    val total: Long,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : (Any?) -> Any {

    /**
     * Mode 2: binds first, second, total, itemCount and third to parameters 1 to 5 of an
     * SqlStatement.
     */
    constructor(itemCount: Int, total: Long, first: String, second: String, third: String) :
        this(2, itemCount, total, first, second, third)

    /**
     * Mode 0: fills an attribute map; the callback in third supplies the elapsed milliseconds.
     */
    constructor(first: String, second: String, itemCount: Int, total: Long, third: DialogResultCallback) :
        this(0, itemCount, total, first, second, third)

    /**
     * Mode 1: itemCount is written as the upload status, total as the sync key, and third is an
     * optional local progress time.
     */
    constructor(first: UserDbHelper, second: BookMeta, itemCount: Int, third: Long?, total: Long) :
        this(1, itemCount, total, first, second, third)

    @Suppress("SMALL_INDEX", "UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                first as String
                second as String
                third as DialogResultCallback
                p1 as MutableMap<String, Any?>

                p1["e_stage"] = first
                p1["e_result"] = second
                p1["n_item_count"] = itemCount
                p1["n_total"] = total
                p1["n_elapsed_ms"] = third.elapsedMillis()
                return Unit
            }

            1 -> {
                first as UserDbHelper
                second as BookMeta
                third as Long?
                p1 as TransactionScope

                // The shelf item is marked visited before the progress row is read and replaced.
                first.markShelfItemVisited(second.resourceId)
                val useCase = first.initializer
                // The codec is switched on exactly when the initializer does not report itself
                // unprotected.
                useCase.codec.setActive(!useCase.isUnprotected())
                val booksRepo = first.dao
                // The existing row supplies the revision and timestamp that the new row continues
                // from; with no row, both start from 0.
                val existing =
                    booksRepo.observeResource(second.resourceId).executeAsOneOrNull() as BookProgress?
                var localProgressRevision = existing?.localRevision ?: 0L
                // The revision advances only for UNDONE status, for example from 4 to 5; other
                // statuses keep 4. The MAX_VALUE check throws instead of letting the counter wrap
                // negative.
                if (itemCount == UploadStatus.UNDONE.value) {
                    if (localProgressRevision == Long.MAX_VALUE) {
                        throw IllegalStateException(
                            "Local progress revision exhausted"
                        )
                    }
                    localProgressRevision += 1L
                }

                // A supplied time is raised to at least one past the stored time. With a stored
                // time of 1000, third=900 gives 1001 and third=1500 gives 1500. Without third, the
                // entity's own time is used.
                val localProgressTime = if (third != null) {
                    val localProgressTimeUpperBound =
                        existing?.lastUpdateTime ?: 0L

                    if (localProgressTimeUpperBound == Long.MAX_VALUE) {
                        throw IllegalStateException(
                            "Local progress timestamp exhausted"
                        )
                    }

                    maxOf(third, localProgressTimeUpperBound + 1L)
                } else {
                    second.lastUpdateTime
                }

                val codec = first.keyManager
                // A null summary stays null; otherwise it is encoded with a key derived from
                // "summary" and the resource id.
                val summary = second.summary?.let { codec.encode(it, codec.keyFor("summary", second.resourceId, "")) }

                // REPLACE removes any row that conflicts on a unique key before inserting. Bind
                // indexes 1 to 11 follow the column list in order.
                booksRepo.driver.execute(
                    -1952163364,
                    "REPLACE INTO BookProgress(resourceId, resourceTypeId, pagePath, firstWordOffset, progress, summary,\n                            uploadStatus, versionCode, syncKey, lastUpdateTime, localRevision)\nVALUES(?, ?,  ?, ?,?, ?, ?, ?, ?, ?, ?)",
                ) {
                    bindString(1, second.resourceId)
                    bindString(2, second.resourceTypeId)
                    bindString(3, second.pagePath)
                    bindLong(4, second.firstWordOffset.toLong())
                    bindLong(5, second.progress.toLong())
                    bindString(6, summary)
                    bindLong(7, itemCount.toLong())
                    bindLong(8, second.versionCode.toLong())
                    bindLong(9, total)
                    bindLong(10, localProgressTime)
                    bindLong(11, localProgressRevision)
                }
                // The same statement identifier as the execute call is passed, so queries tied to
                // it are told the table changed.
                booksRepo.notifyQueries(-1952163364, ListSupplier(booksRepo, 15))
                return Unit
            }

            else -> {
                first as String
                second as String
                third as String
                p1 as SqlStatement
                // Parameter order here is first, second, total, itemCount, third, which is not the
                // order of the fields.
                p1.bindString(1,first)
                p1.bindString(2,second)
                p1.bindLong(3,total)
                p1.bindLong(4,itemCount.toLong())
                p1.bindString(5,third)
            }
        }
        return Unit
    }
}

package app.userdata

import db.SqlStatement
import kotlin.jvm.functions.Function1

/**
 * Binds 28 placeholders in constructor order. Every value is non-null, so this binder never binds
 * NULL.
 */
internal class ResourceBinder(
    private val dataId: String,
    private val version: Long,
    private val title: String,
    private val author: String,
    private val publisher: String,
    private val translator: String,
    private val coverUrl: String,
    private val description: String,
    private val pubDate: String,
    private val format: String,
    private val md5: String,
    private val filePath: String,
    private val pageCount: Int,
    private val fileSize: Long,
    private val createTime: Long,
    private val updateTime: Long,
    private val rating: Int,
    private val readCount: Int,
    private val lastReadTime: Long,
    private val progressRatio: Double,
    private val speedRatio: Double,
    private val chapterCount: Int,
    private val currentPage: Int,
    private val categories: String,
    private val trialToc: String,
    private val flagA: Int,
    private val flagB: Int,
    private val trialUnavailableReason: String,
) : Function1<SqlStatement, Unit> {
    /**
     * Int fields widen to Long without loss, and only indexes 20 and 21 bind as REAL. Adding a
     * field means shifting every later index and the statement's column list together.
     */
    override fun invoke(statement: SqlStatement): Unit {
        statement.bindString(index = 1, value = dataId)
        statement.bindLong(index = 2, value = version)
        statement.bindString(index = 3, value = title)
        statement.bindString(index = 4, value = author)
        statement.bindString(index = 5, value = publisher)
        statement.bindString(index = 6, value = translator)
        statement.bindString(index = 7, value = coverUrl)
        statement.bindString(index = 8, value = description)
        statement.bindString(index = 9, value = pubDate)
        statement.bindString(index = 10, value = format)
        statement.bindString(index = 11, value = md5)
        statement.bindString(index = 12, value = filePath)
        statement.bindLong(index = 13, value = pageCount.toLong())
        statement.bindLong(index = 14, value = fileSize)
        statement.bindLong(index = 15, value = createTime)
        statement.bindLong(index = 16, value = updateTime)
        statement.bindLong(index = 17, value = rating.toLong())
        statement.bindLong(index = 18, value = readCount.toLong())
        statement.bindLong(index = 19, value = lastReadTime)
        statement.bindDouble(index = 20, value = progressRatio)
        statement.bindDouble(index = 21, value = speedRatio)
        statement.bindLong(index = 22, value = chapterCount.toLong())
        statement.bindLong(index = 23, value = currentPage.toLong())
        statement.bindString(index = 24, value = categories)
        statement.bindString(index = 25, value = trialToc)
        statement.bindLong(index = 26, value = flagA.toLong())
        statement.bindLong(index = 27, value = flagB.toLong())
        statement.bindString(index = 28, value = trialUnavailableReason)
    }
}

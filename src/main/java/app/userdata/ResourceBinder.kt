/*
 * Binds one resource record's 28 captured values to a statement's parameters 1 to 28, in
 * constructor order. The statement arrives only when the function is invoked, so one binder can
 * fill any statement with that placeholder layout. The binder only binds and never executes
 * anything.
 */
package app.userdata

import db.SqlStatement
import kotlin.jvm.functions.Function1

/**
 * All fields are non-null types, so every parameter receives a real value and none is left
 * unbound.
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
     * Int fields are widened with toLong because they go through bindLong. progressRatio and
     * speedRatio use bindDouble, and the rest are strings or longs.
     */
    override fun invoke(statement: SqlStatement): Unit {
        // Indexes run consecutively from 1. Inserting a column means renumbering every later call
        // together with the matching placeholders in the SQL.
        statement.bindString(1, dataId)
        statement.bindLong(2, version)
        statement.bindString(3, title)
        statement.bindString(4, author)
        statement.bindString(5, publisher)
        statement.bindString(6, translator)
        statement.bindString(7, coverUrl)
        statement.bindString(8, description)
        statement.bindString(9, pubDate)
        statement.bindString(10, format)
        statement.bindString(11, md5)
        statement.bindString(12, filePath)
        statement.bindLong(13, pageCount.toLong())
        statement.bindLong(14, fileSize)
        statement.bindLong(15, createTime)
        statement.bindLong(16, updateTime)
        statement.bindLong(17, rating.toLong())
        statement.bindLong(18, readCount.toLong())
        statement.bindLong(19, lastReadTime)
        statement.bindDouble(20, progressRatio)
        statement.bindDouble(21, speedRatio)
        statement.bindLong(22, chapterCount.toLong())
        statement.bindLong(23, currentPage.toLong())
        statement.bindString(24, categories)
        statement.bindString(25, trialToc)
        statement.bindLong(26, flagA.toLong())
        statement.bindLong(27, flagB.toLong())
        statement.bindString(28, trialUnavailableReason)
    }
}

package app.dispatch

import app.collect.SqlDriver
import com.squareup.sqldelight.Query
import database.DatabaseBase
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The queries of Bible.sq (the bible_content table). Each live query registers with the list that
 * its statement owns, so a change to the table can tell it to re-run.
 */
class DispatchOrder(@JvmField val driver: SqlDriver) : DatabaseBase(8, driver) {
    /** Live queries of getChapterVerseCount. */
    @JvmField
    val chapterVerseCountQueries = CopyOnWriteArrayList<Query<*>>()
}

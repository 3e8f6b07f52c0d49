/*
 * Counts the shelf books whose title or author text matches a search term, returned as one number
 * from a single SQLDelight query. The SQL adds two subcounts. One counts books that stand alone or
 * sit in an archive whose name does not match. The other counts distinct books in archives whose
 * name does match. execute binds all 28 placeholders in order, and the mapper turns the one-row,
 * one-column result into T.
 */
package app.userdata

import db.CursorReader
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * matchLimit is bound as the status value for ShelfItem and ShelfArchive in both subqueries.
 * keyword feeds every LIKE pattern and shelfFilter every GLOB pattern. database.queryListeners87
 * goes to Query as its listener list. The mapper reads column 0 as a Long and asserts it is
 * non-null, which holds because a sum of two COUNTs always yields one non-null value.
 */
internal class CountMatchedBooksQuery<out T : Any>(
    val database: SyncDao,
    val matchLimit: Int,
    val keyword: String,
    val shelfFilter: String?,
    mapper: (Long) -> T

) : Query<T>(database.queryListeners87, { cursor -> mapper(cursor.getLong(0)!!) }) {
    // Runs the count through the driver and hands the cursor back to Query, which applies the
    // mapper.
    override fun execute(): CursorReader {
        // Binder slots must follow placeholder order exactly: 1–2 are the first subquery's archive
        // and item status, 3–12 its title and author terms, and 13–14 the archive-name NOT
        // LIKE/NOT GLOB pair. 15–16 are the second subquery's item and archive status, 17–18 the
        // archive-name match, and 19–28 its title and author terms. Example: with keyword
        // "hobbit", a book titled "The Hobbit" in archive "hobbit set" counts only in the second
        // subquery, and the same book in archive "favorites" counts only in the first. In SQLite,
        // LIKE ignores ASCII case and GLOB does not.
        return database.driver.executeQuery(
            41543053, /* identifier */
            """
                SELECT 
                    (
                        -- 单本书籍数量
                        SELECT COUNT(*)
                        FROM ShelfItem AS SI
                        LEFT JOIN UserResource AS UR ON SI.resourceId = UR.resourceId
                        LEFT JOIN ShelfArchive AS SA ON SI.clientArchiveId = SA.clientArchiveId AND SA.status = ?
                        WHERE SI.status = ? AND
                            (SI.resourceName LIKE '%' || ? || '%'
                             OR UR.authors LIKE '%"name":"' || ? || '%'
                             OR UR.authors LIKE '%"name":"% ' || ? || ' %'
                             OR UR.authors LIKE '%"name":"% ' || ? || '%'
                             OR UR.authors LIKE '%"name":"%' || ? || ' %'
                             -- 简繁互通：必须与 searchShelfByKeyword 的分支完全一致，否则 total 与实际结果数不符、分页会丢书
                             OR SI.resourceName GLOB '*' || ? || '*'
                             OR UR.authors GLOB '*"name":"' || ? || '*'
                             OR UR.authors GLOB '*"name":"* ' || ? || ' *'
                             OR UR.authors GLOB '*"name":"* ' || ? || '*'
                             OR UR.authors GLOB '*"name":"*' || ? || ' *') AND
                        (
                            (SI.clientArchiveId IS NULL OR SI.clientArchiveId = SI.itemId OR SI.clientArchiveId = '') -- Standalone book
                            OR
                            -- 负条件与正条件对称，避免同一本书在单本与分组两个子计数里被重复计数
                            (SA.clientArchiveId IS NOT NULL AND SA.archiveName NOT LIKE '%' || ? || '%'
                                AND SA.archiveName NOT GLOB '*' || ? || '*') -- Book in non-matching archive
                        )
                    ) +
                    (
                        -- 2. Count books within archives WHERE THE ARCHIVE NAME ALSO MATCHES
                        SELECT COUNT(DISTINCT SI2.itemId) -- Count distinct books
                        FROM ShelfItem AS SI2
                        LEFT JOIN UserResource AS UR2 ON SI2.resourceId = UR2.resourceId
                        JOIN ShelfArchive AS SA2 ON SI2.clientArchiveId = SA2.clientArchiveId -- Join with archive
                        WHERE SI2.status = ? AND SA2.status = ? AND
                              -- 加 GLOB 分支后必须补括号，否则 `A OR B AND (...)` 优先级会让分组名不匹配的书也被计数
                              (SA2.archiveName LIKE '%' || ? || '%' -- <<<--- **修正点：确保分组名称也匹配**
                               OR SA2.archiveName GLOB '*' || ? || '*') AND
                              ( -- Ensure book name or author matches
                                  SI2.resourceName LIKE '%' || ? || '%'
                                  OR UR2.authors LIKE '%"name":"' || ? || '%'
                                  OR UR2.authors LIKE '%"name":"% ' || ? || ' %'
                                  OR UR2.authors LIKE '%"name":"% ' || ? || '%'
                                  OR UR2.authors LIKE '%"name":"%' || ? || ' %'
                                  OR SI2.resourceName GLOB '*' || ? || '*'
                                  OR UR2.authors GLOB '*"name":"' || ? || '*'
                                  OR UR2.authors GLOB '*"name":"* ' || ? || ' *'
                                  OR UR2.authors GLOB '*"name":"* ' || ? || '*'
                                  OR UR2.authors GLOB '*"name":"*' || ? || ' *'
                              )
                    ) AS totalBooks
                """.trimIndent(),
            parameters = 28,
            binders = { statement: SqlPreparedStatement ->
                // LIKE branches take the keyword, GLOB branches take the filter value
                statement.bindLong(1, matchLimit.toLong())
                statement.bindLong(2, matchLimit.toLong())
                statement.bindString(3, keyword)
                statement.bindString(4, keyword)
                statement.bindString(5, keyword)
                statement.bindString(6, keyword)
                statement.bindString(7, keyword)
                statement.bindString(8, shelfFilter)
                statement.bindString(9, shelfFilter)
                statement.bindString(10, shelfFilter)
                statement.bindString(11, shelfFilter)
                statement.bindString(12, shelfFilter)
                statement.bindString(13, keyword)
                statement.bindString(14, shelfFilter)
                statement.bindLong(15, matchLimit.toLong())
                statement.bindLong(16, matchLimit.toLong())
                statement.bindString(17, keyword)
                statement.bindString(18, shelfFilter)
                statement.bindString(19, keyword)
                statement.bindString(20, keyword)
                statement.bindString(21, keyword)
                statement.bindString(22, keyword)
                statement.bindString(23, keyword)
                statement.bindString(24, shelfFilter)
                statement.bindString(25, shelfFilter)
                statement.bindString(26, shelfFilter)
                statement.bindString(27, shelfFilter)
                statement.bindString(28, shelfFilter)
            }
        )
    }


    // Gives the label SQLDelight shows for this Query: the source file and the query's name.
    override fun toString() = "UserData.sq:countTotalMatchedBooks"
}

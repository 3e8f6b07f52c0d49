/*
 * Runs the shelf keyword search: a UNION of matching loose books and matching archives, joined to
 * reading progress, sorted newest first and paged. execute sends SQL with 30 placeholders and
 * fills them by index from the constructor values. The mapper handed to the superclass turns each
 * result row into an item, and the query is registered in database.queryListeners17. The selected
 * columns come in the same order as the seventeen parameters of MultiRowFactory kind 0.
 */
package app.userdata

import db.CursorReader
import app.library.SearchShelfByKeyword
import com.squareup.sqldelight.Query

/**
 * Holds the search inputs as read-only values, and execute rebinds them on every run, so a
 * different search needs a new instance.
 */
class ShelfKeywordQuery(
    internal val database: SyncDao,
    internal val status: Int,
    internal val keyword: String,
    internal val author: String?,
    internal val sinceTime: Long,
    internal val untilTime: Long,
    mapper: CursorMapper,
) : Query<Any>(
    database.queryListeners17,
    mapper,
) {
    /**
     * Branch one emits book rows with clientArchiveId '' and NULL archive columns. Branch two
     * emits archive rows with NULL resourceId, so their join to BookProgress finds nothing and
     * their progress is NULL. UNION also drops exact duplicate rows. For a book, sortKey1 is its
     * archive's lastUpdateTime when the archive joined, or else its lastVisitTime. For example, a
     * book visited at 300 in an archive updated at 500 sorts at 500, ahead of a loose book visited
     * at 400.
     */
    override fun execute(): CursorReader =
        database.driver.executeQuery(
            identifier = -1557180318,
            sql = """
                |SELECT
                |    CA.itemId,
                |    CA.resourceId,
                |    CA.resourceName,
                |    CA.cover,
                |    CA.status,
                |    CA.syncKey,
                |    CA.createTime,
                |    CA.lastUpdateTime,
                |    CA.lastVisitTime,
                |    CA.clientArchiveId,
                |    CA.archiveId,
                |    CA.archiveName,
                |    CA.archiveCover,
                |    CA.archiveStatus,
                |    CA.uploadStatus,
                |    BP.progress,
                |    CA.authors
                |FROM (
                |    -- 1. 单本书籍搜索: 非分组书籍，或分组内书籍但分组名不匹配关键字
                |    SELECT
                |        SI.itemId AS itemId,
                |        SI.resourceId AS resourceId,
                |        SI.resourceName AS resourceName,
                |        SI.cover AS cover,
                |        SI.status AS status,
                |        SI.syncKey AS syncKey,
                |        SI.createTime AS createTime,
                |        SI.lastUpdateTime AS lastUpdateTime,
                |        SI.lastVisitTime AS lastVisitTime,
                |        SI.uploadStatus AS uploadStatus,
                |        '' AS clientArchiveId,
                |        NULL AS archiveId,
                |        NULL AS archiveName,
                |        NULL AS archiveCover,
                |        NULL AS archiveStatus,
                |        UR.authors AS authors,
                |        COALESCE(SA.lastUpdateTime, SI.lastVisitTime) AS sortKey1,
                |        SI.lastVisitTime AS sortKey2
                |    FROM ShelfItem AS SI
                |    LEFT JOIN UserResource AS UR ON SI.resourceId = UR.resourceId
                |    LEFT JOIN ShelfArchive AS SA ON SI.clientArchiveId = SA.clientArchiveId AND SA.status = ?
                |    WHERE SI.status = ? AND
                |        (SI.resourceName LIKE '%' || ? || '%'
                |         OR UR.authors LIKE '%"name":"' || ? || '%'
                |         OR UR.authors LIKE '%"name":"% ' || ? || ' %'
                |         OR UR.authors LIKE '%"name":"% ' || ? || '%'
                |         OR UR.authors LIKE '%"name":"%' || ? || ' %'
                |         -- 简繁互通：GLOB 分支与上面每条 LIKE 分支一一同构，pattern 主体由 ShelfSearchKeywordPattern 逐字展开等价类
                |         OR SI.resourceName GLOB '*' || ? || '*'
                |         OR UR.authors GLOB '*"name":"' || ? || '*'
                |         OR UR.authors GLOB '*"name":"* ' || ? || ' *'
                |         OR UR.authors GLOB '*"name":"* ' || ? || '*'
                |         OR UR.authors GLOB '*"name":"*' || ? || ' *') AND
                |    (
                |        (SI.clientArchiveId IS NULL OR SI.clientArchiveId = SI.itemId OR SI.clientArchiveId = '')
                |        OR
                |        -- 负条件必须与下面「分组命中」的正条件对称，否则同一本书会同时以单本和分组两种形态重复出现
                |        (SA.clientArchiveId IS NOT NULL AND SA.archiveName NOT LIKE '%' || ? || '%'
                |            AND SA.archiveName NOT GLOB '*' || ? || '*')
                |    )
                |
                |    UNION
                |
                |    -- 2. 分组搜索: 分组名匹配关键字，且分组内至少有一本书匹配关键字
                |    SELECT DISTINCT
                |        NULL AS itemId,
                |        NULL AS resourceId,
                |        NULL AS resourceName,
                |        NULL AS cover,
                |        SA2.status AS status,
                |        0 AS syncKey,
                |        SA2.createTime AS createTime,
                |        SA2.lastUpdateTime AS lastUpdateTime,
                |        SA2.lastUpdateTime AS lastVisitTime,
                |        0 AS uploadStatus,
                |        SA2.clientArchiveId,
                |        SA2.archiveId AS archiveId,
                |        SA2.archiveName,
                |        SA2.archiveCover,
                |        SA2.status AS archiveStatus,
                |        NULL AS authors,
                |        SA2.lastUpdateTime AS sortKey1,
                |        SA2.lastUpdateTime AS sortKey2
                |    FROM ShelfArchive AS SA2
                |    WHERE SA2.status = ? AND
                |        -- 加 GLOB 分支后这里必须补括号，否则 `A OR B AND EXISTS(...)` 优先级会让分组名不匹配的分组也进结果
                |        (SA2.archiveName LIKE '%' || ? || '%'
                |         OR SA2.archiveName GLOB '*' || ? || '*') AND
                |        EXISTS (
                |            SELECT 1 FROM ShelfItem AS SI3
                |            LEFT JOIN UserResource AS UR3 ON SI3.resourceId = UR3.resourceId
                |            WHERE SI3.clientArchiveId = SA2.clientArchiveId AND SI3.status = ? AND
                |                  (SI3.resourceName LIKE '%' || ? || '%'
                |                   OR UR3.authors LIKE '%"name":"' || ? || '%'
                |                   OR UR3.authors LIKE '%"name":"% ' || ? || ' %'
                |                   OR UR3.authors LIKE '%"name":"% ' || ? || '%'
                |                   OR UR3.authors LIKE '%"name":"%' || ? || ' %'
                |                   OR SI3.resourceName GLOB '*' || ? || '*'
                |                   OR UR3.authors GLOB '*"name":"' || ? || '*'
                |                   OR UR3.authors GLOB '*"name":"* ' || ? || ' *'
                |                   OR UR3.authors GLOB '*"name":"* ' || ? || '*'
                |                   OR UR3.authors GLOB '*"name":"*' || ? || ' *')
                |        )
                |
                |) AS CA
                |LEFT JOIN BookProgress BP ON CA.resourceId = BP.resourceId
                |ORDER BY CA.sortKey1 DESC, CA.sortKey2 DESC
                |LIMIT ? OFFSET ?
            """.trimMargin(),
            parameters = 30,
        ) {
            // Indexes are 1-based and follow the placeholders of the statement above
            bindLong(1, status.toLong())
            // Parameter 1, just above, is the archive status used only inside the LEFT JOIN
            // condition, and parameter 2 is the book status, so one value filters both.
            bindLong(2, status.toLong())
            // Indexes 3 to 7 are branch one's LIKE tests: the title first, then the four positions
            // of a name inside the authors "name" text.
            for (index in 3..7) bindString(index, keyword)
            // Indexes 8 to 12 are the matching GLOB tests, so author supplies the GLOB pattern
            // body in the same order as the LIKE list and must stay parallel with it.
            for (index in 8..12) bindString(index, author)
            // Indexes 13 and 14 are the NOT LIKE and NOT GLOB tests on the archive name, which let
            // a book inside a non-matching archive appear on its own.
            bindString(13, keyword)
            bindString(14, author)
            // Indexes 15 to 17 filter branch two's archives by status and by name with LIKE and
            // GLOB, mirroring 13 and 14.
            bindLong(15, status.toLong())
            bindString(16, keyword)
            bindString(17, author)
            // Index 18 is the status required of member books inside the EXISTS test.
            bindLong(18, status.toLong())
            // Indexes 19 to 28 repeat branch one's pattern order for the EXISTS member test, with
            // the LIKE tests first and the GLOB tests after.
            for (index in 19..23) bindString(index, keyword)
            for (index in 24..28) bindString(index, author)
            // Indexes 29 and 30 are LIMIT and OFFSET, so sinceTime caps the row count and
            // untilTime is the number of rows skipped. For example, 20 and 40 return rows 41 to 60
            // of the sorted result.
            bindLong(29, sinceTime)
            bindLong(30, untilTime)
        }

    /**
     * Gives a readable label when the query is printed or logged.
     */
    override fun toString(): String = "UserData.sq:searchShelfByKeyword"
}

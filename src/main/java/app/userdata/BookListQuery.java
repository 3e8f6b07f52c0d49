/*
 * Wraps four list statements in one SQLDelight Query type, choosing the statement from the index
 * each constructor fixes. A caller builds an instance with the matching database and row mapper.
 * When the Query base class asks for data, execute issues the SQL and the mapper turns the cursor
 * into rows. The constructors, execute and toString all key off the same index, so they must stay
 * in step when a query is added or renumbered.
 */
package app.userdata;

import app.adapters.QueryDatabase;
import com.squareup.sqldelight.Query;
import database.DatabaseBase;
import com.squareup.sqldelight.db.SqlCursor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BookListQuery extends Query {
   /**
    * Only the widget statement (index 3) binds this in execute, and there it fills the containerId
    * placeholder, not a LIMIT.
    */
   public final long limit;
   /**
    * For index 3 this fills the versionId placeholder.
    */
   public final long offset;
   // Selects which of the merged queries this instance runs.
   public final int queryIndex;
   /**
    * The notification constructor fixes this at 1; index 3 binds it as the widget status value.
    */
   public final int variant;

   /**
    * The field is held as DatabaseBase because index 3 is built from a QueryDatabase and the
    * others from SyncDao. execute casts it back per index, so a constructor's index and database
    * type must agree or the cast throws ClassCastException.
    */
   public final DatabaseBase database;

   /**
    * Notification list (index 1), newest lastUpdateTime first; variant is set to 1 because this
    * overload takes none.
    */
   public BookListQuery(SyncDao database, long limit, long offset, CursorMapper mapper) {
      super(database.getAllNotificationList, mapper);
      this.queryIndex = 1;
      this.database = database;
      this.limit = limit;
      this.offset = offset;
      this.variant = 1;
   }

   /**
    * Shelf list (index 0). It differs from the note-count overload below only by mapper type, so
    * the mapper class passed decides which query runs.
    */
   public BookListQuery(SyncDao database, int variant, long limit, long offset, CursorMapper mapper) {
      super(database.getALLBookShelfList, mapper);
      this.queryIndex = 0;
      this.database = database;
      this.variant = variant;
      this.limit = limit;
      this.offset = offset;
   }

   /**
    * Per-book note counts (index 2), picked over the shelf-list overload by its CursorRowMapper.
    */
   public BookListQuery(SyncDao database, int variant, long limit, long offset, CursorRowMapper mapper) {
      super(database.getBookNoteCountList, mapper);
      this.queryIndex = 2;
      this.database = database;
      this.variant = variant;
      this.limit = limit;
      this.offset = offset;
   }

   /**
    * Widget detail list (index 3), the only overload taking a QueryDatabase, which is what the
    * default branch of execute casts to. Example: limit 7, offset 2, variant 1 runs WHERE
    * containerId = 7 AND versionId = 2 AND status = 1.
    */
   public BookListQuery(QueryDatabase database, long limit, long offset, int variant, Function1<SqlCursor, ?> dispatch) {
      super(database.widgetDetailListQueries, dispatch);
      this.queryIndex = 3;
      this.database = database;
      this.limit = limit;
      this.offset = offset;
      this.variant = variant;
   }



   @Override
   public final SqlCursor execute() {
      SqlCursor cursor;
      // The third argument to executeQuery is the placeholder count and must equal the number of ?
      // in the SQL, for example 5 in case 0.
      switch(this.queryIndex) {
         case 0:
            // In SQLite the trailing ORDER BY and LIMIT/OFFSET apply to the whole UNION, so
            // archive groups and empty archives share one page ordered by lastVisitTime.
            // BookProgress is joined after paging, so it plays no part in which rows fall in the
            // page.
            cursor = ((SyncDao) this.database).driver.executeQuery(922047490, "SELECT\n    CA.itemId,\n    CA.resourceId,\n    CA.resourceName,\n    CA.cover,\n    CA.status,\n    CA.syncKey,\n    CA.createTime,\n    CA.lastUpdateTime,\n    CA.lastVisitTime,\n    CA.clientArchiveId, -- 这个是文件夹的，书籍查出来是为NULL\n    CA.archiveId,\n    CA.archiveName,\n    CA.archiveCover,\n    CA.archiveStatus, -- 文件夹的状态\n    CA.uploadStatus, -- 书籍的上传状态\n    BP.progress\nFROM (\n    SELECT\n    MAX(SI.lastVisitTime) AS lastVisitTime,\n    itemId AS itemId,\n    SI.resourceId AS resourceId,\n    resourceName AS resourceName,\n    SI.cover AS cover,\n    SI.status AS status,\n    SI.syncKey AS syncKey,\n    SI.createTime AS createTime,\n    SI.lastUpdateTime AS lastUpdateTime,\n    SI.uploadStatus AS uploadStatus,\n-- ****************ShelfArchive表字段****************\n    SA.clientArchiveId,\n    SA.archiveId AS archiveId,\n    SA.archiveName,\n    SA.archiveCover,\n    SA.status AS archiveStatus\n    FROM ShelfItem AS SI\n    LEFT JOIN ShelfArchive AS SA ON SI.clientArchiveId = SA.clientArchiveId\n    WHERE SI.status = ?\n      AND (SA.status = ? OR SA.clientArchiveId IS NULL)\n    GROUP BY SI.clientArchiveId\n\nUNION\n    --下面这段是获取空文件夹的数据\n    SELECT\n    SA.lastUpdateTime AS lastVisitTime,\n    SI.itemId AS itemId,\n    SI.resourceId AS resourceId,\n    SI.resourceName AS resourceName,\n    SI.cover AS cover,\n    SI.status AS status,\n    SI.syncKey AS syncKey,\n    SI.createTime AS createTime,\n    SI.lastUpdateTime AS lastUpdateTime,\n    SI.uploadStatus AS uploadStatus,\n-- ****************ShelfArchive表字段****************\n    SA.clientArchiveId,\n    SA.archiveId AS archiveId,\n    SA.archiveName,\n    SA.archiveCover,\n    SA.status AS archiveStatus\n    FROM ShelfArchive AS SA\n    LEFT JOIN ShelfItem AS SI ON SA.clientArchiveId = SI.clientArchiveId\n    WHERE SI.itemId IS NULL AND SA.status = ?\n    ORDER BY lastVisitTime DESC\n    LIMIT ? OFFSET ?)\nAS CA\nLEFT JOIN BookProgress BP ON CA.resourceId = BP.resourceId", 5, new CursorMapper(26, this));
            return cursor;
         case 1:
            cursor = ((SyncDao) this.database).driver.executeQuery(
               -342628794,
               "SELECT  id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status\nFROM NotificationMessage\nWHERE status = ?\nORDER BY lastUpdateTime DESC\nLIMIT ? OFFSET ?",
               3, 
               new QueryParamBinder(this, 0)
            );
            return cursor;
         case 2:
            // Counts notes per resource that have the given dataStatus and a non-blank pagePath,
            // and pages by latest note time. Each display field then comes from the first
            // non-empty source: UR.cover '' and SI.cover 'a.png' gives 'a.png', and all empty or
            // missing gives ''. Authors skip ShelfItem.
            cursor = ((SyncDao) this.database).driver.executeQuery(2079489902, "SELECT\n    NC.resourceId,\n    COALESCE(NULLIF(UR.cover, ''), NULLIF(SI.cover, ''), NULLIF(NRS.cover, ''), '') AS cover,\n    COALESCE(NULLIF(UR.name, ''), NULLIF(SI.resourceName, ''), NULLIF(NRS.name, ''), '') AS name,\n    NC.count,\n    COALESCE(NULLIF(UR.authors, ''), NULLIF(NRS.authors, ''), '') AS authors\nFROM (SELECT resourceId, COUNT(dataId)AS count , MAX(lastUpdateTime) AS time FROM Note\n        WHERE dataStatus = ? AND TRIM(pagePath) != '' GROUP BY resourceId\n        ORDER BY time DESC\n        LIMIT ? OFFSET ? )\nAS NC\nLEFT JOIN UserResource UR ON NC.resourceId = UR.resourceId\nLEFT JOIN ShelfItem SI ON NC.resourceId = SI.resourceId\nLEFT JOIN NoteResourceSummary NRS ON NC.resourceId = NRS.resourceId", 3, new QueryParamBinder(this, 6));
            return cursor;
         default:
            // Any index outside 0 to 2 lands here and casts to QueryDatabase, which only holds for
            // index 3.
            cursor = ((QueryDatabase) this.database).driver.executeQuery(981107379, "SELECT detailId, versionId, containerId, imgPath, widgetTitle, widgetDescription, widgetViewId,\n       widgetViewParam, status, syncKey, displayOrder\nFROM NewWidgetDetail\nWHERE containerId = ? AND versionId = ? AND status = ?\nORDER BY displayOrder", 3, statement -> {
               // Positions are 1-based in SQL order: containerId, versionId, status.
               statement.bindLong(1, this.limit);
               statement.bindLong(2, this.offset);
               statement.bindLong(3, (long) this.variant);
               return Unit.INSTANCE;
            });
            return cursor;
      }
   }

   @Override
   public final String toString() {
      switch(this.queryIndex) {
         case 0:
            return "UserData.sq:getALLBookShelfList";
         case 1:
            return "UserData.sq:getAllNotificationList";
         case 2:
            return "UserData.sq:getBookNoteCountList";
         default:
            return "AppData.sq:getWidgetDetailDataList";
      }
   }
}

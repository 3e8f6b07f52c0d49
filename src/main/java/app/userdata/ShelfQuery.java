/*
 * Runs one of ten shelf, note, notification and reading-progress statements on the SyncDao driver,
 * chosen by the index each constructor fixes. Each constructor hands the Query base class that
 * statement's query list from the DAO along with the mapper. execute switches on the index to
 * issue the SQL with the binder object for its placeholders, and toString reports the matching
 * label. Overloads with the same leading parameters are told apart by mapper type and a trailing
 * marker argument, so picking the wrong overload runs a different query.
 */
package app.userdata;

import com.squareup.sqldelight.Query;
import com.squareup.sqldelight.db.SqlCursor;
import lambdas.IntLimitFactory;

public final class ShelfQuery extends Query {
   // Selects which of the merged queries this instance runs.
   public final int queryIndex;
   public final SyncDao database;
   /**
    * Fixed at 1 by the notification-id overload; every other overload takes it from the caller.
    */
   public final int variant;
   public ShelfQuery(SyncDao database, int variant, CursorMapper mapper) {
      super(database.getAllArchiveList, mapper);
      this.queryIndex = 1;
      this.database = database;
      this.variant = variant;
   }


   /**
    * Pending progress revisions (index 5). The byte marker separates this overload from the
    * archive-list one with the same leading parameters.
    */
   public ShelfQuery(SyncDao database, int variant, CursorMapper mapper, byte marker) {
      super(database.getPendingProgressRevisions, mapper);
      this.queryIndex = 5;
      this.database = database;
      this.variant = variant;
   }

   public ShelfQuery(SyncDao database, int variant, RowMappingFunction mapper) {
      super(database.getAllNoteCount, mapper);
      this.queryIndex = 2;
      this.database = database;
      this.variant = variant;
   }

   /**
    * Latest notification publishedId (index 3), the only overload without a variant argument.
    */
   public ShelfQuery(SyncDao database, IntLimitFactory mapper) {
      super(database.getLastNotificationPublishId, mapper);
      this.queryIndex = 3;
      this.database = database;
      this.variant = 1;
   }

   /**
    * Trial books lacking categories (index 0), picked over the note-count overload by its
    * IntLimitFactory mapper.
    */
   public ShelfQuery(SyncDao database, int variant, IntLimitFactory mapper) {
      super(database.countTrialShelfBooksMissingCategory, mapper);
      this.queryIndex = 0;
      this.database = database;
      this.variant = variant;
   }

   public ShelfQuery(SyncDao database, int variant, CursorRowMapper mapper) {
      super(database.getNeedUploadBookList, mapper);
      this.queryIndex = 4;
      this.database = database;
      this.variant = variant;
   }


   /**
    * Among the overloads taking a CursorMapper or CursorRowMapper, only the marker's type tells
    * them apart. For example, CursorMapper with a char gives the backfill list (index 6), and with
    * an int gives the sorted shelf tab (index 7).
    */
   public ShelfQuery(SyncDao database, int variant, CursorRowMapper mapper, char marker) {
      super(database.getUnReportProgressList, mapper);
      this.queryIndex = 9;
      this.database = database;
      this.variant = variant;
   }

   public ShelfQuery(SyncDao database, int variant, CursorMapper mapper, char marker) {
      super(database.getShelfBooksNeedResourceDetailBackfill, mapper);
      this.queryIndex = 6;
      this.database = database;
      this.variant = variant;
   }

   public ShelfQuery(SyncDao database, int variant, CursorMapper mapper, int marker) {
      super(database.getShelfListAllTabSortedV2, mapper);
      this.queryIndex = 7;
      this.database = database;
      this.variant = variant;
   }

   public ShelfQuery(SyncDao database, int variant, CursorRowMapper mapper, byte marker) {
      super(database.getShelfListWithCategoriesJson, mapper);
      this.queryIndex = 8;
      this.database = database;
      this.variant = variant;
   }



   @Override
   public final SqlCursor execute() {
      SqlCursor cursor;
      // Cases match the constructor indices, and default covers index 9. Every statement except
      // index 7 has one placeholder.
      switch(this.queryIndex) {
         case 0:
            // Counts items joined to a ShelfResourceState row whose ownershipType is 'trial' after
            // trimming and lower-casing, so ' Trial ' matches. The inner JOIN leaves out items
            // with no state row. A book lacks categories when it has no UserResource row or its
            // categories are NULL, blank or '[]'.
            cursor = this.database.driver.executeQuery(-1293533205, "SELECT COUNT(*)\nFROM ShelfItem AS SI\nJOIN ShelfResourceState AS SRS ON SI.resourceId = SRS.resourceId\nLEFT JOIN UserResource AS UR ON SI.resourceId = UR.resourceId\nWHERE SI.status = ?\n  AND LOWER(TRIM(SRS.ownershipType)) = 'trial'\n  AND (\n    UR.resourceId IS NULL\n    OR TRIM(COALESCE(UR.categories, '')) = ''\n    OR UR.categories = '[]'\n  )", 1, new CursorMapper(25, this));
            return cursor;
         case 1:
            // Archives come oldest first. The LEFT JOIN keeps archives with no CloudArchive row,
            // and those get NULL syncKey and uploadStatus.
            cursor = this.database.driver.executeQuery(-1804660669, "SELECT SA.clientArchiveId, SA.archiveId, SA.archiveName, SA.archiveCover, SA.status, SA.createTime, SA.lastUpdateTime,\nCA.syncKey,CA.uploadStatus\nFROM ShelfArchive AS SA\nLEFT JOIN CloudArchive AS CA ON SA.clientArchiveId == CA.clientArchiveId\nWHERE SA.status = ?\nORDER BY SA.createTime", 1, new CursorMapper(27, this));
            return cursor;
         case 2:
            // An aggregate with no GROUP BY returns exactly one row, holding 0 when nothing
            // matches.
            cursor = this.database.driver.executeQuery(1653680320, "SELECT COUNT(dataId)\nFROM Note\nWHERE dataStatus = ? AND TRIM(pagePath) != ''", 1, new CursorMapper(29, this));
            return cursor;
         case 3:
            // MAX over no rows gives NULL, so IFNULL turns an empty match into a single row
            // holding 0.
            cursor = this.database.driver.executeQuery(-1814463931, "SELECT IFNULL(MAX(publishedId), 0)\nFROM NotificationMessage\nWHERE status = ?", 1, new QueryParamBinder(this, 17));
            return cursor;
         case 4:
            // Ordered by clientArchiveId so items in the same archive come out together.
            cursor = this.database.driver.executeQuery(984102050, "SELECT resourceId, itemId, resourceName, resourceTypeId, clientArchiveId, cover,\n       status, syncKey, lastVisitTime, createTime,lastUpdateTime, uploadStatus\nFROM ShelfItem\nWHERE uploadStatus = ?\nORDER BY clientArchiveId", 1, new QueryParamBinder(this, 21));
            return cursor;
         case 5:
            cursor = this.database.driver.executeQuery(1797311128, "SELECT resourceId, localRevision FROM BookProgress WHERE uploadStatus=?", 1, new StatementBinder2(3, this));
            return cursor;
         case 6:
            // Uses the same missing-category test as case 0 but without the trial filter, grouped
            // by archive with the newest visit first inside each.
            cursor = this.database.driver.executeQuery(-909175261, "SELECT SI.resourceId, SI.itemId, SI.resourceName, SI.resourceTypeId, SI.clientArchiveId, SI.cover,\n       SI.status, SI.syncKey, SI.lastVisitTime, SI.createTime, SI.lastUpdateTime, SI.uploadStatus\nFROM ShelfItem AS SI\nLEFT JOIN UserResource AS UR ON SI.resourceId = UR.resourceId\nWHERE SI.status = ?\n  AND (\n    UR.resourceId IS NULL\n    OR TRIM(COALESCE(UR.categories, '')) = ''\n    OR UR.categories = '[]'\n  )\nORDER BY SI.clientArchiveId, SI.lastVisitTime DESC", 1, new StatementBinder2(11, this));
            return cursor;
         case 7:
            // Runs the same union of grouped items and empty archives as the paged shelf list, but
            // with no ORDER BY or LIMIT, and adds bookCount. An archive with three matching items
            // yields one row with bookCount 3 and its latest lastVisitTime, and an empty archive
            // yields 0. The placeholders are item status, then archive status twice.
            cursor = this.database.driver.executeQuery(1878139089, "SELECT\n    CA.itemId,\n    CA.resourceId,\n    CA.resourceName,\n    CA.cover,\n    CA.status,\n    CA.syncKey,\n    CA.createTime,\n    CA.lastUpdateTime,\n    CA.lastVisitTime,\n    CA.clientArchiveId,\n    CA.archiveId,\n    CA.archiveName,\n    CA.archiveCover,\n    CA.archiveStatus,\n    CA.uploadStatus,\n    BP.progress,\n    CA.bookCount\nFROM (\n    SELECT\n        MAX(SI.lastVisitTime) AS lastVisitTime,\n        SI.itemId AS itemId,\n        SI.resourceId AS resourceId,\n        SI.resourceName AS resourceName,\n        SI.cover AS cover,\n        SI.status AS status,\n        SI.syncKey AS syncKey,\n        SI.createTime AS createTime,\n        SI.lastUpdateTime AS lastUpdateTime,\n        SI.uploadStatus AS uploadStatus,\n        SA.clientArchiveId AS clientArchiveId,\n        SA.archiveId AS archiveId,\n        SA.archiveName AS archiveName,\n        SA.archiveCover AS archiveCover,\n        SA.status AS archiveStatus,\n        COUNT(SI.resourceId) AS bookCount\n    FROM ShelfItem AS SI\n    LEFT JOIN ShelfArchive AS SA ON SI.clientArchiveId = SA.clientArchiveId\n    WHERE SI.status = ?\n      AND (SA.status = ? OR SA.clientArchiveId IS NULL)\n    GROUP BY SI.clientArchiveId\n\n    UNION\n\n    SELECT\n        SA.lastUpdateTime AS lastVisitTime,\n        SI.itemId AS itemId,\n        SI.resourceId AS resourceId,\n        SI.resourceName AS resourceName,\n        SI.cover AS cover,\n        SI.status AS status,\n        SI.syncKey AS syncKey,\n        SI.createTime AS createTime,\n        SI.lastUpdateTime AS lastUpdateTime,\n        SI.uploadStatus AS uploadStatus,\n        SA.clientArchiveId,\n        SA.archiveId AS archiveId,\n        SA.archiveName,\n        SA.archiveCover,\n        SA.status AS archiveStatus,\n        0 AS bookCount\n    FROM ShelfArchive AS SA\n    LEFT JOIN ShelfItem AS SI ON SA.clientArchiveId = SI.clientArchiveId\n    WHERE SI.itemId IS NULL AND SA.status = ?\n) AS CA\nLEFT JOIN BookProgress AS BP ON CA.resourceId = BP.resourceId", 3, new StatementBinder2(14, this));
            return cursor;
         case 8:
            // A flat list with no archive grouping. The archive columns are constants ('' and
            // typed NULLs), and categoriesJson falls back to '[]' when the book has no
            // UserResource row or NULL categories.
            cursor = this.database.driver.executeQuery(-942046738, "SELECT\n    SI.itemId,\n    SI.resourceId,\n    SI.resourceName,\n    SI.cover,\n    SI.status,\n    SI.syncKey,\n    SI.createTime,\n    SI.lastUpdateTime,\n    SI.lastVisitTime,\n    '' AS clientArchiveId,\n    CAST(NULL AS TEXT) AS archiveId,\n    CAST(NULL AS TEXT) AS archiveName,\n    CAST(NULL AS INTEGER) AS archiveStatus,\n    SI.uploadStatus,\n    BP.progress,\n    COALESCE(UR.categories, '[]') AS categoriesJson\nFROM ShelfItem AS SI\nLEFT JOIN BookProgress AS BP ON SI.resourceId = BP.resourceId\nLEFT JOIN UserResource AS UR ON SI.resourceId = UR.resourceId\nWHERE SI.status = ?\nORDER BY SI.lastVisitTime DESC", 1, new StatementBinder2(16, this));
            return cursor;
         default:
            // resourceId breaks ties so rows with equal lastUpdateTime keep a fixed order.
            cursor = this.database.driver.executeQuery(230177628, "SELECT resourceId, resourceTypeId, pagePath, firstWordOffset, progress ,summary,\n        uploadStatus, versionCode, syncKey, lastUpdateTime, localRevision\nFROM BookProgress\nWHERE uploadStatus = ?\nORDER BY lastUpdateTime ASC, resourceId ASC", 1, new StatementBinder2(23, this));
            return cursor;
      }
   }

   @Override
   public final String toString() {
      // Must list the same indices as execute, with default standing for index 9.
      switch(this.queryIndex) {
         case 0:
            return "UserData.sq:countTrialShelfBooksMissingCategory";
         case 1:
            return "UserData.sq:getAllArchiveList";
         case 2:
            return "UserData.sq:getAllNoteCount";
         case 3:
            return "UserData.sq:getLastNotificationPublishId";
         case 4:
            return "UserData.sq:getNeedUploadBookList";
         case 5:
            return "UserData.sq:getPendingProgressRevisions";
         case 6:
            return "UserData.sq:getShelfBooksNeedResourceDetailBackfill";
         case 7:
            return "UserData.sq:getShelfListAllTabSortedV2";
         case 8:
            return "UserData.sq:getShelfListWithCategoriesJson";
         default:
            return "UserData.sq:getUnReportProgressList";
      }
   }
}

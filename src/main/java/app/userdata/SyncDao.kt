/*
 * Runs the user-data writes of the sync database on the shared SqlDriver and builds Query objects
 * for its reads. Each write sends one SQL statement under an integer identifier, binds its
 * placeholders in the order they appear in the SQL, and then calls notifyQueries with the same
 * identifier and one or more of the CopyOnWriteArrayList fields. The queries kept in those lists
 * are the ones told that their data changed, so a read stays current only when every write
 * touching its table names its list. Reads are lazy: each returned Query runs its SQL only when
 * executed and maps rows with the mapper it was given.
 */
package app.userdata

import database.DatabaseBase
import app.collect.SqlDriver
import com.squareup.sqldelight.Query
import app.library.BookNoteCountList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.functions.Function12
import app.adapters.RowMapper11
import content.ContentSource
import userdata.AttributeBinder

/**
 * syncDatabase is kept as a public field; every statement and query here goes through driver
 * instead.
 */
class SyncDao(
  @JvmField val syncDatabase: SyncDatabase,
  @JvmField val driver: SqlDriver
) : DatabaseBase(8, driver) {

  /**
   * Each list collects the live queries of one read, and notifyQueries tells the queries in
   * whichever lists a write names; a copy-on-write list lets that notification iterate a stable
   * snapshot while queries add or remove themselves on other threads.
   */
  @JvmField val queryListeners01 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners02 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners03 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners04 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners05 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners06 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners07 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners08 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners09 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners10 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners11 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners12 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners13 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners14 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners15 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners16 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners17 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners18 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners19 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners20 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners21 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners22 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners23 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners24 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners25 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners26 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners27 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners28 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners29 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners30 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners31 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners32 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners33 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners34 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners35 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners36 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners37 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners38 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners39 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners40 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners41 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners42 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners43 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners44 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners45 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners46 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners47 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners48 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners49 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners50 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners51 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners52 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners53 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners54 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners55 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners56 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners57 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners58 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners59 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners60 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners61 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners62 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners63 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners64 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners65 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners66 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners67 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners68 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners69 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners70 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners71 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners72 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners73 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners74 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners75 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners76 = CopyOnWriteArrayList<Query<*>>()

  init {
    // Created and discarded; no field holds this list
    CopyOnWriteArrayList<Query<*>>()
  }

  @JvmField val queryListeners77 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners78 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners79 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners80 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners81 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners82 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners83 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners84 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners85 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners86 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners87 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners88 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners89 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners90 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners91 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners92 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners93 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners94 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners95 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners96 = CopyOnWriteArrayList<Query<*>>()

  // The live queries of each select, by the query they belong to.
  @JvmField val bookSearchHistoryListeners = CopyOnWriteArrayList<Query<*>>()
  @JvmField val countTrialShelfBooksMissingCategory = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getALLBookShelfList = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getAllArchiveList = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getAllNoteCount = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getAllNotificationList = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getBookChineseModeQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getBookListByClientArchiveIdQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getBookNoteCountList = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getBookmarkDataIdForSyncQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getBookmarkListWithStatusQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getCloudSyncDataQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getCopySuffixQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getDownloadDataByDownloadStatusQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getFileDownloadDataQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getLastNotificationPublishId = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getLastSyncKeyWithDataTypeQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getNeedUploadBookList = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getNoteDataIdForSyncQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getNoteListByStatusQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getNoteResourceSummaryQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getPendingProgressRevisions = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getReadProgressEntityQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getResourceTypeIdQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfArchiveForSyncMergeQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfBooksNeedResourceDetailBackfill = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfItemByResourceIdIgnoreStatusQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfListAllTabSortedV2 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfListByOwnershipTypeQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfListWithCategoriesJson = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfResourceStateQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getShelfSearchHistoryByKeywordsQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getUnReportProgressList = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getUserFileInfoListQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getUserFileInfoQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val getUserResourceQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val lastNotificationPublishIdQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val matchedBooksInArchiveQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val needUploadArchiveListQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val notificationExceptTypeQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val notificationReadCountQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val pageBookmarkDataListQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val pageNoteQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val queryListeners99 = CopyOnWriteArrayList<Query<*>>()
  @JvmField val readProgressLastUpdateTimeListQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val shelfSearchHistoryQueries = CopyOnWriteArrayList<Query<*>>()
  @JvmField val listeners = CopyOnWriteArrayList<Query<*>>()

  /**
   * REPLACE deletes any row that conflicts on a unique key and inserts a new one, so columns left
   * out of the list take their defaults rather than keeping old values.
   */
  fun insertShelfArchive(
    archiveId: Int,
    createTime: Long,
    lastUpdateTime: Long,
    clientArchiveId: String,
    archiveName: String?,
    archiveCover: String?,
    status: String?
  ) {
    // The syncKey line is an SQL comment, so the statement writes seven columns to seven
    // placeholders and a replaced archive loses any stored syncKey.
    driver.execute(-188296015,
        "REPLACE INTO ShelfArchive(\n                clientArchiveId,\n                archiveId,\n                archiveName,\n                archiveCover,\n                status,\n--                 syncKey,\n                createTime,\n                lastUpdateTime)\nVALUES(?,?,  ?, ?, ?, ?, ?)") {
      // Placeholder 2 gets archiveId widened from Int, while archiveCover and status are bound as
      // text here.
      bindString(1, clientArchiveId)
      bindLong(2, archiveId.toLong())
      bindString(3, archiveName)
      bindString(4, archiveCover)
      bindString(5, status)
      bindLong(6, createTime)
      bindLong(7, lastUpdateTime)
    }
    // updateArchiveName notifies this same list, so queries in it hear of both ShelfArchive
    // writes.
    notifyQueries(-188296015) { queryListeners23 }
  }

  /**
   * Also a REPLACE: an existing row with the same key is deleted and written again with these five
   * columns.
   */
  fun insertCloudArchive(
    archiveId: Int,
    status: Int,
    syncKey: Long,
    clientArchiveId: String,
    uploadStatus: String?
  ) {
    // trimIndent strips the common indent and the leading blank line, so the SQL sent starts at
    // REPLACE.
    driver.execute(-2049611268, """
        REPLACE INTO CloudArchive(clientArchiveId, archiveId, status, syncKey, uploadStatus)
        VALUES(?,?,?,?,?)""".trimIndent()) {
      bindString(1, clientArchiveId)
      bindLong(2, archiveId.toLong())
      bindLong(3, status.toLong())
      bindLong(4, syncKey)
      bindString(5, uploadStatus)
    }
    // This list is not the one updateCloudArchiveUploadStatus notifies, so a query watching
    // CloudArchive must sit in the list of the write it needs to follow.
    notifyQueries(-2049611268) { queryListeners09 }
  }

  /**
   * An unknown dataId deletes nothing and raises no error, yet the notification below is still
   * sent.
   */
  fun deleteNote(dataId: String) {
    driver.execute(-147719911, """
        DELETE FROM Note
        WHERE dataId=?""".trimIndent()) {
      bindString(1, dataId)
    }
    // Only this list hears of note deletions; the note status and content updates notify four
    // other lists.
    notifyQueries(-147719911) { queryListeners12 }
  }

  /**
   * All 28 values are bound by position, so adding a column means changing the column list, the
   * placeholder count and every index after it together.
   */
  fun insertUserResource(
    resourceId: String,
    orderId: Long,
    resourceTypeId: String?,
    abbrName: String?,
    attributes: String?,
    authors: String?,
    copyright: String?,
    cover: String?,
    dataFileName: String?,
    description: String?,
    language: String?,
    name: String?,
    status: Int,
    updateSyncKey: Long,
    purchasedSyncKey: Long,
    orderDate: Long,
    allowTranslation: Int,
    allowTTS: Int,
    productId: Long,
    price: Double,
    originalPrice: Double,
    availableForWdBible: Int,
    trialPercent: Int,
    categories: String?,
    trialToc: String?,
    resourceTrialEnabled: Int,
    canDownload: Int,
    trialUnavailableReason: String
  ) {
    // Like every REPLACE here, a resource already stored under the same key is deleted and
    // rewritten, so a caller must pass all 28 values, not only the changed ones.
    driver.execute(-1833378880, """
        REPLACE INTO UserResource(resourceId,orderId,resourceTypeId,abbrName,attributes,authors,copyright,cover,
        dataFileName,description,language,name,status,updateSyncKey,purchasedSyncKey,orderDate,allowTranslation,allowTTS,
        productId,price,originalPrice,availableForWdBible,trialPercent,categories,trialToc,resourceTrialEnabled,canDownload,trialUnavailableReason)
        VALUES(?, ?, ?,?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimIndent()) {
      bindString(1, resourceId)
      bindLong(2, orderId)
      bindString(3, resourceTypeId)
      bindString(4, abbrName)
      bindString(5, attributes)
      bindString(6, authors)
      bindString(7, copyright)
      bindString(8, cover)
      bindString(9, dataFileName)
      bindString(10, description)
      bindString(11, language)
      bindString(12, name)
      bindLong(13, status.toLong())
      bindLong(14, updateSyncKey)
      bindLong(15, purchasedSyncKey)
      bindLong(16, orderDate)
      bindLong(17, allowTranslation.toLong())
      bindLong(18, allowTTS.toLong())
      bindLong(19, productId)
      // Prices go through bindDouble, so they carry binary floating-point precision rather than
      // exact decimals.
      bindDouble(20, price)
      bindDouble(21, originalPrice)
      bindLong(22, availableForWdBible.toLong())
      bindLong(23, trialPercent.toLong())
      bindString(24, categories)
      bindString(25, trialToc)
      bindLong(26, resourceTrialEnabled.toLong())
      bindLong(27, canDownload.toLong())
      bindString(28, trialUnavailableReason)
    }
    // Only queryListeners20 is told, so a resource query follows this insert only if it registered
    // there.
    notifyQueries(-1833378880) { queryListeners20 }
  }

  /**
   * Inserts or fully rewrites a note by its key; unlike updateNote it also writes createTime, so
   * an existing note's creation time is replaced by the value passed.
   */
  fun insertNote(
    dataId: String,
    resourceId: String,
    highlightColorType: String?,
    summary: String?,
    filePosition: Int,
    pagePath: String,
    wordStartOffset: Int,
    wordEndOffset: Int,
    markStyle: Int,
    noteTitle: String?,
    noteText: String?,
    tocTitle: String?,
    dataStatus: Int,
    createTime: Long,
    lastUpdateTime: Long
  ) {
    // versionCode is among the 16 columns but not among the parameters, so its value is whatever
    // NoteInsertBinder binds for it.
    driver.execute(-432013461, """
        REPLACE INTO Note(dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle,
        noteTitle, noteText, tocTitle, dataStatus, versionCode, createTime, lastUpdateTime)
        VALUES(?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimIndent(),
        NoteInsertBinder(dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset,
            wordEndOffset, markStyle, noteTitle, noteText, tocTitle, dataStatus, createTime, lastUpdateTime))
    notifyQueries(-432013461) { queryListeners28 }
  }

  /**
   * With a null resourceId the SQL uses IS, since = NULL matches no row in SQL:
   * deleteResourceAttributes(null) runs WHERE resourceId IS ? with NULL bound and removes the rows
   * whose resourceId is NULL.
   */
  fun deleteResourceAttributes(resourceId: String?) {
    // The SQL text takes one of two forms depending on resourceId, so null is passed as the
    // identifier instead of a fixed number.
    driver.execute(null, """
    |DELETE FROM ResourceAttribute
    |WHERE resourceId ${if (resourceId == null) "IS" else "="} ?
    """.trimMargin()) {
      bindString(1, resourceId)
    }
    notifyQueries(1756802594) { queryListeners10 }
  }

  /**
   * Sets both clientArchiveId and uploadStatus on every ShelfItem row with this resourceId; the
   * bind order follows the SQL, clientArchiveId first, not the parameter order.
   */
  fun updateShelfItemUploadStatus(
    uploadStatus: Int,
    clientArchiveId: String?,
    resourceId: String
  ) {
    // Any number of rows may match; an unknown resourceId changes none and still notifies
    // queryListeners29.
    driver.execute(509951247, """
        UPDATE ShelfItem
        SET clientArchiveId = ?, uploadStatus = ?
        WHERE resourceId = ?""".trimIndent()) {
      bindString(1, clientArchiveId)
      bindLong(2, uploadStatus.toLong())
      bindString(3, resourceId)
    }
    notifyQueries(509951247) { queryListeners29 }
  }

  /**
   * Renames the ShelfArchive row found by clientArchiveId; no match leaves the table unchanged but
   * queryListeners23 is still notified.
   */
  fun updateArchiveName(archiveName: String, clientArchiveId: String) {
    driver.execute(751480027, """
        UPDATE ShelfArchive
        SET archiveName = ?
        WHERE clientArchiveId = ?""".trimIndent()) {
      bindString(1, archiveName)
      bindString(2, clientArchiveId)
    }
    notifyQueries(751480027) { queryListeners23 }
  }

  /**
   * Mirrors updateArchiveName for CloudArchive: the row is found by clientArchiveId and only
   * uploadStatus changes.
   */
  fun updateCloudArchiveUploadStatus(uploadStatus: Int, clientArchiveId: String) {
    driver.execute(1955682522, """
        UPDATE CloudArchive
        SET uploadStatus = ?
        WHERE clientArchiveId = ?""".trimIndent()) {
      bindLong(1, uploadStatus.toLong())
      bindString(2, clientArchiveId)
    }
    notifyQueries(1955682522) { queryListeners25 }
  }

  /**
   * versionCode is one of the 11 columns but not among the 10 parameters, so its value is whatever
   * BookmarkInsertBinder binds; REPLACE rewrites an existing bookmark of the same key whole, so
   * createTime must be passed again even when only lastUpdateTime changed.
   */
  fun insertBookmark(
    dataId: String,
    resourceId: String,
    tocTitle: String?,
    summary: String?,
    filePosition: Int,
    pagePath: String,
    firstWordOffset: Int,
    dataStatus: Int,
    createTime: Long,
    lastUpdateTime: Long
  ) {
    driver.execute(-1237859537, """
        REPLACE INTO Bookmark(dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset, dataStatus, versionCode, createTime, lastUpdateTime)
        VALUES(?,?, ?, ?, ?, ?, ?, ?, ?,?, ?)""".trimIndent(),
        BookmarkInsertBinder(dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset,
            dataStatus, createTime, lastUpdateTime))
    notifyQueries(-1237859537) { queryListeners06 }
  }

  // The trailing marker arguments pick the matching query constructor overload
  fun observeNote(dataId: String) =
      UserDataQuery2(this, dataId, CursorMapper(1, DataEntityFactory()), 0.toByte())

  /**
   * Nothing runs until the returned query is executed; each row then passes through RowMapper11
   * wrapped in a CursorRowMapper.
   */
  fun observeResource(resourceId: String) =
      UserDataQuery2(this, resourceId, CursorRowMapper(RowMapper11(3), 28), 0.toShort())

  /**
   * The caller's mapper receives each row as a Long, nine Strings, an Int and a Long, in that
   * order, and returns the row type T of the query.
   */
  fun <T : Any> observeResourceWith(
    resourceId: String,
    mapper: Function12<Long, String, String, String, String, String, String, String, String, String, Int, Long, T>
  ) = UserDataQuery2(this, resourceId, CursorRowMapper(mapper, 6), 0.toByte(), false)

  /** One page of the books that have notes, latest note first (UserData.sq:getBookNoteCountList). */
  @Suppress("UNCHECKED_CAST")
  fun listBooks(dataStatus: Int, limit: Long, offset: Long): Query<BookNoteCountList> =
      BookListQuery(this, dataStatus, limit, offset, CursorRowMapper(::BookNoteCountList, 15)) as Query<BookNoteCountList>

  /** Every shelf row of the ALL tab: one per folder (with its book count) plus the loose books (UserData.sq:getShelfListAllTabSortedV2). */
  @Suppress("UNCHECKED_CAST")
  fun shelfListAllTabSortedV2(status: Int): Query<app.library.ShelfListAllTabSortedV2> =
      ShelfQuery(this, status, CursorMapper(11, MultiRowFactory(1)), 0) as Query<app.library.ShelfListAllTabSortedV2>

  /**
   * Like observeResource, keyed by resourceId, but rows are mapped by RowMappingFunction with a
   * Byte marker.
   */
  fun selectResource(resourceId: String) =
      UserDataQuery2(this, resourceId, RowMappingFunction(3), 0.toByte())

  /**
   * The list getPurchasedLastSyncKey registers in; writes that should refresh that cursor have to
   * name it in notifyQueries.
   */
  @JvmField val getPurchasedLastSyncKeyQueries = CopyOnWriteArrayList<Query<*>>()

  /** The highest purchasedSyncKey stored in UserResource (0 when there is none): the purchased-list cursor. */
  fun getPurchasedLastSyncKey(): Query<Long> = object : Query<Long>(getPurchasedLastSyncKeyQueries, { c -> c.getLong(0) ?: 0L }) {
      // IFNULL turns the MAX of an empty table into 0, so keys 3 and 7 give 7 and no rows give 0;
      // the identifier is null and there are no parameters to bind.
      override fun execute() = driver.executeQuery(null, "SELECT IFNULL(MAX(purchasedSyncKey), 0)\nFROM UserResource", 0, null)
  }

  /**
   * Shelf items with [status] whose resource has no category yet (UserData.sq
   * getShelfBooksNeedResourceDetailBackfill, ShelfQuery index 6), each row mapped by [mapper] in
   * the query's column order.
   */
  fun <T : Any> listShelfItems(
      status: Int,
      mapper: (String, String?, String?, String?, String?, String?, Int, Long, Long, Long, Long, Int) -> T,
  ): Query<T> = object : Query<T>(getShelfBooksNeedResourceDetailBackfill, { c ->
      mapper(c.getString(0)!!, c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
          c.getLong(6)!!.toInt(), c.getLong(7)!!, c.getLong(8)!!, c.getLong(9)!!, c.getLong(10)!!, c.getLong(11)!!.toInt())
  }) {
      // Only ShelfQuery's execute is used, so the rows come from its SQL bound with status but are
      // mapped by the lambda above; that lambda needs columns 0 and 6 to 11 non-null, or its !!
      // throws NullPointerException.
      override fun execute() = ShelfQuery(this@SyncDao, status, CursorMapper(0, Unit), ' ').execute()
  }

  /**
   * Removes only the row whose dataType, dataId and localRevision all match; binding follows the
   * SQL, so localRevision, the second parameter, goes to placeholder 3.
   */
  fun deleteSyncUploadRetry(
    dataType: String,
    localRevision: Long,
    dataId: String
  ) {
    // trimIndent on this one-line raw string only removes the leading newline and indent, so the
    // SQL is the single DELETE line.
    driver.execute(1569248145, """
        DELETE FROM SyncUploadRetry WHERE dataType=? AND dataId=? AND localRevision=?""".trimIndent()) {
      bindString(1, dataType)
      bindString(2, dataId)
      bindLong(3, localRevision)
    }
    notifyQueries(1569248145) { queryListeners01 }
  }

  /**
   * Changes only dataStatus and keeps the row, so a status value marks the note rather than
   * removing it; deleteNote is what removes the row.
   */
  fun updateNoteDataStatusByDataId(dataStatus: Int, dataId: String) {
    driver.execute(436743693, "UPDATE Note\nSET dataStatus = ?\nWHERE dataId = ?") {
      bindLong(1, dataStatus.toLong())
      bindString(2, dataId)
    }
    // The + operator joins the four lists into one new list, so a single notification reaches the
    // queries of all four.
    notifyQueries(436743693) {
      getNoteListByStatusQueries + pageNoteQueries + getAllNoteCount + getBookNoteCountList
    }
  }

  /** Rewrites the content and status of the stored note [dataId]; its createTime is kept. */
  fun updateNote(
    resourceId: String,
    highlightColorType: String?,
    summary: String?,
    filePosition: Int,
    pagePath: String,
    wordStartOffset: Int,
    wordEndOffset: Int,
    markStyle: Int,
    noteTitle: String?,
    noteText: String?,
    tocTitle: String?,
    dataStatus: Int,
    lastUpdateTime: Long,
    dataId: String
  ) {
    // The text is built the same way on every call, so its hashCode gives a stable identifier that
    // both execute and notifyQueries below use.
    val sql = """
        UPDATE Note
        SET resourceId = ?, highlightColorType = ?, summary = ?, filePosition = ?, pagePath = ?, wordStartOffset = ?,
        wordEndOffset = ?, markStyle = ?, noteTitle = ?, noteText = ?, tocTitle = ?, dataStatus = ?, lastUpdateTime = ?
        WHERE dataId = ?""".trimIndent()
    driver.execute(sql.hashCode(), sql) {
      bindString(1, resourceId)
      bindString(2, highlightColorType)
      bindString(3, summary)
      bindLong(4, filePosition.toLong())
      bindString(5, pagePath)
      bindLong(6, wordStartOffset.toLong())
      bindLong(7, wordEndOffset.toLong())
      bindLong(8, markStyle.toLong())
      bindString(9, noteTitle)
      bindString(10, noteText)
      bindString(11, tocTitle)
      bindLong(12, dataStatus.toLong())
      bindLong(13, lastUpdateTime)
      // dataId comes last in the parameters because it fills the WHERE placeholder, the 14th.
      bindString(14, dataId)
    }
    // Same four lists as updateNoteDataStatusByDataId, so views that follow note status also
    // follow content edits.
    notifyQueries(sql.hashCode()) {
      getNoteListByStatusQueries + pageNoteQueries + getAllNoteCount + getBookNoteCountList
    }
  }

  /**
   * Bookmark counterpart of updateNoteDataStatusByDataId: only dataStatus of the matching rows
   * changes, and the two bookmark list queries are told.
   */
  fun updateBookMarkDataStatusByDataId(dataStatus: Int, dataId: String) {
    driver.execute(154873297, "UPDATE Bookmark\nSET dataStatus = ?\nWHERE dataId = ?") {
      bindLong(1, dataStatus.toLong())
      bindString(2, dataId)
    }
    notifyQueries(154873297) { getBookmarkListWithStatusQueries + pageBookmarkDataListQueries }
  }

  /**
   * Updates every CloudSync row with this dataId; only getCloudSyncDataQueries is told.
   */
  fun updateCloudSyncStatus(uploadStatus: Int, dataId: String) {
    driver.execute(921128902, "UPDATE CloudSync\nSET uploadStatus = ?\nWHERE dataId = ?") {
      bindLong(1, uploadStatus.toLong())
      bindString(2, dataId)
    }
    notifyQueries(921128902) { getCloudSyncDataQueries }
  }

  fun deleteBookmark(dataId: String) {
    // An unknown dataId removes nothing; the three lists are still notified.
    driver.execute(1192531, "DELETE FROM Bookmark\nWHERE dataId=?") {
      bindString(1, dataId)
    }
    // Deleting notifies three lists, one more than a status update does:
    // getBookmarkDataIdForSyncQueries also re-runs.
    notifyQueries(1192531) {
      getBookmarkListWithStatusQueries + pageBookmarkDataListQueries + getBookmarkDataIdForSyncQueries
    }
  }

  /**
   * A REPLACE keyed as the table defines, so an existing attribute row with the same key is
   * rewritten whole.
   */
  fun replaceResourceAttribute(
    attributeId: Long,
    resourceId: String?,
    attributeName: String?,
    attributeValue: String?,
    attributeDescription: String?,
    status: Int
  ) {
    // Six columns and six placeholders, in the same order as the AttributeBinder arguments.
    driver.execute(1859409503,
        "REPLACE INTO ResourceAttribute(attributeId,resourceId, attributeName, attributeValue,attributeDescription, status)\nVALUES(?, ?, ?, ?,?,?)",
        AttributeBinder(attributeId, resourceId, attributeName, attributeValue, attributeDescription, status))
    // Replacing an attribute notifies queryListeners76, while deleteResourceAttributes notifies
    // queryListeners10, so each list learns of only one of the two ResourceAttribute writes.
    notifyQueries(1859409503) { queryListeners76 }
  }

  /** The ShelfItem row of [resourceId] whatever its status, built by [mapper] from its 12 columns. */
  fun selectShelfItemByResourceId(resourceId: String, mapper: ContentSource) =
      UserDataQuery2(this, resourceId, CursorRowMapper(mapper, 3), 0.toByte(), false)
}

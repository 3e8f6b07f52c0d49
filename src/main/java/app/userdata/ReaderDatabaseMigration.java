/*
 * Builds and evolves the SQLite schema that holds a reader's local data: shelf items and archives,
 * reading progress, notes, bookmarks, cloud sync bookkeeping, downloads, purchased resources,
 * search history and single-row state tables. onCreate builds the version-21 schema in one pass
 * for a database with none of these objects. onUpgrade instead replays numbered steps on an
 * existing database. The step guarded by k moves the schema from version k to k+1, and the steps
 * run in ascending order, so later ALTERs and copies can rely on tables made by earlier steps.
 * getVersion reports the version both paths are meant to reach.
 */
package app.userdata;

import database.DatabaseMigration;
import app.collect.SqlDriver;

/**
 * Has no instance state besides the shared singleton, so one object can serve any database; each
 * method works only on the SqlDriver passed in.
 */
public final class ReaderDatabaseMigration implements DatabaseMigration {
  /**
   * Shared instance handed to whatever runs migrations; because the class holds nothing mutable,
   * reusing it across databases cannot leak state between them.
   */
  public static final ReaderDatabaseMigration INSTANCE = new ReaderDatabaseMigration();

  /**
   * Creates all 27 tables first and then every index, since each CREATE INDEX needs its table to
   * exist already. Several statements lack IF NOT EXISTS (CloudSync, PageInfo, BookXmlData,
   * WalletTransaction, the retry, checkpoint, repair and protection-state tables, and all
   * indexes), so onCreate expects a database without these objects; running it a second time stops
   * at the first such statement. Each table's columns are listed in the order the upgrade steps
   * leave them, so a fresh and an upgraded database line up.
   */
  @Override
  public final void onCreate(SqlDriver db) {
    // Same definition that step 2 adds during an upgrade, so a fresh install and an upgraded one
    // share this table's layout.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS NotificationMessage(\n    id               INTEGER NOT NULL,\n    title            TEXT,\n    subTitle         TEXT,\n    cover            TEXT,\n    type             INTEGER NOT NULL,\n    read             INTEGER NOT NULL,\n    allowShare       INTEGER NOT NULL,\n    showMethod       INTEGER NOT NULL,\n    lastUpdateTime   INTEGER NOT NULL,\n    publishedId      INTEGER NOT NULL,\n    status           INTEGER NOT NULL,\n    PRIMARY KEY (id)\n)",
        null);
    // Keyed by resourceId, so the shelf holds at most one row per resource; this is the shape step
    // 1 rebuilt, replacing the older itemId key.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS ShelfItem (\n    resourceId      TEXT NOT NULL,\n    itemId          TEXT,\n    resourceName    TEXT,\n    resourceTypeId  TEXT,   -- 保留字段备用\n    clientArchiveId TEXT,\n    cover           TEXT,\n    status          INTEGER NOT NULL, -- 书籍的状态\n    syncKey         INTEGER NOT NULL,\n    lastVisitTime   INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    uploadStatus    INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    PRIMARY KEY (resourceId)\n)",
        null);
    // Identical to the table step 1 adds; uploadStatus tracks whether each archive row still has
    // to be sent.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS CloudArchive (\n    clientArchiveId TEXT NOT NULL,\n    archiveId       TEXT,\n    status          INTEGER NOT NULL, --是否删除 1 正常；2 删除\n    syncKey         INTEGER NOT NULL,\n    uploadStatus    INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    PRIMARY KEY (clientArchiveId))",
        null);
    // The syncKey line is an SQL comment inside the string, so this table has no syncKey column,
    // matching the rebuild in step 1 that also leaves it out.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS ShelfArchive (\n    clientArchiveId TEXT NOT NULL,\n    archiveId       TEXT,\n    archiveName     TEXT,\n    archiveCover    TEXT,\n    status          INTEGER NOT NULL, --是否删除 1 正常；2 删除\n--     syncKey         INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY (clientArchiveId)\n)",
        null);
    // localRevision is the last column because step 19 appends it with ALTER TABLE ADD COLUMN; its
    // default of 0 is what existing upgraded rows receive.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS BookProgress (\n    resourceId          TEXT NOT NULL,\n    resourceTypeId      TEXT NOT NULL,\n    pagePath            TEXT NOT NULL,\n    firstWordOffset     INTEGER NOT NULL,\n    progress            INTEGER NOT NULL,\n    summary             TEXT,\n    uploadStatus        INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    versionCode         INTEGER NOT NULL,\n    syncKey             INTEGER NOT NULL,\n    lastUpdateTime      INTEGER NOT NULL,       -- 记录更新的时间\n    localRevision       INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (resourceId)\n)",
        null);
    // Uses highlightColorType, the column name step 1 introduced when it copied the old Note
    // table; the 16 columns match the NoteTemp definition position for position.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS Note(\n    dataId               TEXT NOT NULL,\n    resourceId           TEXT NOT NULL,\n    highlightColorType   TEXT ,\n    summary              TEXT ,\n    filePosition         INTEGER NOT NULL, -- 选择区域所在文件在整本书中的文件位置\n    pagePath             TEXT NOT NULL,\n    wordStartOffset      INTEGER NOT NULL, -- 选择区域第一个字在当前章的位置\n    wordEndOffset        INTEGER NOT NULL, -- 选择区域最后一个字在当前章的位置\n    markStyle            INTEGER NOT NULL, -- 类型，高亮还是划线\n    noteTitle            TEXT ,  -- 用户记录的笔记标题\n    noteText             TEXT ,  -- 用户记录的笔记内容\n    tocTitle             TEXT ,  -- 书籍的章节标题\n    dataStatus           INTEGER NOT NULL, -- 本地的状态，0正常， -1回收站， -2彻底删除\n    versionCode          INTEGER NOT NULL,\n    createTime           INTEGER NOT NULL ,\n    lastUpdateTime       INTEGER NOT NULL ,\n    PRIMARY KEY(dataId)\n)",
        null);
    // Holds one summary row per resourceId; step 14 adds the same table during an upgrade.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS NoteResourceSummary(\n    resourceId       TEXT NOT NULL,\n    name             TEXT NOT NULL,\n    cover            TEXT NOT NULL,\n    authors          TEXT NOT NULL,\n    productId        INTEGER NOT NULL,\n    lastUpdateTime   INTEGER NOT NULL,\n    PRIMARY KEY(resourceId)\n)",
        null);
    // Same layout as step 0; the table has never been altered, so its column order needs no
    // adjustment.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS Bookmark(\n    dataId          TEXT NOT NULL,\n    resourceId      TEXT NOT NULL,\n    tocTitle        TEXT,\n    summary         TEXT,\n    filePosition    INTEGER NOT NULL, -- 选择区域所在文件在整本书中的文件位置\n    pagePath        TEXT NOT NULL,\n    firstWordOffset INTEGER NOT NULL,\n    dataStatus      INTEGER NOT NULL,-- 本地的状态，0正常， -1回收站， -2彻底删除\n    versionCode     INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL ,\n    PRIMARY KEY(dataId)\n)",
        null);
    // Plain CREATE TABLE, so this fails if CloudSync already exists. localRevision sits last
    // because step 18 appends it, and existing rows get 0 through the default.
    db.execute(null,
        "CREATE TABLE CloudSync (\n    dataId              TEXT NOT NULL,\n    remoteId            TEXT,\n    conflictRemoteId    TEXT,\n    syncKey             INTEGER NOT NULL,\n    dataType            TEXT NOT NULL,\n    uploadStatus        INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    localRevision       INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (dataId)\n)",
        null);
    // The primary key on dataType allows one last-seen sync key per data type; a second insert for
    // the same type collides with the first.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS NewestCloudSyncKey(\n    dataType        TEXT NOT NULL,\n    lastSyncKey     INTEGER NOT NULL,\n    PRIMARY KEY (dataType)\n)",
        null);
    // Unchanged since step 0. It keeps both the downloaded size and the unpacked size, each NOT
    // NULL, so a caller must supply numbers even before a download finishes.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS FileDownload (\n    fileId              TEXT NOT NULL,\n    resourceId          TEXT NOT NULL,\n    resourceTypeId      TEXT NOT NULL,\n    md5                 TEXT,\n    downloadStatus      TEXT NOT NULL,\n    fileType            TEXT,\n    fileDir             TEXT, -- 文件夹目录\n    fileName            TEXT, -- 一般指下载的zip文件名\n    downloadSize        INTEGER NOT NULL, -- 文件下载的size\n    fileSize            INTEGER NOT NULL, -- 一般指zip的文件大小\n    actualFileName      TEXT, -- 实际zip解压后的文件名\n    actualFileSize      INTEGER NOT NULL, -- 解压后的文件大小\n    createTime          INTEGER NOT NULL,\n    lastUpdateTime      INTEGER NOT NULL,\n    PRIMARY KEY (fileId)\n)",
        null);
    // Every column carries a default, so an insert naming only resourceId succeeds; for example
    // canDownload then reads 0 and allowTTS reads 1.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS ShelfResourceState (\n    resourceId           TEXT NOT NULL,\n    ownershipType        TEXT NOT NULL DEFAULT '',\n    trialPercent         INTEGER NOT NULL DEFAULT 0,\n    resourceTrialEnabled INTEGER NOT NULL DEFAULT 0,\n    canDownload          INTEGER NOT NULL DEFAULT 0,\n    trialUnavailableReason TEXT NOT NULL DEFAULT '',\n    allowTTS             INTEGER NOT NULL DEFAULT 1,\n    trialToc             TEXT NOT NULL DEFAULT '[]',\n    status               INTEGER NOT NULL DEFAULT 0,\n    lastUpdateTime       INTEGER NOT NULL DEFAULT 0,\n    -- allowTranslation 放末尾以匹配 16.sqm 的 ALTER TABLE ADD COLUMN（SQLite 追加到末尾），保证 verifyMigrations 通过\n    allowTranslation     INTEGER NOT NULL DEFAULT 1,\n    PRIMARY KEY (resourceId)\n)",
        null);
    // Holds the step 0 columns followed by those added in steps 7, 8, 9, 10 and 13. The NOT NULL
    // columns added later carry defaults (for example canDownload 1, price 0, categories '[]'), so
    // inserts written for the older column set still succeed.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS UserResource (\n    resourceId          TEXT NOT NULL,\n    orderId             INTEGER NOT NULL,\n    resourceTypeId      TEXT ,\n    abbrName            TEXT,\n    attributes          TEXT,\n    authors             TEXT,\n    copyright           TEXT,\n    cover               TEXT,\n    dataFileName        TEXT,\n    description         TEXT,\n    language            TEXT,\n    name                TEXT,\n    status              INTEGER NOT NULL ,\n    updateSyncKey       INTEGER NOT NULL,\n    purchasedSyncKey    INTEGER NOT NULL,\n    orderDate           INTEGER NOT NULL,\n    allowTranslation    INTEGER NOT NULL DEFAULT 1,\n    allowTTS            INTEGER NOT NULL DEFAULT 1,\n    productId           INTEGER NOT NULL DEFAULT 0,\n    price               REAL NOT NULL DEFAULT 0,\n    originalPrice       REAL NOT NULL DEFAULT 0,\n    availableForWdBible INTEGER NOT NULL DEFAULT 0,\n    trialPercent        INTEGER NOT NULL DEFAULT 0,\n    categories          TEXT NOT NULL DEFAULT '[]',\n    trialToc            TEXT NOT NULL DEFAULT '[]',\n    resourceTrialEnabled INTEGER NOT NULL DEFAULT 0,\n    canDownload         INTEGER NOT NULL DEFAULT 1,\n    trialUnavailableReason TEXT NOT NULL DEFAULT '',\n    PRIMARY KEY (resourceId)\n)",
        null);
    // One mode row per resourceId; step 6 adds the same table during an upgrade.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS BookChineseMode (\n    resourceId      TEXT NOT NULL,\n    mode            INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY (resourceId)\n)",
        null);
    // Unchanged since step 0; the three indexes created below on resourceId and fileFormatVersion
    // serve lookups by either column or both.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS UserFileInfo (\n    fileId              TEXT NOT NULL,\n    resourceId          TEXT NOT NULL,\n    fileName            TEXT,\n    fileType            TEXT ,\n    trial               INTEGER NOT NULL,\n    md5                 TEXT,\n    fileFormatVersion   INTEGER NOT NULL,\n    actualFileSize      INTEGER NOT NULL,\n    fileSize            INTEGER NOT NULL,\n    PRIMARY KEY (fileId)\n)",
        null);
    // attributeId is the key, while resourceId and status are served by the composite index
    // created below.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS ResourceAttribute (\n        attributeId          INTEGER NOT NULL,\n        resourceId           TEXT,\n        attributeName        TEXT,\n        attributeValue       TEXT,\n        attributeDescription TEXT,\n        status               INTEGER NOT NULL,\n        PRIMARY KEY(attributeId)\n)",
        null);
    // Maps each fileId to one encryptionKey; both columns are NOT NULL, so a row always has a key
    // string.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS FileEncryptionKey (\n    fileId          TEXT NOT NULL,\n    encryptionKey   TEXT NOT NULL,\n    PRIMARY KEY(fileId))",
        null);
    // The composite key (fileId, fontSize) keeps one pageInfo row per file and font size, so the
    // same file at font sizes 14 and 16 is stored as two rows.
    db.execute(null,
        "CREATE TABLE PageInfo (\n    fileId          TEXT  ,\n    pageInfo        TEXT  ,\n    fontSize        INTEGER NOT NULL ,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY(fileId, fontSize)\n)",
        null);
    // Plain CREATE TABLE here, while step 3 uses IF NOT EXISTS for the same table; both produce
    // the same columns.
    db.execute(null,
        "CREATE TABLE BookXmlData (\n    fileId          TEXT  ,\n    xmlData        TEXT  ,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY(fileId)\n)",
        null);
    // A column declared INTEGER PRIMARY KEY becomes an alias of the SQLite rowid, so transactionId
    // must be a whole number and is unique per row.
    db.execute(null,
        "CREATE TABLE WalletTransaction (\n    transactionId   INTEGER PRIMARY KEY,\n    transactionType INTEGER NOT NULL,\n    amount          REAL NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL\n)",
        null);
    // The key pairs keywords with resourceId, so the same search text used in two books makes two
    // rows, while repeating it in the same book hits the existing row.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS BookSearchHistory (\n     searchId    TEXT,\n     keywords    TEXT,\n     resourceId  TEXT,\n     createTime  INTEGER NOT NULL,\n     updateTime  INTEGER NOT NULL,\n     PRIMARY KEY (keywords, resourceId))",
        null);
    // Keyed by keywords alone, so a shelf search text is stored at most once no matter how often
    // it is entered.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS ShelfSearchHistory (\n    searchId    TEXT,\n    keywords    TEXT,\n    createTime  INTEGER NOT NULL,\n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (keywords)\n)",
        null);
    // The pair (ownerKind, ownerId) is the key, so a note, a bookmark and a progress row can share
    // an id without colliding; resourceId and chapterHref are plain columns for filtering.
    db.execute(null,
        "CREATE TABLE IF NOT EXISTS ReaderAnchorSidecar (\n    ownerKind   TEXT NOT NULL,    -- note / bookmark / progress\n    ownerId     TEXT NOT NULL,    -- 笔记/书签为 dataId，进度为 resourceId\n    resourceId  TEXT NOT NULL,    -- 关联书，便于按书清理与查询\n    chapterHref TEXT,             -- 章节 href，便于按章查当前页 decoration\n    anchorJson  TEXT NOT NULL,    -- Readium Locator JSON（不透明）\n    confidence  TEXT,             -- exactLocator/textQuote/textPosition/progression/chapterStart/failed\n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (ownerKind, ownerId)\n)",
        null);
    // At most one retry row per (dataType, dataId); attempts and retryAt are NOT NULL, while
    // permanentCode may stay NULL.
    db.execute(null,
        "CREATE TABLE SyncUploadRetry (\n    dataType TEXT NOT NULL,\n    dataId TEXT NOT NULL,\n    localRevision INTEGER NOT NULL,\n    attempts INTEGER NOT NULL,\n    retryAt INTEGER NOT NULL,\n    permanentCode INTEGER,\n    PRIMARY KEY (dataType, dataId)\n)",
        null);
    // CHECK (id = 1) limits the table to one row, since any other id is rejected and a second id
    // of 1 breaks the primary key. onCreate inserts no row here, unlike step 19, which seeds one.
    db.execute(null,
        "CREATE TABLE UpdatedResourceCheckpoint (\n    id INTEGER NOT NULL PRIMARY KEY CHECK (id = 1),\n    lastSyncKey INTEGER NOT NULL\n)",
        null);
    // Rows are addressed by (pageCursor, rowIndex), so each position within a page can hold only
    // one repair entry.
    db.execute(null,
        "CREATE TABLE UpdatedResourceRepair (\n    pageCursor INTEGER NOT NULL,\n    rowIndex INTEGER NOT NULL,\n    eventKey INTEGER NOT NULL,\n    resourceId TEXT NOT NULL,\n    reason TEXT NOT NULL,\n    PRIMARY KEY (pageCursor, rowIndex)\n)",
        null);
    // Another single-row table. phase accepts only 1 or 2, so an insert or update with 0 or 3
    // fails the CHECK. No row is written here.
    db.execute(null,
        "CREATE TABLE ReaderTextProtectionState (\n    id INTEGER NOT NULL PRIMARY KEY CHECK (id = 1),\n    phase INTEGER NOT NULL CHECK (phase IN (1, 2))\n)",
        null);
    // The index block starts only after every table exists. None of these statements uses IF NOT
    // EXISTS, so a name clash stops onCreate.
    db.execute(null, "CREATE INDEX index_ShelfItem_syncKey\nON ShelfItem(syncKey)", null);
    db.execute(null, "CREATE INDEX index_ShelfItem_clientArchiveId\nON ShelfItem(clientArchiveId)",
        null);
    db.execute(null,
        "CREATE INDEX index_ShelfItem_status_resourceId\nON ShelfItem(status, resourceId)", null);
    db.execute(null,
        "CREATE INDEX index_ShelfItem_archive_status\nON ShelfItem(clientArchiveId, status)",
        null);
    db.execute(null, "CREATE INDEX index_ShelfItem_lastVisitTime\nON ShelfItem(lastVisitTime)",
        null);
    // Despite its name, this index covers clientArchiveId, the same definition step 1 recreates
    // after rebuilding ShelfArchive.
    db.execute(null, "CREATE INDEX index_ShelfArchive_archiveId\nON ShelfArchive(clientArchiveId)",
        null);
    db.execute(null,
        "CREATE INDEX index_ShelfArchive_archive_status\nON ShelfArchive(clientArchiveId, status)",
        null);
    db.execute(null, "CREATE INDEX index_BookProgress_uploadStatus\nON BookProgress(uploadStatus)",
        null);
    // The Note indexes all begin with resourceId, so a query on resourceId alone can use any of
    // them, and longer prefixes narrow by page, offsets or status.
    db.execute(null,
        "CREATE INDEX index_Note_resourceId_dataStatus\nON Note(resourceId, dataStatus)", null);
    db.execute(null,
        "CREATE INDEX index_Note_resourceId_pagePath_dataStatus\nON Note(resourceId, pagePath, dataStatus)",
        null);
    db.execute(null,
        "CREATE INDEX index_Note_resourceId_pagePath_startoffset\nON Note(resourceId, pagePath, wordStartOffset, dataStatus)",
        null);
    db.execute(null,
        "CREATE INDEX index_Note_resourceId_pagePath_startoffset_endoffset\nON Note(resourceId, pagePath, wordStartOffset, wordEndOffset, dataStatus)",
        null);
    // Here dataStatus comes second, ahead of filePosition, so a lookup by book and status can then
    // walk rows in file and offset order.
    db.execute(null,
        "CREATE INDEX index_Note_resourceId_filePosition_startoffset\nON Note(resourceId, dataStatus, filePosition, wordStartOffset)",
        null);
    // The Bookmark indexes follow the same pattern as the Note ones, using firstWordOffset where
    // notes use wordStartOffset.
    db.execute(null,
        "CREATE INDEX index_Bookmark_resourceId_dataStatus\nON Bookmark(resourceId, dataStatus)",
        null);
    db.execute(null,
        "CREATE INDEX index_Bookmark_resourceId_pagePath_offset\nON Bookmark(resourceId, pagePath, firstWordOffset, dataStatus)",
        null);
    db.execute(null,
        "CREATE INDEX index_Bookmark_resourceId_filePosition_offset\nON Bookmark(resourceId, dataStatus, filePosition, firstWordOffset)",
        null);
    // Three indexes serve CloudSync lookups: by upload status, by status together with data type,
    // and by conflictRemoteId.
    db.execute(null, "CREATE INDEX index_CloudSync_uploadStatus\nON CloudSync(uploadStatus)", null);
    db.execute(null,
        "CREATE INDEX index_CloudSync_conflictRemoteId\nON CloudSync(conflictRemoteId)", null);
    db.execute(null,
        "CREATE INDEX index_CloudSync_uploadStatus_dataType\nON CloudSync(uploadStatus, dataType)",
        null);
    // dataType is already this table's primary key; the index adds a second structure on that same
    // column.
    db.execute(null,
        "CREATE INDEX index_NewestCloudSyncKey_dataType\nON NewestCloudSyncKey(dataType)", null);
    db.execute(null,
        "CREATE INDEX index_FileDownload_downloadStatus\nON FileDownload(downloadStatus)", null);
    db.execute(null, "CREATE INDEX index_FileDownload_resourceId\nON FileDownload(resourceId)",
        null);
    // Lets rows be found or ordered by purchasedSyncKey without scanning all of UserResource.
    db.execute(null,
        "CREATE INDEX index_UserResource_purchasedSyncKey\nON UserResource(purchasedSyncKey)", null);
    db.execute(null, "CREATE INDEX index_UserFileInfo_resourceId\nON UserFileInfo(resourceId)",
        null);
    db.execute(null,
        "CREATE INDEX index_UserFileInfo_fileFormatVersion\nON UserFileInfo(fileFormatVersion)",
        null);
    db.execute(null,
        "CREATE INDEX index_UserFileInfo_resourceId_fileFormatVersion\nON UserFileInfo(resourceId, fileFormatVersion)",
        null);
    db.execute(null,
        "CREATE INDEX index_ResourceAttribute_resourceId_status\nON ResourceAttribute(resourceId, status)",
        null);
    // Last statement of onCreate; it orders wallet rows by lastUpdateTime for range reads.
    db.execute(null,
        "CREATE INDEX index_WalletTransaction_lastUpdateTime\nON WalletTransaction(lastUpdateTime)",
        null);
  }

  // Each block applies the schema changes of one version step.
  @Override
  public final void onUpgrade(SqlDriver db, int oldVersion, int newVersion) {
    // Each guard runs step k only when oldVersion <= k and newVersion > k. For example, oldVersion
    // 15 and newVersion 21 run steps 15 through 20 in order, and oldVersion 21 runs none. This
    // first step builds the version-1 tables from scratch, with an older shape for several of
    // them.
    if (oldVersion <= 0 && newVersion > 0) {
      // Version-1 ShelfItem is keyed by itemId and has no uploadStatus column; step 1 later
      // replaces it.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ShelfItem (\n    itemId          TEXT,\n    resourceId      TEXT,\n    resourceName    TEXT,\n    resourceTypeId  TEXT,   -- 保留字段备用\n    clientArchiveId TEXT,\n    cover           TEXT,\n    status          INTEGER NOT NULL, -- 书籍的状态\n    syncKey         INTEGER NOT NULL,\n    lastVisitTime   INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY (itemId)\n)",
          null);
      // This resourceId index lives only until step 1 drops ShelfItem, because dropping a table
      // also drops its indexes and step 1 does not recreate this one.
      db.execute(null, "CREATE INDEX index_ShelfItem_resourceId\nON ShelfItem(resourceId)", null);
      db.execute(null, "CREATE INDEX index_ShelfItem_syncKey\nON ShelfItem(syncKey)", null);
      db.execute(null, "CREATE INDEX index_ShelfItem_clientArchiveId\nON ShelfItem(clientArchiveId)",
          null);
      db.execute(null,
          "CREATE INDEX index_ShelfItem_status_resourceId\nON ShelfItem(status, resourceId)", null);
      db.execute(null,
          "CREATE INDEX index_ShelfItem_archive_status\nON ShelfItem(clientArchiveId, status)",
          null);
      db.execute(null, "CREATE INDEX index_ShelfItem_lastVisitTime\nON ShelfItem(lastVisitTime)",
          null);
      // This version-1 ShelfArchive still has a syncKey column and its own indexes; step 1
      // discards both along with the table.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ShelfArchive (\n    clientArchiveId TEXT,\n    archiveId       TEXT,\n    archiveName     TEXT,\n    archiveCover    TEXT,\n    status          INTEGER NOT NULL, --是否删除 1 正常；2 删除\n    syncKey         INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY (clientArchiveId)\n)",
          null);
      db.execute(null, "CREATE INDEX index_ShelfArchive_syncKey\nON ShelfArchive(syncKey)", null);
      // Unlike the later index of the same name, this one covers archiveId instead of
      // clientArchiveId.
      db.execute(null,
          "CREATE INDEX index_ShelfArchive_archiveId\nON ShelfArchive(archiveId)", null);
      db.execute(null, "CREATE INDEX index_ShelfArchive_status\nON ShelfArchive(status)", null);
      db.execute(null,
          "CREATE INDEX index_ShelfArchive_archive_status\nON ShelfArchive(clientArchiveId, status)",
          null);
      // Version-1 BookProgress has no localRevision column; step 19 appends it.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS BookProgress (\n    resourceId          TEXT NOT NULL,\n    resourceTypeId      TEXT NOT NULL,\n    pagePath            TEXT NOT NULL,\n    firstWordOffset     INTEGER NOT NULL,\n    progress            INTEGER NOT NULL,\n    summary             TEXT,\n    uploadStatus        INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    versionCode         INTEGER NOT NULL,\n    syncKey             INTEGER NOT NULL,\n    lastUpdateTime      INTEGER NOT NULL,       -- 记录更新的时间\n    PRIMARY KEY (resourceId)\n)",
          null);
      db.execute(null, "CREATE INDEX index_BookProgress_uploadStatus\nON BookProgress(uploadStatus)",
          null);
      // The third column is named highlightColor here; step 1 copies it by position into
      // highlightColorType.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS Note(\n    dataId          TEXT NOT NULL,\n    resourceId      TEXT NOT NULL,\n    highlightColor  TEXT ,\n    summary         TEXT ,\n    filePosition    INTEGER NOT NULL, -- 选择区域所在文件在整本书中的文件位置\n    pagePath        TEXT NOT NULL,\n    wordStartOffset INTEGER NOT NULL , -- 选择区域第一个字在当前章的位置\n    wordEndOffset   INTEGER NOT NULL , -- 选择区域最后一个字在当前章的位置\n    markStyle       INTEGER NOT NULL , -- 类型，高亮还是划线\n    noteTitle       TEXT ,  -- 用户记录的笔记标题\n    noteText        TEXT ,  -- 用户记录的笔记内容\n    tocTitle        TEXT ,  -- 书籍的章节标题\n    dataStatus      INTEGER NOT NULL, -- 本地的状态，0正常， -1回收站， -2彻底删除\n    versionCode     INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL ,\n    lastUpdateTime  INTEGER NOT NULL ,\n    PRIMARY KEY(dataId)\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_Note_resourceId_dataStatus\nON Note(resourceId, dataStatus)", null);
      db.execute(null,
          "CREATE INDEX index_Note_resourceId_pagePath_dataStatus\nON Note(resourceId, pagePath, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX index_Note_resourceId_pagePath_startoffset\nON Note(resourceId, pagePath, wordStartOffset, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX index_Note_resourceId_pagePath_startoffset_endoffset\nON Note(resourceId, pagePath, wordStartOffset, wordEndOffset, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX index_Note_resourceId_filePosition_startoffset\nON Note(resourceId, dataStatus, filePosition, wordStartOffset)",
          null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS Bookmark(\n    dataId          TEXT NOT NULL,\n    resourceId      TEXT NOT NULL,\n    tocTitle        TEXT,\n    summary         TEXT,\n    filePosition    INTEGER NOT NULL, -- 选择区域所在文件在整本书中的文件位置\n    pagePath        TEXT NOT NULL,\n    firstWordOffset INTEGER NOT NULL,\n    dataStatus      INTEGER NOT NULL,-- 本地的状态，0正常， -1回收站， -2彻底删除\n    versionCode     INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL ,\n    PRIMARY KEY(dataId)\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_Bookmark_resourceId_dataStatus\nON Bookmark(resourceId, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX index_Bookmark_resourceId_pagePath_offset\nON Bookmark(resourceId, pagePath, firstWordOffset, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX index_Bookmark_resourceId_filePosition_offset\nON Bookmark(resourceId, dataStatus, filePosition, firstWordOffset)",
          null);
      // Version-1 CloudSync has no conflictRemoteId index and no localRevision column; steps 1 and
      // 18 add them.
      db.execute(null,
          "CREATE TABLE CloudSync (\n    dataId              TEXT NOT NULL,\n    remoteId            TEXT,\n    conflictRemoteId    TEXT,\n    syncKey             INTEGER NOT NULL,\n    dataType            TEXT NOT NULL,\n    uploadStatus        INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    PRIMARY KEY (dataId)\n)",
          null);
      db.execute(null, "CREATE INDEX index_CloudSync_uploadStatus\nON CloudSync(uploadStatus)", null);
      db.execute(null,
          "CREATE INDEX index_CloudSync_uploadStatus_dataType\nON CloudSync(uploadStatus, dataType)",
          null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS NewestCloudSyncKey(\n    dataType        TEXT NOT NULL,\n    lastSyncKey     INTEGER NOT NULL,\n    PRIMARY KEY (dataType)\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_NewestCloudSyncKey_dataType\nON NewestCloudSyncKey(dataType)", null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS FileDownload (\n    fileId              TEXT NOT NULL,\n    resourceId          TEXT NOT NULL,\n    resourceTypeId      TEXT NOT NULL,\n    md5                 TEXT,\n    downloadStatus      TEXT NOT NULL,\n    fileType            TEXT,\n    fileDir             TEXT, -- 文件夹目录\n    fileName            TEXT, -- 一般指下载的zip文件名\n    downloadSize        INTEGER NOT NULL, -- 文件下载的size\n    fileSize            INTEGER NOT NULL, -- 一般指zip的文件大小\n    actualFileName      TEXT, -- 实际zip解压后的文件名\n    actualFileSize      INTEGER NOT NULL, -- 解压后的文件大小\n    createTime          INTEGER NOT NULL,\n    lastUpdateTime      INTEGER NOT NULL,\n    PRIMARY KEY (fileId)\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_FileDownload_downloadStatus\nON FileDownload(downloadStatus)", null);
      db.execute(null, "CREATE INDEX index_FileDownload_resourceId\nON FileDownload(resourceId)",
          null);
      // The 16 columns from resourceId to orderDate are the base that steps 7 through 13 extend
      // with ALTER TABLE.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS UserResource (\n    resourceId          TEXT NOT NULL,\n    orderId             INTEGER NOT NULL,\n    resourceTypeId      TEXT ,\n    abbrName            TEXT,\n    attributes          TEXT,\n    authors             TEXT,\n    copyright           TEXT,\n    cover               TEXT,\n    dataFileName        TEXT,\n    description         TEXT,\n    language            TEXT,\n    name                TEXT,\n    status              INTEGER NOT NULL ,\n    updateSyncKey       INTEGER NOT NULL,\n    purchasedSyncKey    INTEGER NOT NULL,\n    orderDate           INTEGER NOT NULL,\n    PRIMARY KEY (resourceId)\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_UserResource_purchasedSyncKey\nON UserResource(purchasedSyncKey)",
          null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS UserFileInfo (\n    fileId              TEXT NOT NULL,\n    resourceId          TEXT NOT NULL,\n    fileName            TEXT,\n    fileType            TEXT ,\n    trial               INTEGER NOT NULL,\n    md5                 TEXT,\n    fileFormatVersion   INTEGER NOT NULL,\n    actualFileSize      INTEGER NOT NULL,\n    fileSize            INTEGER NOT NULL,\n    PRIMARY KEY (fileId)\n)",
          null);
      db.execute(null, "CREATE INDEX index_UserFileInfo_resourceId\nON UserFileInfo(resourceId)",
          null);
      db.execute(null,
          "CREATE INDEX index_UserFileInfo_fileFormatVersion\nON UserFileInfo(fileFormatVersion)",
          null);
      db.execute(null,
          "CREATE INDEX index_UserFileInfo_resourceId_fileFormatVersion\nON UserFileInfo(resourceId, fileFormatVersion)",
          null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ResourceAttribute (\n        attributeId          INTEGER NOT NULL,\n        resourceId           TEXT,\n        attributeName        TEXT,\n        attributeValue       TEXT,\n        attributeDescription TEXT,\n        status               INTEGER NOT NULL,\n        PRIMARY KEY(attributeId)\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_ResourceAttribute_resourceId_status\nON ResourceAttribute(resourceId, status)",
          null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS FileEncryptionKey (\n    fileId          TEXT NOT NULL,\n    encryptionKey   TEXT NOT NULL,\n    PRIMARY KEY(fileId)\n)",
          null);
      // PageInfo, like WalletTransaction below, is created without IF NOT EXISTS, so this step
      // expects neither table to exist.
      db.execute(null,
          "CREATE TABLE PageInfo (\n    fileId          TEXT  ,\n    pageInfo        TEXT  ,\n    fontSize        INTEGER NOT NULL ,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY(fileId, fontSize)\n)",
          null);
      db.execute(null,
          "CREATE TABLE WalletTransaction (\n    transactionId   INTEGER PRIMARY KEY,\n    transactionType INTEGER NOT NULL,\n    amount          REAL NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL\n)",
          null);
      db.execute(null,
          "CREATE INDEX index_WalletTransaction_lastUpdateTime\nON WalletTransaction(lastUpdateTime)",
          null);
    }
    // Step 1 rebuilds ShelfItem and ShelfArchive, adds CloudArchive, indexes conflictRemoteId and
    // renames a Note column by copying the table.
    if (oldVersion <= 1 && newVersion > 1) {
      // The old rows are not copied, so ShelfItem restarts empty under the new resourceId key
      // together with the new uploadStatus column.
      db.execute(null, "DROP TABLE ShelfItem", null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ShelfItem (\n    resourceId      TEXT NOT NULL,\n    itemId          TEXT,\n    resourceName    TEXT,\n    resourceTypeId  TEXT,   -- 保留字段备用\n    clientArchiveId TEXT,\n    cover           TEXT,\n    status          INTEGER NOT NULL, -- 书籍的状态\n    syncKey         INTEGER NOT NULL,\n    lastVisitTime   INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    uploadStatus    INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    PRIMARY KEY (resourceId)\n)",
          null);
      // IF NOT EXISTS lets these index statements pass whether or not an index of the same name is
      // still present.
      db.execute(null, "CREATE INDEX IF NOT EXISTS index_ShelfItem_syncKey\nON ShelfItem(syncKey)", null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_ShelfItem_clientArchiveId\nON ShelfItem(clientArchiveId)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_ShelfItem_status_resourceId\nON ShelfItem(status, resourceId)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_ShelfItem_archive_status\nON ShelfItem(clientArchiveId, status)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_ShelfItem_lastVisitTime\nON ShelfItem(lastVisitTime)", null);
      // Created in this step with IF NOT EXISTS, so it is skipped without error if the table is
      // already there.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS CloudArchive (\n    clientArchiveId TEXT NOT NULL,\n    archiveId       TEXT,\n    status          INTEGER NOT NULL, --是否删除 1 正常；2 删除\n    syncKey         INTEGER NOT NULL,\n    uploadStatus    INTEGER NOT NULL, --上传后台的状态 0-UnDone, 1-Success\n    PRIMARY KEY (clientArchiveId))",
          null);
      // Again dropped without copying rows; the recreated table has no syncKey, and the old
      // syncKey, archiveId and status indexes disappear with the drop.
      db.execute(null, "DROP TABLE ShelfArchive", null);
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ShelfArchive (\n    clientArchiveId TEXT NOT NULL,\n    archiveId       TEXT,\n    archiveName     TEXT,\n    archiveCover    TEXT,\n    status          INTEGER NOT NULL, --是否删除 1 正常；2 删除\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY (clientArchiveId)\n)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_ShelfArchive_archiveId\nON ShelfArchive(clientArchiveId)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_ShelfArchive_archive_status\nON ShelfArchive(clientArchiveId, status)",
          null);
      // CloudSync survived step 0 unchanged, so this index is the only change to it here.
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_CloudSync_conflictRemoteId\nON CloudSync(conflictRemoteId)",
          null);
      // A full Note copy with the new column name, built under a temporary name because SQLite
      // cannot rename this column in place.
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS NoteTemp(\n    dataId               TEXT NOT NULL,\n    resourceId           TEXT NOT NULL,\n    highlightColorType   TEXT ,\n    summary              TEXT ,\n    filePosition         INTEGER NOT NULL, -- 选择区域所在文件在整本书中的文件位置\n    pagePath             TEXT NOT NULL,\n    wordStartOffset      INTEGER NOT NULL, -- 选择区域第一个字在当前章的位置\n    wordEndOffset        INTEGER NOT NULL, -- 选择区域最后一个字在当前章的位置\n    markStyle            INTEGER NOT NULL, -- 类型，高亮还是划线\n    noteTitle            TEXT ,  -- 用户记录的笔记标题\n    noteText             TEXT ,  -- 用户记录的笔记内容\n    tocTitle             TEXT ,  -- 书籍的章节标题\n    dataStatus           INTEGER NOT NULL, -- 本地的状态，0正常， -1回收站， -2彻底删除\n    versionCode          INTEGER NOT NULL,\n    createTime           INTEGER NOT NULL ,\n    lastUpdateTime       INTEGER NOT NULL ,\n    PRIMARY KEY(dataId)\n)",
          null);
      // SELECT * copies by column position, not by name, so old highlightColor (third column)
      // lands in highlightColorType (third column). It works only because both tables have the
      // same 16 columns in the same order.
      db.execute(null, "INSERT INTO NoteTemp SELECT * FROM Note", null);
      // Dropping Note also removes its five indexes, which is why they are recreated right after
      // the rename below.
      db.execute(null, "DROP TABLE Note", null);
      // Must come after the drop, since the name Note cannot be reused while the old table still
      // holds it.
      db.execute(null, "ALTER TABLE NoteTemp RENAME TO Note", null);
      // Index definitions match the ones step 0 created, now attached to the copied table.
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_Note_resourceId_dataStatus\nON Note(resourceId, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_Note_resourceId_pagePath_dataStatus\nON Note(resourceId, pagePath, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_Note_resourceId_pagePath_startoffset\nON Note(resourceId, pagePath, wordStartOffset, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_Note_resourceId_pagePath_startoffset_endoffset\nON Note(resourceId, pagePath, wordStartOffset, wordEndOffset, dataStatus)",
          null);
      db.execute(null,
          "CREATE INDEX IF NOT EXISTS index_Note_resourceId_filePosition_startoffset\nON Note(resourceId, dataStatus, filePosition, wordStartOffset)",
          null);
    }
    // Step 2 adds only the notification table.
    if (oldVersion <= 2 && newVersion > 2) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS NotificationMessage(\n    id               INTEGER NOT NULL,\n    title            TEXT,\n    subTitle         TEXT,\n    cover            TEXT,\n    type             INTEGER NOT NULL,\n    read             INTEGER NOT NULL,\n    allowShare       INTEGER NOT NULL,\n    showMethod       INTEGER NOT NULL,\n    lastUpdateTime   INTEGER NOT NULL,\n    publishedId      INTEGER NOT NULL,\n    status           INTEGER NOT NULL,\n    PRIMARY KEY (id)\n)",
          null);
    }
    // Step 3 adds BookXmlData; IF NOT EXISTS leaves an existing table untouched.
    if (oldVersion <= 3 && newVersion > 3) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS BookXmlData (\n    fileId          TEXT  ,\n    xmlData        TEXT  ,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY(fileId)\n)",
          null);
    }
    // Step 4 adds per-book search history, keyed by keywords and resourceId together.
    if (oldVersion <= 4 && newVersion > 4) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS BookSearchHistory (\n    searchId    TEXT,\n    keywords    TEXT,\n    resourceId  TEXT,\n    createTime  INTEGER NOT NULL, \n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (keywords, resourceId)\n)",
          null);
    }
    // Step 5 adds shelf-wide search history, keyed by keywords alone.
    if (oldVersion <= 5 && newVersion > 5) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ShelfSearchHistory (\n    searchId    TEXT,\n    keywords    TEXT,\n    createTime  INTEGER NOT NULL, \n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (keywords)\n)",
          null);
    }
    // Step 6 adds BookChineseMode with one row per resource.
    if (oldVersion <= 6 && newVersion > 6) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS BookChineseMode (\n    resourceId      TEXT NOT NULL,\n    mode            INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY (resourceId)\n)",
          null);
    }
    // Step 7 appends allowTranslation; existing rows read 1 through the default, which SQLite
    // requires for a NOT NULL column added by ALTER TABLE.
    if (oldVersion <= 7 && newVersion > 7) {
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN allowTranslation INTEGER NOT NULL DEFAULT 1", null);
      // Resets updateSyncKey to 0 on all UserResource rows, so no row keeps a stale sync position
      // after the new column appears. Steps 8, 9, 10, 13 and 15 repeat this reset after their
      // changes.
      db.execute(null, "UPDATE UserResource SET updateSyncKey = 0", null);
    }
    // Step 8 appends allowTTS with default 1 and resets updateSyncKey again.
    if (oldVersion <= 8 && newVersion > 8) {
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN allowTTS INTEGER NOT NULL DEFAULT 1", null);
      db.execute(null, "UPDATE UserResource SET updateSyncKey = 0", null);
    }
    // Step 9 appends three columns at once; trialToc defaults to the text '[]', so existing rows
    // read an empty JSON array instead of NULL.
    if (oldVersion <= 9 && newVersion > 9) {
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN availableForWdBible INTEGER NOT NULL DEFAULT 0", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN trialPercent INTEGER NOT NULL DEFAULT 0", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN trialToc TEXT NOT NULL DEFAULT '[]'", null);
      db.execute(null, "UPDATE UserResource SET updateSyncKey = 0", null);
    }
    // Step 10 appends resourceTrialEnabled (default 0) and canDownload (default 1), then resets
    // updateSyncKey.
    if (oldVersion <= 10 && newVersion > 10) {
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN resourceTrialEnabled INTEGER NOT NULL DEFAULT 0", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN canDownload INTEGER NOT NULL DEFAULT 1", null);
      db.execute(null, "UPDATE UserResource SET updateSyncKey = 0", null);
    }
    // Step 11 adds ShelfResourceState without allowTranslation, which step 16 appends. No guard
    // uses 12, so moving from version 12 to 13 runs no statements.
    if (oldVersion <= 11 && newVersion > 11) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ShelfResourceState (\n    resourceId           TEXT NOT NULL,\n    ownershipType        TEXT NOT NULL DEFAULT '',\n    trialPercent         INTEGER NOT NULL DEFAULT 0,\n    resourceTrialEnabled INTEGER NOT NULL DEFAULT 0,\n    canDownload          INTEGER NOT NULL DEFAULT 0,\n    trialUnavailableReason TEXT NOT NULL DEFAULT '',\n    allowTTS             INTEGER NOT NULL DEFAULT 1,\n    trialToc             TEXT NOT NULL DEFAULT '[]',\n    status               INTEGER NOT NULL DEFAULT 0,\n    lastUpdateTime       INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (resourceId)\n)",
          null);
    }
    // Step 13 appends five UserResource columns, each NOT NULL with a default, then resets
    // updateSyncKey.
    if (oldVersion <= 13 && newVersion > 13) {
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN productId INTEGER NOT NULL DEFAULT 0", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN price REAL NOT NULL DEFAULT 0", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN originalPrice REAL NOT NULL DEFAULT 0", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN categories TEXT NOT NULL DEFAULT '[]'", null);
      db.execute(null, "ALTER TABLE UserResource ADD COLUMN trialUnavailableReason TEXT NOT NULL DEFAULT ''", null);
      db.execute(null, "UPDATE UserResource SET updateSyncKey = 0", null);
    }
    // Step 14 adds NoteResourceSummary.
    if (oldVersion <= 14 && newVersion > 14) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS NoteResourceSummary(\n    resourceId       TEXT NOT NULL,\n    name             TEXT NOT NULL,\n    cover            TEXT NOT NULL,\n    authors          TEXT NOT NULL,\n    productId        INTEGER NOT NULL,\n    lastUpdateTime   INTEGER NOT NULL,\n    PRIMARY KEY(resourceId)\n)",
          null);
    }
    // Step 15 changes data, not structure: it clears one placeholder shape of categories and then
    // resets updateSyncKey.
    if (oldVersion <= 15 && newVersion > 15) {
      // A row is cleared only when both patterns match. For example, '[{"id":0,"name":""}]'
      // contains "id":0 and "name":"" and becomes '[]', while '[{"id":3,"name":"Poetry"}]' matches
      // neither and is kept.
      db.execute(null,
          "UPDATE UserResource SET categories = '[]'\nWHERE categories LIKE '%\"id\":0%' AND categories LIKE '%\"name\":\"\"%'",
          null);
      db.execute(null, "UPDATE UserResource SET updateSyncKey = 0", null);
    }
    // Step 16 appends allowTranslation to ShelfResourceState; rows present at upgrade time read 1.
    if (oldVersion <= 16 && newVersion > 16) {
      db.execute(null, "ALTER TABLE ShelfResourceState ADD COLUMN allowTranslation INTEGER NOT NULL DEFAULT 1", null);
    }
    // Step 17 adds ReaderAnchorSidecar with the same columns and key as onCreate, though without
    // the inline SQL comments.
    if (oldVersion <= 17 && newVersion > 17) {
      db.execute(null,
          "CREATE TABLE IF NOT EXISTS ReaderAnchorSidecar (\n    ownerKind   TEXT NOT NULL,\n    ownerId     TEXT NOT NULL,\n    resourceId  TEXT NOT NULL,\n    chapterHref TEXT,\n    anchorJson  TEXT NOT NULL,\n    confidence  TEXT,\n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (ownerKind, ownerId)\n)",
          null);
    }
    // Step 18 appends localRevision to CloudSync; existing rows start at 0.
    if (oldVersion <= 18 && newVersion > 18) {
      db.execute(null, "ALTER TABLE CloudSync ADD COLUMN localRevision INTEGER NOT NULL DEFAULT 0", null);
    }
    // Step 19 appends localRevision to BookProgress and adds the retry, checkpoint and repair
    // tables. The checkpoint seed must follow its CREATE TABLE.
    if (oldVersion <= 19 && newVersion > 19) {
      // Existing progress rows get localRevision 0, the same default onCreate declares.
      db.execute(null, "ALTER TABLE BookProgress ADD COLUMN localRevision INTEGER NOT NULL DEFAULT 0", null);
      db.execute(null,
          "CREATE TABLE SyncUploadRetry (\n    dataType TEXT NOT NULL,\n    dataId TEXT NOT NULL,\n    localRevision INTEGER NOT NULL,\n    attempts INTEGER NOT NULL,\n    retryAt INTEGER NOT NULL,\n    permanentCode INTEGER,\n    PRIMARY KEY (dataType, dataId)\n)",
          null);
      // Plain CREATE TABLE, so this step fails if the checkpoint table already exists.
      db.execute(null,
          "CREATE TABLE UpdatedResourceCheckpoint (\n    id INTEGER NOT NULL PRIMARY KEY CHECK (id = 1),\n    lastSyncKey INTEGER NOT NULL\n)",
          null);
      // Seeds the single row from UserResource. If updateSyncKey values are 0, 5 and 9,
      // lastSyncKey becomes 9. With no rows, MAX returns NULL and IFNULL turns it into 0. After
      // any earlier reset step, every value is 0, so the seed is 0.
      db.execute(null,
          "INSERT INTO UpdatedResourceCheckpoint(id, lastSyncKey)\nSELECT 1, IFNULL(MAX(updateSyncKey), 0) FROM UserResource",
          null);
      // Created empty; rows are keyed by page cursor and row index.
      db.execute(null,
          "CREATE TABLE UpdatedResourceRepair (\n    pageCursor INTEGER NOT NULL,\n    rowIndex INTEGER NOT NULL,\n    eventKey INTEGER NOT NULL,\n    resourceId TEXT NOT NULL,\n    reason TEXT NOT NULL,\n    PRIMARY KEY (pageCursor, rowIndex)\n)",
          null);
    }
    // Step 20 adds the single-row protection-state table with no initial row, matching onCreate.
    if (oldVersion <= 20 && newVersion > 20) {
      db.execute(null,
          "CREATE TABLE ReaderTextProtectionState (\n    id INTEGER NOT NULL PRIMARY KEY CHECK (id = 1),\n    phase INTEGER NOT NULL CHECK (phase IN (1, 2))\n)",
          null);
    }
  }

  /**
   * The reported version must be one more than the highest step guard. The last guard tests
   * oldVersion <= 20 && newVersion > 20, so a new step for 21 would pair with returning 22 and
   * with matching changes in onCreate.
   */
  @Override
  public final int getVersion() {
    // 21 is the version produced by running steps 0 through 20, and also the version onCreate
    // builds directly.
    return 21;
  }
}

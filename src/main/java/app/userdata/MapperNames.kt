package app.userdata

/*
 * Other names under which the generated row mappers and row factories of this package are
 * referred to.
 */

/** Maps a cursor row through a [CursorMapper] target. */
typealias QueryDriver = CursorMapper

/** Maps a cursor row through a [CursorRowMapper] factory. */
typealias CardLayout = CursorRowMapper

/** The six-column row factory (resource attributes, sync upload retries, note summaries). */
internal typealias RowMapper6 = RowFactory
internal typealias RecordFactoryG = RowFactory

/** The FileDownload row factory. */
internal typealias RowMapper14 = FileEntityFactory
internal typealias RecordFactoryD = FileEntityFactory

/** The UserFileInfo row factory. */
internal typealias QueueRecordFactory = ValueSupplier

/** The seventeen-column row factory (shelf search rows, unreported bookmarks). */
internal typealias AuthLogoutResponse = MultiRowFactory

/** The CloudSync row factory. */
internal typealias ActionKind = DataEntityFactory

/** The fifteen-column shelf row factory. */
internal typealias AppDatabaseHolder = ShelfItemFactory2

package app.support2

import app.adapters.NoteQuery
import app.adapters.QueryDatabase
import app.userdata.BookListQuery
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.squareup.sqldelight.db.SqlCursor

/**
 * The store page's widgets from the app-data database (NewWidgetContainer, WidgetVersion,
 * NewWidgetDetail), as the widget sync wrote them.
 */
object StoreWidgets {

    /**
     * The valid containers of [homeType] in [language], in display order, each with its newest
     * version whose versionCode is at most [versionCode] (the app's own version code).
     */
    @Suppress("UNCHECKED_CAST")
    fun containers(
        database: QueryDatabase,
        homeType: Int,
        versionCode: Int,
        status: Int,
        language: String,
    ): List<WidgetContainerCombineEntity> =
        NoteQuery(database, homeType, versionCode, status, language) { cursor: SqlCursor ->
            WidgetContainerCombineEntity.mapperWidget(
                cursor.getLong(0)!!,
                cursor.getString(1) ?: "",
                cursor.getString(2) ?: "",
                cursor.getLong(3)!!.toInt(),
                cursor.getLong(4)!!.toInt(),
                cursor.getString(5) ?: "",
                cursor.getLong(6),
                cursor.getLong(7)!!.toInt(),
                cursor.getLong(8),
                cursor.getLong(9),
                cursor.getLong(10)?.toInt(),
            )
        }.executeAsList() as List<WidgetContainerCombineEntity>

    /** Fills the widget's detail rows: the valid details of its container at its version. */
    @Suppress("UNCHECKED_CAST")
    fun prepareWidget(database: QueryDatabase, widget: WidgetContainerCombineEntity) {
        widget.detailEntityList = BookListQuery(database, widget.containerId, widget.versionId, widget.status) { cursor: SqlCursor ->
            NewWidgetDetailEntity.mapperWidgetDetail(
                cursor.getLong(0)!!,
                cursor.getLong(1)!!,
                cursor.getLong(2)!!,
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getLong(8)!!.toInt(),
                cursor.getLong(9)!!,
                cursor.getLong(10)!!.toInt(),
            )
        }.executeAsList() as List<NewWidgetDetailEntity>
    }
}

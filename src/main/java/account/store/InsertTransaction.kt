/*
 * Writes a list of home-widget entities inside a TransactionScope, choosing one of three tables by
 * kind. For each element it takes the QueryDatabase from the first slot of the queries pair and
 * runs a parameterised statement through its driver, with a binder holding the entity's fields. It
 * then calls notifyQueries with the same statement identifier. Rows are written and announced one
 * at a time, in list order.
 */
package account.store

import app.adapters.EightValueBinder
import app.adapters.ElevenValueBinder
import app.adapters.QueryDatabase
import app.adapters.ListProvider as QueryNotifier
import app.adapters.SixValueBinder
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.pelnetec.talnenia.entity.home.WidgetVersionEntity
import query.TransactionScope

/**
 * Writes every entity with REPLACE INTO, so a row that conflicts on a unique key is replaced
 * rather than duplicated, then notifies the widget queries (QueryNotifier) per row.
 */
class InsertTransaction(
    val entities: List<*>,
    val queries: Pair<*, *>,
    val kind: Int,   // 0 = WidgetContainerCombineEntity, 1 = NewWidgetDetailEntity, other = WidgetVersionEntity
) : Function1<TransactionScope, Unit> {

    /**
     * An empty entities list executes no statement and sends no notification, whatever kind is.
     */
    override fun invoke(transaction: TransactionScope) {
        // kind picks the table and element type; any value other than 0 or 1 means WidgetVersionEntity.
        // The unchecked cast lets a mismatched list through until an item is read.
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val list = entities as List<WidgetContainerCombineEntity>
                for (item in list) {
                    // queries.first must be a QueryDatabase, or this cast throws
                    // ClassCastException on the first item; queries is a val Pair, so every
                    // iteration gets the same object.
                    val database = queries.first as QueryDatabase
                    // The binder's arguments follow the column list in the SQL one to one;
                    // reordering either side without the other would store values in the wrong
                    // columns.
                    database.driver.execute(
                        identifier = 486955818,
                        sql = "REPLACE INTO NewWidgetContainer(\ncontainerId, containerKey, containerTitle, homeType, status, language, syncKey, displayOrder)\nVALUES(?,?,?,?,?,?,?,?)",
                        binders = EightValueBinder(
                            item.containerId,
                            item.containerKey,
                            item.containerTitle,
                            item.homeType,
                            item.status,
                            item.language,
                            item.syncKey,
                            item.displayOrder
                        )
                    )
                    // Uses the same identifier as the statement above and runs once per item.
                    database.notifyQueries(486955818, QueryNotifier(database, 5))
                }
            }

            // Same pattern as kind 0 for NewWidgetDetail: eleven columns, bound by
            // ElevenValueBinder in the order the SQL lists them.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val list = entities as List<NewWidgetDetailEntity>
                for (item in list) {
                    val database = queries.first as QueryDatabase
                    database.driver.execute(
                        identifier = 141556226,
                        sql = "REPLACE INTO NewWidgetDetail(detailId, versionId, containerId, imgPath, widgetTitle, widgetDescription, widgetViewId,\nwidgetViewParam, status, syncKey, displayOrder)\nVALUES(?,?,?,?,?,?,\n?,?,?,?,?)",
                        binders = ElevenValueBinder(
                            item.detailId,
                            item.versionId,
                            item.containerId,
                            item.imgPath,
                            item.widgetTitle,
                            item.widgetDescription,
                            item.widgetViewId,
                            item.widgetViewParam,
                            item.status,
                            item.syncKey,
                            item.displayOrder
                        )
                    )
                    // Each table pairs its own statement identifier with its own notifier
                    // argument, so copying a branch means changing both together.
                    database.notifyQueries(141556226, QueryNotifier(database, 4))
                }
            }

            else -> {
                // For example, kind 2 and kind -1 both write WidgetVersion rows, binding six
                // fields through SixValueBinder.
                @Suppress("UNCHECKED_CAST")
                val list = entities as List<WidgetVersionEntity>
                for (item in list) {
                    val database = queries.first as QueryDatabase
                    database.driver.execute(
                        identifier = -144215103,
                        sql = "REPLACE INTO WidgetVersion(versionId, containerId, versionCode, dataSourceMethod, status, syncKey)\nVALUES(?,?,?,?,?,?)",
                        binders = SixValueBinder(
                            item.versionId,
                            item.containerId,
                            item.versionCode,
                            item.dataSourceMethod,
                            item.status,
                            item.syncKey
                        )
                    )
                    database.notifyQueries(-144215103, QueryNotifier(database, 3))
                }
            }
        }
    }
}

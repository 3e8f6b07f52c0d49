/*
 * Either fills a widget event attribute map or binds widget values to a SQL statement, with the
 * mode fixed by the constructor. The public constructors pass their arguments to the private one
 * in a different order.
 */
package app.analytics

import db.SqlStatement

class WidgetEventFunction private constructor(
    val mode: Int,
    val width: Int,
    val widgetId: Long,
    val height: Int,
    val index: Any?,
    val page: Any?
) : (Any?) -> Any {

    /**
     * Mode 1: index and page are the strings bound to parameters 1 and 2.
     */
    constructor(width: Int, height: Int, widgetId: Long, index: String, page: String) :
        this(1, width, widgetId, height, index, page)

    /**
     * Mode 0: index and page are optional numbers for the event map.
     */
    constructor(widgetId: Long, width: Int, height: Int, index: Int?, page: Int?) :
        this(0, width, widgetId, height, index, page)

    @Suppress("SMALL_INDEX", "UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                p1 as MutableMap<String, Any?>

                // The widget id is stored as a string, while width and height stay numbers.
                p1["widget_id"] = widgetId.toString()
                p1["n_width"] = width
                p1["n_height"] = height
                // A null index or page is left out of the map instead of being stored as null.
                index?.let { p1["n_index"] = it }
                page?.let { p1["n_page"] = it }
                return Unit
            }

            else -> {
                index as String
                page as String
                p1 as SqlStatement
                p1.bindString(1,index)
                p1.bindString(2,page)
                // Binds width, widgetId and height in that order, which differs from the field
                // order.
                p1.bindLong(3,width.toLong())
                p1.bindLong(4,widgetId)
                p1.bindLong(5,height.toLong())

            }
        }
        return Unit
    }
}

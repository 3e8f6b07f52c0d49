/*
 * Writes a Long id as a string and an Int under kind-specific keys into an analytics map, or binds
 * both into an SQL statement for any other kind.
 */
package app.analytics

import db.SqlStatement

private class WidgetEventLambda(val number: Int, val kind: Int, val id: Long) : (Any?) -> Any? {
    override fun invoke(convert: Any?): Any? {
        when(this.kind){
            0 ->{
                val doc = convert as MutableMap<String, Any>
                doc["detail_id"] = id.toString()
                doc["n_page"] = number
            }
            1 ->{
                val obj = convert as MutableMap<String, Any>
                obj["widget_id"] = id.toString()
                obj["n_index"] = number
            }
            2 ->{
                val doc = convert as MutableMap<String, Any>
                doc["widget_id"] = id.toString()
                doc["n_count"] = number
            }
            else ->{
                // Statement parameters go number first at index 1, then id at index 2.
                convert as SqlStatement
                convert.bindLong(1, number.toLong())
                convert.bindLong(2, id)
            }
        }
        return Unit
    }

    /**
     * Arguments here come id first, the reverse of the primary constructor, and kind is fixed at
     * 3.
     */
    constructor(id: Long, number: Int) : this(number, 3, id)
}

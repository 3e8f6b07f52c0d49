/*
 * Serves as the field callback for a logger record. Keys already in the target are overwritten by
 * fields.
 */
package com.pelnetec.talnenia.drm

/** 把固定字段合并进事件参数；各模式行为相同。 */
internal class EventFieldsWriter(
    val mode: Int,
    private val fields: Map<String, Any?>,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(target: MutableMap<String, Any?>) {
        target.putAll(fields)
    }
}

/*
 * Format step whose parsed intermediate, a DispatchOrder, carries separate date and time fields.
 * toResult converts each one and joins them into a LocalDateTime wrapped in DateTimeValue.
 */
package app.time.format

import datetime.DateTimeValue
import format.CompositeFormat
import java.time.LocalDateTime
import parsing.IntermediateContents

class LocalDateTimeStep(private val format: CompositeFormat) : FormatStep() {
    override fun getFormat() = format
    override fun getIntermediateType() = GlobalTtsOverlay.emptyContents
    override fun toResult(intermediate: IntermediateContents): Any {
        val t = intermediate as DispatchOrder
        val p = t.dateFields.toDate()
        val v = t.timeFields.toTime()
        // Both conversions must succeed before the values are joined, so a failure in either half
        // stops the build.
        val time = LocalDateTime.of(p.value, v.value)
        return DateTimeValue(time)
    }
}

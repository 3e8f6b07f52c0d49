/*
 * Turns parsed offset fields into an OffsetValue. The sign is applied to every field, then the
 * first field present picks the ZoneOffset factory.
 */
package app.time.format

import datetime.OffsetValue
import format.CompositeFormat
import java.time.DateTimeException
import java.time.ZoneOffset
import parsing.IntermediateContents

class OffsetStep(private val format: CompositeFormat) : FormatStep() {

    override fun getFormat() = format
    override fun getIntermediateType() = Decision.emptyContents
    override fun toResult(intermediate: IntermediateContents): Any {
        val v = intermediate as AppStartupChecker
        // A null isNegative counts as positive.
        val sign = if (v.isNegative == true) -1 else 1
        val hours = v.hours?.toInt()?.times(sign)
        val minutes = v.minutes?.toInt()?.times(sign)
        val seconds = v.seconds?.toInt()?.times(sign)

        return try {
            when {
                hours != null ->
                    OffsetValue(ZoneOffset.ofHoursMinutesSeconds(hours, minutes ?: 0, seconds ?: 0))

                // With minutes only, hours come from whole division; for example -90 gives (-1,
                // -30, 0), since Kotlin's / and % keep the sign.
                minutes != null ->
                    OffsetValue(ZoneOffset.ofHoursMinutesSeconds(minutes / 60, minutes % 60, seconds ?: 0))

                else ->
                    OffsetValue(ZoneOffset.ofTotalSeconds(seconds ?: 0))

            }
        } catch (e: DateTimeException) {
            // ZoneOffset rejects values outside its range, and that DateTimeException is rethrown
            // as IllegalArgumentException.
            throw IllegalArgumentException(e)
        }
    }
}

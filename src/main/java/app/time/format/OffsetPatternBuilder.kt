/*
 * Builds UTC-offset patterns by adding zero-padded hour, minute and second directives to a shared
 * FormatStructureBuilder. newBuilder starts an empty structure, so nested pieces never reach this
 * builder's list.
 */
package app.time.format

import format.BasicFormat
import format.FormatStructureBuilder
import format.WrappedFormat

class OffsetPatternBuilder(private val formats: FormatStructureBuilder) : FormatBuilder, TextAppender {
    override fun getFormats() = formats
    override fun newBuilder() = OffsetPatternBuilder(FormatStructureBuilder())

    companion object {
        fun appendHours(builder: OffsetPatternBuilder) {
            // Only the hours directive is wrapped in WrappedFormat; minutes and seconds are added
            // as plain BasicFormat.
            builder.formats.add(WrappedFormat(BasicFormat(OffsetHoursDirective(Padding.ZERO))))
        }

        fun appendMinutes(builder: OffsetPatternBuilder) {
            builder.formats.add(BasicFormat(OffsetMinutesDirective(Padding.ZERO)))
        }

        fun appendSeconds(builder: OffsetPatternBuilder) {
            builder.formats.add(BasicFormat(OffsetSecondsDirective(Padding.ZERO)))
        }
    }
}

/*
 * Collects format pieces in a FormatStructureBuilder, adds each literal as a ConstantFormat, and
 * joins everything gathered into one CompositeFormat.
 */
package app.time.format

import format.CompositeFormat
import format.ConstantFormat
import format.FormatStructureBuilder

interface FormatBuilder : TextAppender {
    fun getFormats(): FormatStructureBuilder
    fun newBuilder(): FormatBuilder
    override fun appendLiteral(value: String) {
        getFormats().add(ConstantFormat(value))
    }

    fun build(): CompositeFormat = CompositeFormat(getFormats().formats)
}

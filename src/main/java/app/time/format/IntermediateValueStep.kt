/*
 * Format step that parses into ArtifactRequest.emptyContents, then casts the filled intermediate
 * to DelayedTask and returns its toTime() conversion.
 */
package app.time.format

import format.CompositeFormat
import parsing.IntermediateContents

class IntermediateValueStep(private val format: CompositeFormat) : FormatStep() {

    override fun getFormat() = format
    override fun getIntermediateType() = ArtifactRequest.emptyContents

    override fun toResult(intermediate: IntermediateContents): Any {
        val u = intermediate as DelayedTask
        return u.toTime()
    }
}

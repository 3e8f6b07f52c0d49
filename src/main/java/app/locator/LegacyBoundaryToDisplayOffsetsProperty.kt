/*
 * Property reference yielding legacyBoundaryToDisplayOffsets of a ProjectedReplacement;
 * projectRange passes it to projectRangeWithOffsets as the per-boundary table.
 */
package app.locator

import kotlin.jvm.internal.PropertyReference1Impl

public object LegacyBoundaryToDisplayOffsetsProperty : PropertyReference1Impl(ProjectedReplacement::class.java, "legacyBoundaryToDisplayOffsets", "getLegacyBoundaryToDisplayOffsets()[I", 0) {
    public override fun get(receiver: Any?): Any? = (receiver as ProjectedReplacement).legacyBoundaryToDisplayOffsets
}

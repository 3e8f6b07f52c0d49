/*
 * Property reference that reads displayBoundaryToLegacyOffsets from a ProjectedReplacement; get
 * casts its receiver, so any other type throws.
 */
package app.locator

import kotlin.jvm.internal.PropertyReference1Impl

public object DisplayBoundaryToLegacyOffsetsProperty : PropertyReference1Impl(ProjectedReplacement::class.java, "displayBoundaryToLegacyOffsets", "getDisplayBoundaryToLegacyOffsets()[I", 0) {
    public override fun get(receiver: Any?): Any? = (receiver as ProjectedReplacement).displayBoundaryToLegacyOffsets
}

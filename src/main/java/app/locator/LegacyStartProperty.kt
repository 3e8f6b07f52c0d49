/*
 * Property reference returning legacyStart of a ProjectedReplacement, which projectRange passes to
 * projectRangeWithOffsets.
 */
package app.locator

import kotlin.jvm.internal.PropertyReference1Impl

public object LegacyStartProperty : PropertyReference1Impl(ProjectedReplacement::class.java, "legacyStart", "getLegacyStart()I", 0) {
    public override fun get(receiver: Any?): Any? = (receiver as ProjectedReplacement).legacyStart
}

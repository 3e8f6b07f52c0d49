/*
 * Property reference returning displayStart of a ProjectedReplacement; get casts its receiver, so
 * any other type throws.
 */
package app.locator

import kotlin.jvm.internal.PropertyReference1Impl

public object DisplayStartAccessor : PropertyReference1Impl(ProjectedReplacement::class.java, "displayStart", "getDisplayStart()I", 0) {
    public override fun get(receiver: Any?): Any? = (receiver as ProjectedReplacement).displayStart
}

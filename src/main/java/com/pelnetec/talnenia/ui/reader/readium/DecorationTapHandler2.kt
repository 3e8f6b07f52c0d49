/*
 * Routes a tap on a decoration to the listeners registered for that decoration's group. handleTap
 * finds the tapped decoration by id in the host's list for the event's group. It then builds an
 * activation from the decoration, the group and the tap rect and point converted to view
 * coordinates, and offers it to that group's listeners in order. Kind 0 needs a PageDecorationHost
 * and converts with a zero PointF offset. Any other kind needs a SpreadDecorationHost, adds the
 * tapped resource's offset and reports the interaction before dispatch.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.PointF

class DecorationTapHandler2(
    val host: DecorationHost,
    val kind: Int,
) {
    fun handleTap(event: bz.k_2) {
        // The host cast must match kind; a host of the other type throws ClassCastException here.
        when (kind) {
            0 -> {
                val pageHost = host as PageDecorationHost
                val density = pageHost.density
                val groups = pageHost.decorationGroups
                val group = event.b
                val id = event.a.a
                // A missing group, or an id absent from it, leaves decoration null, and then no
                // listener is called.
                val entries = groups[group] as List<*>?
                val decoration = (entries?.firstOrNull { (it as TrackedDecoration).id == id } as TrackedDecoration?)?.decoration
                if (decoration != null) {
                    val activation = uz.a_2(
                        decoration,
                        group,
                        FixedPageUi.toViewRect(event.c, density, PointF()),
                        FixedPageUi.toViewPoint(event.d, density, PointF())
                    )
                    // toList iterates a new list, so changes to the stored list made while
                    // listeners run do not affect this dispatch.
                    val listeners = pageHost.decorationListeners[group] as List<*>?
                    if (listeners != null) {
                        // Stop at the first listener that consumes the event.
                        listeners.toList().any { (it as DecorationListener).onDecorationActivated(activation) }
                    }
                }
            }
            else -> {
                val rect = event.c
                val spreadHost = host as SpreadDecorationHost
                val density = spreadHost.density
                val groups = spreadHost.decorationGroups
                val group = event.b
                val tapped = event.a
                val locator = tapped.b
                val id = tapped.a
                val entries = groups[group] as List<*>?
                val decoration = (entries?.firstOrNull { (it as TrackedDecoration).id == id } as TrackedDecoration?)?.decoration
                if (decoration != null) {
                    // This offset is passed to both the rect and the point conversion below.
                    val offset = spreadHost.resourceOffset((locator as oz.f_2).a())
                    // The interaction is reported before any listener runs, and only when the
                    // decoration was found.
                    spreadHost.reportInteraction(an.o1_2.DECORATION, (locator as oz.f_2).a(), rect, offset)
                    val activation = uz.a_2(
                        decoration,
                        group,
                        FixedPageUi.toViewRect(rect, density, offset),
                        FixedPageUi.toViewPoint(event.d, density, offset)
                    )
                    val listeners = spreadHost.decorationListeners[group] as List<*>?
                    if (listeners != null) {
                        // Stop at the first listener that consumes the event.
                        listeners.toList().any { (it as DecorationListener).onDecorationActivated(activation) }
                    }
                }
            }
        }
    }
}

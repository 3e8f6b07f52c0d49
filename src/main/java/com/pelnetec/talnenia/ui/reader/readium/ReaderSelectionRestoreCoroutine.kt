/*
 * Adapts a Locator for restoreSelectionState by passing only its text, with the route, snapshot
 * sequence, href and eligibility flag unchanged.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.DiagnosticContext
import direction.Locator

suspend fun ReadiumReaderActivity.restoreSelection(
    routeId: DiagnosticContext,
    snapshotSequence: Int,
    href: String,
    isEligibleBodyPage: Boolean,
    locator: Locator,
) {
    restoreSelectionState(routeId, snapshotSequence, href, isEligibleBodyPage, locator.text)
}

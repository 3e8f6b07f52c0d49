/*
 * Groups the container, QR bitmap factory and receiver dispatcher that are passed in, plus
 * diagnostics read from SharedMetaHolder once at construction.
 */
package app.quote

import app.callbacks.AppContainer
import app.callbacks2.ReceiverDispatcher
import app.analytics.SharedMetaHolder
import app.qr.QrBitmapFactory
import app.analytics.QuoteShareDiagnostics

class ReaderComponents(
    val provider: AppContainer,
    val store: QrBitmapFactory,
    val settings: ReceiverDispatcher,
) {
    val diagnostics: QuoteShareDiagnostics = SharedMetaHolder.metaFactory
}

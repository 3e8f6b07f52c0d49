package app.quote

import app.callbacks.AppContainer
import app.callbacks2.ReceiverDispatcher
import app.analytics.SharedMetaHolder
import app.qr.QrBitmapFactory
import io.sentry.internal.debugmeta.c_2

class ReaderComponents(
    val provider: AppContainer,
    val store: QrBitmapFactory,
    val settings: ReceiverDispatcher,
) {
    /**
     * Read once at construction; later reassignments of metaFactory are not seen here.
     */
    val diagnostics: c_2 = SharedMetaHolder.metaFactory
}

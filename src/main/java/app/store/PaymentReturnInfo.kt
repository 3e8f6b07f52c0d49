package app.store

import com.pelnetec.talnenia.ui.reader.readium.DispatchLambda
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback

/**
 * Only returnUrl is required. Either reader hook may be null.
 */
class PaymentReturnInfo(val returnUrl: String,
                        val readerState: ReaderCallback?,
                        val readerListener: DispatchLambda?)

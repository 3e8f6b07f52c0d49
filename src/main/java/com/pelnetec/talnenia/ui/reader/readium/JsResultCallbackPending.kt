package com.pelnetec.talnenia.ui.reader.readium

/** Members of JsResultCallback that nothing in the app calls; moved out unchanged: they need FixedPageHost, a copy of
 * Readium's fixed-layout navigator internals. */
private class JsResultCallbackPending(kind: Int, callback: (String?) -> Unit) {
    /**
     * This always builds kind 0, so the result is JSON-decoded.
     */
    constructor(callback: (String?) -> Unit, host: FixedPageHost) : this(0, callback)
}

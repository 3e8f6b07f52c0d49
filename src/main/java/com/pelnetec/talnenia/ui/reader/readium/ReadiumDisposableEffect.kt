/*
 * Ignores its argument: when shouldRelease is true and the disposable exists, it calls a() on it
 * and wraps it with 0 in DrawParams; otherwise it wraps null.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ReadiumDisposableEffect(
    val shouldRelease: Boolean,
    val disposable: k0.n0_2?,
) : Function1<Any, Any> {
    override fun invoke(event: Any): Any {
        return DrawParams(
            if (shouldRelease) {
                disposable?.let { disposable ->
                    disposable.a()
                    disposable
                }
            } else {
                null
            },
            0
        )
    }
}

/*
 * A suspend action that ignores the given scope and hands tw.d0_2.n a PrefetchBlock built from the
 * view model's view and the stored kind.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope
import readerstate.PrefetchBlock
import readerstate.ReadiumReaderViewModel

class ReadiumPrefetchAction(
    private val kind: Int,
    private val viewModel: ReadiumReaderViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        tw.d0_2.n(PrefetchBlock(viewModel.view, null, kind))
    }
}

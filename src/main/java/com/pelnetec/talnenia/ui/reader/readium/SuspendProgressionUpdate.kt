/*
 * Scrolls a ScrollScope by progression and stores the distance that scrollBy actually consumed in
 * resultRef, so the caller can read it afterwards.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.foundation.gestures.ScrollScope
import kotlin.jvm.internal.Ref

class SuspendProgressionUpdate(private val variant: Int, private val resultRef: Ref.FloatRef, private val progression: Float) : suspend (ScrollScope) -> Unit {

    override suspend fun invoke(scope: ScrollScope) {
        resultRef.element = scope.scrollBy(progression)
    }
}

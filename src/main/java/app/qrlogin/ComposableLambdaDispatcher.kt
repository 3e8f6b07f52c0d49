package app.qrlogin

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.res.stringResource
import app.analytics.ReaderActionLambda
import app.library.BookChineseMode
import app.library.ShelfArchivesForSyncSnapshot
import app.library.ShelfItemsForSyncSnapshot

/**
 * Dispatches by index. Composable cases take a scope or modifier, then a Composer, then the
 * changed flags. Indices 5 to 7 construct snapshot values from their three arguments instead.
 */
internal class ComposableLambdaDispatcher(private val index: Int) :
    Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    @OptIn(androidx.compose.runtime.InternalComposeApi::class)
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? =
        when (index) {
            3 -> {
                val modifier = p1 as Modifier
                val composer = p2 as Composer
                // Must stay paired with composer.endReplaceableGroup() below; an early exit would leave the
                // group open.
                composer.startReplaceableGroup(-2126899193)
                val selectionColors = composer.consume(LocalTextSelectionColors)
                val handleColor = selectionColors.handleColor.value.toLong()
                val colorChanged = composer.changed(handleColor)
                // The draw lambda is remembered and rebuilt when the handle color changes.
                var onDraw = composer.rememberedValue()
                if (colorChanged || onDraw === Composer.Empty) {
                    onDraw = ReaderActionLambda(handleColor, 11)
                    composer.updateRememberedValue(onDraw)
                }
                val result = modifier.then(Modifier.drawWithCache(onDraw as CacheDrawScope.() -> DrawResult))
                composer.endReplaceableGroup()
                result
            }

            // Index 4 does nothing and returns Unit.
            4 -> Unit

            // Argument types must match exactly, or the casts throw ClassCastException.
            5 -> ShelfArchivesForSyncSnapshot(p1 as String, p2 as String?, p3 as Int)

            6 -> BookChineseMode(p1 as String, p2 as Int, p3 as Long)

            7 -> ShelfItemsForSyncSnapshot(p1 as String, p2 as String?, p3 as Int)

            else -> {
                // Every index not listed above, including negative ones, shows the diagnostics
                // title.
                val composer = p2 as Composer
                val changed = p3 as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    (diagnosticsTitle as (Composer, Int) -> Unit).invoke(composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
}

/** The diagnostics title text; the else branch runs it with its own composer. */
private val diagnosticsTitle: @Composable () -> Unit = {
    Text(stringResource(com.pelnetec.talnenia.R.string.diagnostics_title))
}

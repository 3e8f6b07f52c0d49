/*
 * Draws one row of a lazy list that warns about buying an edition the user may not need. It
 * resolves the buying and owned edition names and formats the warning text. Then it builds a
 * two-size annotated string, with the bracketed title at 16 and the warning at 14, and shows it as
 * centred, full-width, clickable text.
 */
package app.store

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import components.EventPropertyBuilder
import app.res.stringResource
import com.pelnetec.talnenia.R

class EditionWarningContent(
    private val editions: List<StoreItem>,
    private val color: Long,
    private val style: s3.c_2,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within editions.
        val storeItem = editions[index]

        val editionName = stringResource(
            resource = storeItem.buyingEdition,
        )

        // ownedEdition must be non-null for every row this content draws, or the !! throws.
        val suggestedEditionName = stringResource(
            resource = storeItem.ownedEdition!!,
        )

        // The owned edition's name fills the first format argument and the buying edition's name
        // the second.
        val warning = stringResource(
            R.string.edition_purchase_warning_row,
            suggestedEditionName,
            editionName,
        )

        val titlePrefix = "《"
        val titleSuffix = "》"

        val item = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    fontSize = style.p(16),
                ),
            ) {
                val name = EventPropertyBuilder.displayTitle(
                    storeItem,
                    editionName,
                )
                append(titlePrefix + name + titleSuffix)
            }
            withStyle(
                style = SpanStyle(
                    fontSize = style.p(14),
                ),
            ) {
                // The two leading spaces separate the warning from the closing bracket of the
                // title.
                append("  $warning")
            }
        }
        val modifier = Modifier.fillMaxWidth(1f)
        // The click modifier is built and its result is applied to the text.
        val clickModifier = n8.a_2.p(modifier) {
            onItemClick(storeItem)
        }
        // The stored Long is reinterpreted as a packed colour value, so it must already hold one.
        Text(
            text = item,
            modifier = clickModifier,
            color = Color(color.toULong()),
            textAlign = TextAlign.Center,
        )
    }
}

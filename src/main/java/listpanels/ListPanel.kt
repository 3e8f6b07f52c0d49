/*
 * Builds the body of an order-screen dialog from its inputs. render wraps Content in a composable
 * lambda and runs it on the composer and change flags the caller supplies. Content stacks the
 * title, the notice, two lines per item and the two buttons, which call back through onContinue
 * and onCancel. editionLabel turns an edition into its display string.
 */
package listpanels

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.store.ChineseVariant
import app.store.StoreItem
import com.pelnetec.talnenia.R

/**
 * The body of the order screen's edition conflict dialog: a title (bundle or single book), the
 * notice, one row per conflicting book naming the edition already owned and the one being bought,
 * then "continue" and "cancel".
 */
object ListPanel {

    /**
     * Lets code that is not itself composable draw this content: the caller supplies the composer
     * and the change flags. Nothing is returned, and what is drawn is recorded in that composer.
     */
    fun render(
        items: List<StoreItem>,
        isBundle: Boolean,
        onContinue: () -> Unit,
        onCancel: () -> Unit,
        composer: Composer,
        changed: Int,
    ) {
        // The four arguments are captured in the lambda, so changed is passed straight to the
        // lambda call and does not describe them one by one.
        val content: @Composable () -> Unit = { Content(items, isBundle, onContinue, onCancel) }
        // At run time a composable lambda is a (Composer, Int) function.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Composable
    private fun Content(items: List<StoreItem>, isBundle: Boolean, onContinue: () -> Unit, onCancel: () -> Unit) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
            Text(
                stringResource(
                    if (isBundle) R.string.edition_purchase_warning_bundle_title
                    else R.string.edition_purchase_warning_single_title
                ),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                stringResource(R.string.edition_purchase_warning_notice),
                Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Items are shown in list order, each as a title line and an edition line. An empty
            // list leaves only the heading, the notice and the buttons.
            for (item in items) {
                Text(item.title, Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodyLarge)
                // A null ownedEdition falls back to buyingEdition, so both labels match, e.g.
                // TRADITIONAL gives the traditional label twice.
                Text(
                    stringResource(
                        R.string.edition_purchase_warning_row,
                        editionLabel(item.ownedEdition ?: item.buyingEdition),
                        editionLabel(item.buyingEdition),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Continue is the filled, full-width button with 16dp above it. Cancel follows
            // directly below with no gap.
            Button(onClick = onContinue, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                Text(stringResource(R.string.edition_purchase_warning_continue))
            }
            TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.label_cancel))
            }
        }
    }

    /**
     * The when must cover every ChineseVariant value, so a new value will not compile until it is
     * given a label here.
     */
    @Composable
    private fun editionLabel(edition: ChineseVariant): String = stringResource(
        when (edition) {
            ChineseVariant.SIMPLIFIED -> R.string.simplified_chinese_version
            ChineseVariant.TRADITIONAL -> R.string.traditional_chinese_version
            ChineseVariant.OTHER -> R.string.other_language_version
        }
    )
}

package panelviews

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
import app.store.Links
import com.pelnetec.talnenia.R

/**
 * The body of the order screen's WeChat guide popup: the guide's page address, a button that
 * continues the purchase in the browser, "cancel", and a "?" that runs the help action.
 */
object DetailPanel {

    fun render(
        guide: Links,
        onHelp: () -> Any,
        onOpen: () -> Unit,
        onClose: () -> Unit,
        composer: Composer,
        changed: Int,
    ) {
        val content: @Composable () -> Unit = { Content(guide, onHelp, onOpen, onClose) }
        // At run time a composable lambda is a (Composer, Int) function.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Composable
    private fun Content(guide: Links, onHelp: () -> Any, onOpen: () -> Unit, onClose: () -> Unit) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
            Text(guide.displayUrl, style = MaterialTheme.typography.bodyLarge)
            Button(onClick = onOpen, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                Text(stringResource(R.string.confirm_buy))
            }
            TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.label_cancel))
            }
            TextButton(onClick = { onHelp() }, modifier = Modifier.fillMaxWidth()) {
                Text("?")
            }
        }
    }
}

/*
 * Draws a 260 dp rounded card on the theme's surface colour. It holds a centred column whose
 * content is picked by the runtime subtype of the state, plus an optional close button layered
 * over the card's top-right corner.
 */
package download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.trial.DownloadingState
import app.trial.ErrorState
import app.trial.ReadyState
import app.util7.BaseState
import com.pelnetec.talnenia.R

/**
 * Body of the trial download dialog: waiting, the download's progress, the finished note or the
 * failure note, as [state] says. [onDismiss], when given, backs the close button; the dialog itself
 * cannot be cancelled.
 */
@Composable
fun DownloadProgressContent(state: BaseState, onDismiss: (() -> Unit)?) {
    Box(
        modifier = Modifier
            .width(260.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .padding(20.dp),
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Any BaseState other than the three subtypes handled here falls to the else branch
            // and shows the spinner with the waiting text.
            when (state) {
                is DownloadingState -> {
                    Text(stringResource(R.string.downloading))
                    Spacer(Modifier.height(12.dp))
                    // The progress is passed as a lambda, so the bar reads it when it draws; the
                    // indicator expects a fraction in 0..1.
                    LinearProgressIndicator(progress = { state.progress })
                    Spacer(Modifier.height(8.dp))
                    // toInt truncates rather than rounds, for example progress 0.457 gives 45.7
                    // and shows "45%".
                    Text("${(state.progress * 100).toInt()}%")
                }
                is ReadyState -> Text(stringResource(R.string.download_complete))
                is ErrorState -> Text(stringResource(R.string.trial_downloading_failed))
                else -> {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp))
                    Spacer(Modifier.height(12.dp))
                    Text(stringResource(R.string.wait_download))
                }
            }
        }
        // With a null onDismiss no close button is drawn, so this body offers no way to close the
        // dialog.
        if (onDismiss != null) {
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).size(24.dp)) {
                // With a null contentDescription, accessibility services announce no label for
                // this button.
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        }
    }
}

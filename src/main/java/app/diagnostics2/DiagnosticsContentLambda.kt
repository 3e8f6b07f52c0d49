/*
 * Compose body of the diagnostics screen: a scrollable, theme-colored column with a back button,
 * the title, intro text, a working notice while exporting, and export, save and share buttons.
 * Each button calls a DiagnosticsActionLambda with its own action code: 1 back, 2 export, 3 save,
 * 4 share. The intro text and button states come from the activity's exporting flag and its
 * introText and exportResult values, so the screen follows the export's progress.
 */
package app.diagnostics2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity
import com.pelnetec.talnenia.R

class DiagnosticsContentLambda(private val activity: DiagnosticsActivity) {
    @Composable
    operator fun invoke() {
        MaterialTheme {
            // Every color on this screen is resolved from a theme attribute against the activity,
            // so it follows the active theme.
            val background = Modifier
                .fillMaxSize().background(Color(ThemeAttributes.resolveAttributeValue(activity, R.attr.theme_wd_bg_gray100).toULong()))
            Column(
                modifier = background
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // remember keyed on activity keeps the same callback across recompositions and
                // builds a new one only when the activity changes.
                val onBack = remember(activity) { DiagnosticsActionLambda(activity, 1) }
                activity.ExportButton(
                    messageRes = R.string.diagnostics_back,
                    testTag = "screen.diagnostics.back",
                    onClick = onBack
                )
                Text(
                    text = stringResource(id = R.string.diagnostics_title),
                    color = Color(ThemeAttributes.resolveAttributeValue(activity, R.attr.theme_wd_text_primary).toULong()),
                    style = MaterialTheme.typography.headlineSmall
                )
                // introText holds a string resource id, which the share action switches to the
                // failure message on error.
                val introText = activity.introText.value
                Text(
                    text = stringResource(id = introText),
                    color = Color(ThemeAttributes.resolveAttributeValue(activity, R.attr.theme_wd_text_secondary).toULong())
                )
                // Shown only while an export is in progress.
                if (activity.exporting) {
                    Text(
                        text = stringResource(id = R.string.diagnostics_working),
                        color = Color(ThemeAttributes.resolveAttributeValue(activity, R.attr.theme_wd_text_secondary).toULong())
                    )
                }
                val onExport = remember(activity) { DiagnosticsActionLambda(activity, 2) }
                // Export is disabled while an export is already running, which prevents
                // overlapping exports.
                activity.ExportButton(R.string.diagnostics_export, "screen.diagnostics.export", !activity.exporting, onExport)
                val onSaveAs = remember(activity) { DiagnosticsActionLambda(activity, 3) }
                // Save and share both need an idle screen and a finished export result; before the
                // first export, both stay disabled.
                activity.ExportButton(
                    messageRes = R.string.diagnostics_save,
                    testTag = "screen.diagnostics.save",
                    enabled = !activity.exporting && activity.exportResult.value != null,
                    onClick = onSaveAs
                )
                val onShare = remember(activity) { DiagnosticsActionLambda(activity, 4) }
                activity.ExportButton(
                    messageRes = R.string.diagnostics_share,
                    testTag = "screen.diagnostics.share",
                    enabled = !activity.exporting && activity.exportResult.value != null,
                    onClick = onShare
                )
            }
        }
    }
}

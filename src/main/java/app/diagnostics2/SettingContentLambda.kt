package app.diagnostics2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.compose.debugProbe
import app.probe.ProbeLambda
import app.core2.SettingCallback
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.SettingActivity

/**
 * Settings entry rendered as a full-width text button. Clicks go to SettingCallback action 1.
 */
class SettingContentLambda(private val activity: SettingActivity) {
    @Composable
    operator fun invoke() {
        MaterialTheme {
            // Keyed on the activity, so one callback instance survives recompositions.
            val onClick = remember(activity) { SettingCallback(activity, 1) }
            val modifier = Modifier.fillMaxWidth(1.0f)
            // The probe's result is not used; the button keeps the plain modifier.
            modifier.debugProbe(remember { ProbeLambda(3) })
            TextButton(
                onClick = onClick,
                modifier = modifier,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = ThemeAttributes.resolve(activity, R.attr.theme_wd_text_primary)
                ),
                content = ThemeAttributes.settingEntryContent
            )
        }
    }
}

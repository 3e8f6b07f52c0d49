/*
 * Compose content for a single full-width text button on the settings screen, labeled with the
 * diagnostics title. A click invokes the remembered SettingCallback built with code 1. Its text
 * color comes from the primary text theme attribute resolved against the activity.
 */
package app.diagnostics2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.core2.SettingCallback
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.SettingActivity

class SettingContentLambda(private val activity: SettingActivity) {
    @Composable
    operator fun invoke() {
        MaterialTheme {
            // Keyed on activity, so the same callback instance survives recomposition.
            val onClick = remember(activity) { SettingCallback(activity, 1) }
            val modifier = Modifier.fillMaxWidth(1.0f)
            TextButton(
                onClick = { onClick.invoke() },
                modifier = modifier,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Color(ThemeAttributes.resolveAttributeValue(activity, R.attr.theme_wd_text_primary).toULong())
                ),
                content = { Text(stringResource(R.string.diagnostics_title)) }
            )
        }
    }
}

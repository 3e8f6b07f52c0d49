/*
 * Groups login-screen helpers on one stateless object: clearing the stored login user and
 * announcing logout over EventBus, picking a dialing code from a text field or the device locale,
 * checking a phone number, opening the device manager screen, and drawing a retry or loading
 * composable. The locale lookup and the phone check both read the country_name_and_code string
 * array, taking the last token of each entry as the dialing code without its plus. Both code
 * lookups fall back to "+86" when they find nothing.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import analytics.Analytics
import app.tts4.BaseActivity
import app.core2.TaggedHolder
import app.event.FlagWrapper
import app.event.LogoutEvent
import app.epub.ValueDispatcher
import app.booknote.MineFragment
import androidx.compose.ui.graphics.Color
import theme.ThemeColors
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import org.greenrobot.eventbus.EventBus
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object LoginHelpers {

    /**
     * Clears the stored LoginUserId and MineFragment.currentUser before posting LogoutEvent, so
     * the user is already gone when the event goes out. It then resets analytics and posts
     * FlagWrapper(true).
     */
    fun logout(holder: TaggedHolder) {

        ValueDispatcher.getAppConfig().remove("LoginUserId")

        MineFragment.currentUser = null
        EventBus.getDefault().post(LogoutEvent())
        Analytics.reset()
        EventBus.getDefault().post(FlagWrapper(true))
    }

    var timestamp = 0L
    val lock = Any()

    /**
     * Returns non-empty field text unchanged, with no format check. An empty field gives "+86".
     */
    fun readCountryCode(view: TextView): String {
        val text = view.text.toString()
        if (text.isEmpty()) {
            return "+86"
        } else {
            return text
        }
    }

    /**
     * A non-null error shows the storage message and a Retry button wired to retry, and it takes
     * priority over showHint. Without an error, a spinner appears only when showHint is true, and
     * the column stays empty otherwise.
     */
    @Composable
    fun RetryErrorView(error: Throwable?, showHint: Boolean, retry: () -> Unit) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            if (error != null) {
                Text(
                    text = stringResource(R.string.credential_storage_unavailable_retry),
                    color = ThemeColors.attrColor(Color.Unspecified, R.attr.theme_wd_text_primary)
                )
                Spacer(Modifier.height(16.dp))
                Button(onClick = retry, modifier = Modifier) {
                    Text(text = stringResource(R.string.retry))
                }
            } else if (showHint) {
                CircularProgressIndicator(
                    color = ThemeColors.attrColor(Color.Unspecified, R.attr.theme_wd_text_active)
                )
            }
        }

    }

    fun getLocalCountryCode(activity: BaseActivity): String {
        val country = Locale.getDefault().country
        val entries = activity.resources.getStringArray(R.array.country_name_and_code)
        // A blank or missing locale country skips the table and returns the default.
        if (country == null || country.isBlank()) {
            return "+86"
        }
        // Splits each trimmed entry on runs of whitespace; for example, "Name  AB 12" becomes
        // [Name, AB, 12], and an entry with no whitespace stays a single token.
        val splitEntries = ArrayList<List<String>>(entries.size)
        for (entry: String in entries) {
            val trimmed: String = entry.trim()
            val pattern: Pattern = Pattern.compile("\\s+")
            val matcher: Matcher = pattern.matcher(trimmed)
            val parts: List<String> = if (!matcher.find()) {
                listOf(trimmed)
            } else {
                val tokens = ArrayList<String>(10)
                var start = 0
                do {
                    tokens.add(trimmed.subSequence(start, matcher.start()).toString())
                    start = matcher.end()
                } while (matcher.find())
                tokens.add(trimmed.subSequence(start, trimmed.length).toString())
                tokens
            }
            splitEntries.add(parts)
        }
        // The first entry with at least two tokens whose second-to-last token equals the locale
        // country, ignoring case, wins. With locale "ab" and the entry above, the code is 12 and
        // the result is "+12".
        val match = splitEntries.firstOrNull { parts ->
            parts.size >= 2 && parts[parts.lastIndex - 1].equals(country, ignoreCase = true)
        }
        val code = match?.lastOrNull()
        if (code != null) {
            return "+".plus(code)
        }
        // If no entry matches, the result also falls back to the default.
        return "+86"
    }

    /**
     * Passes flowId under the login-device-flow extra. The transition must be set right after
     * startActivity for it to apply.
     */
    fun openDeviceManager(activity: Activity, flowId: String) {
        activity.startActivity(Intent(activity, DeviceManagerActivity::class.java).putExtra("login-device-flow", flowId))
        activity.overridePendingTransition(R.anim.anim_move_from_bottom, R.anim.anim_normal)
    }

    fun isValidPhoneNumber(countryCode: String, phoneNumber: String?, activity: BaseActivity): Boolean {
        val entries = activity.resources.getStringArray(R.array.country_name_and_code)
        // Valid only if phoneNumber is non-null, countryCode fits the shared pattern and some
        // entry's last space-separated token plus "+" equals countryCode. The first such entry
        // decides the result.
        val result = if (phoneNumber != null && PhoneValidationPatterns.countryCodePattern.matches(countryCode)) {
            for (entry: String in entries) {
                val trimmed: String = entry.trim()
                if ("+" + trimmed.substringAfterLast(' ') == countryCode) {
                    // Only ASCII digits '0' to '9' pass. A space, dash or plus rejects the number.
                    for (index: Int in 0 until phoneNumber.length) {
                        val ch = phoneNumber[index]
                        if ('0' <= ch && ch < ':') {
                        } else {
                            return false
                        }
                    }
                    val length = phoneNumber.length
                    if (length < 4) {
                        return false
                    }
                    // The number's digits plus the code's digits, without the plus, may not exceed
                    // 15. For example, 12 digits with "+86" gives 12+3-1=14, which passes.
                    if (length + countryCode.length - 1 > 15) {
                        return false
                    } else if (countryCode == "+86" && !(PhoneValidationPatterns.mobilePattern.matches(phoneNumber))) {
                        return false
                    } else if (countryCode == "+1") {
                        if (phoneNumber.length != 10) {
                            return false
                        }
                    }
                    return true
                }
            }
            // If no entry carries this code, the number counts as invalid.
            false
        } else {
            false
        }
        return result
    }

}

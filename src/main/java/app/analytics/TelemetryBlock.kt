/*
 * Builds lambdas that fill event attribute maps for widget page changes and reader theme switches,
 * plus one that binds a four-column stage row to a prepared statement.
 */
package app.analytics

import com.squareup.sqldelight.db.SqlPreparedStatement
import app.constants.ThemePalette
import app.tts4.TtsConfig
import com.pelnetec.talnenia.R

/** Attributes for a page change of a widget. */
fun pageChangeDetails(
    change: PageChange,
    page: Int?,
    lifetimeSequence: Long,
    count: Int
): (MutableMap<String, Any?>) -> Unit {
    // The widget id is the lifetime sequence written as text, e.g. 42 becomes "42".
    return { attributes ->
        attributes["widget_id"] = lifetimeSequence.toString()
        attributes["e_source"] = change.source.id
        attributes["e_result"] = if (change.completed) {
            "completed"
        } else {
            "cancelled"
        }
        attributes["n_from"] = change.from
        // n_index repeats the target index, and n_page is omitted rather than set to null when
        // page is null.
        attributes["n_to"] = change.to
        attributes["n_index"] = change.to
        if (page != null) attributes["n_page"] = page
        attributes["n_count"] = count
    }
}

/** Attributes for a reader theme switch and how long applying it took. */
fun themeChangeDetails(
    next: ThemePalette,
    previous: ThemePalette,
    applyMillis: Long,
    webViewCount: Int
): (MutableMap<String, Any?>) -> Unit {
    return { attributes ->
        attributes["e_from"] = previous.storageValue
        attributes["e_to"] = next.storageValue
        // True only when the current theme resource is the light app style.
        attributes["b_app_light"] = TtsConfig.getThemeResId() == R.style.AppTheme_light
        attributes["n_apply_ms"] = applyMillis
        attributes["n_webviews"] = webViewCount
    }
}

/** Binds the two texts followed by the item count and the total. */
fun bindStageRow(
    reason: String,
    stage: String,
    itemCount: Int,
    totalCount: Long
): (SqlPreparedStatement) -> Unit {
    // SQL parameter indices start at 1, and the item count is widened to Long for bindLong.
    return { statement ->
        statement.bindString(1, reason)
        statement.bindString(2, stage)
        statement.bindLong(3, itemCount.toLong())
        statement.bindLong(4, totalCount)
    }
}

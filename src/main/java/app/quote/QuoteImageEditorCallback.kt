/*
 * Serves an editor screen through one function whose behavior is set by the type code given at
 * construction. Code 0 returns a decoded background bitmap for an image id. Code 1 returns a pair
 * of month-year text and a weekday label for a calendar date. Code 2, code 3 and any other code
 * read the activity's current selection and write back a copy with a new image id, a background
 * path for the current theme, or a new theme.
 */
package app.quote

import android.graphics.BitmapFactory
import android.icu.text.SimpleDateFormat
import android.text.format.DateFormat
import app.quote2.CalendarSystem
import app.quote2.CardStyle
import app.quote2.QuoteCalendarDate
import app.util9.AppUtil
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import java.util.Calendar

class QuoteImageEditorCallback(private val activity: QuoteImageEditorActivity, private val type: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        return when (type) {
            0 -> {
                // An id missing from the background map gives null instead of a bitmap, and an
                // argument that is not a String throws ClassCastException.
                val imageId = p as String
                ((QuoteBackgrounds.backgrounds as Map<*, *>)[imageId] as Int?)?.let { BitmapFactory.decodeResource(activity.resources, it) }
            }

            1 -> {
                val date = p as QuoteCalendarDate
                val currentLocale = AppUtil.currentLocale
                val month = date.month
                val year = date.year
                val languageTag = currentLocale.toLanguageTag()?.trim()?.lowercase() ?: ""
                // Only a tag that equals zh or starts with zh- selects the Chinese format; for
                // example, zh-tw does, while zhx or en-us use the system formatter.
                val system = if (languageTag == "zh" || languageTag.startsWith("zh-")) {
                    CalendarSystem.CHINESE
                } else {
                    CalendarSystem.SYSTEM
                }
                when (system) {
                    CalendarSystem.CHINESE -> {
                        val text = activity.getString(R.string.quote_calendar_year_month, year, month)
                        // date.weekday indexes the weekday array directly, so it must lie within
                        // the array's bounds.
                        val weekdayLabel = activity.resources.getStringArray(R.array.quote_weekdays)[date.weekday]
                        Pair(text, weekdayLabel)
                    }

                    CalendarSystem.SYSTEM -> {
                        val calendar = Calendar.getInstance(currentLocale)
                        // clear resets every field, so the time of day from getInstance does not
                        // carry over into the formatted date.
                        calendar.clear()
                        // Calendar months are zero-based, so a date.month of 3 is passed as 2,
                        // which is March.
                        calendar.set(year, month - 1, date.day)
                        // The skeletons let the locale order the year and full month name, and
                        // EEEE below gives the full weekday name.
                        val formattedText =
                            SimpleDateFormat(DateFormat.getBestDateTimePattern(currentLocale, "yMMMM"), currentLocale).format(
                                calendar.time
                            )
                        val formattedText2 =
                            SimpleDateFormat(DateFormat.getBestDateTimePattern(currentLocale, "EEEE"), currentLocale).format(
                                calendar.time
                            )
                        val item = Pair(formattedText, formattedText2)
                        item
                    }
                }
            }

            2 -> {
                val imageId = p as String
                val current = activity.getSelectionState().value
                activity.updateSelection(
                    current.copy(imageId = imageId)
                )
            }

            3 -> {
                val path = p as String
                val current = activity.getSelectionState().value
                // The path is keyed by the current theme, so each theme keeps its own custom
                // background.
                val theme = activity.getSelectionState().value.theme
                activity.updateSelection(
                    current.copy(backgrounds = current.backgrounds + (theme to path))
                )
            }

            else -> {
                val theme = p as CardStyle
                val current = activity.getSelectionState().value
                activity.updateSelection(
                    current.copy(theme = theme)
                )
            }
        }
    }
}

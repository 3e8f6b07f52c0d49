/*
 * Writes the year of the given date, followed by 年, into the birth view for type 0 or the
 * believe-year view for any other type.
 */
package app.core2

import com.pelnetec.talnenia.ui.EditAccountActivity
import java.util.Calendar
import java.util.Date

class AccountDateSetter(val type: Int, val activity: EditAccountActivity) {
    fun showYear(currentTime: Date?) {
        val textView = when (type) {
            0 -> activity.birthTextView
            else -> activity.believeYearTextView
        }
        val calendar = Calendar.getInstance()
        // A null date makes this throw.
        calendar.time = currentTime!!
        textView.text = calendar.get(Calendar.YEAR).toString() + "年"
    }
}

package listeners

import app.core2.AccountDateSetter
import com.pelnetec.talnenia.ui.EditAccountActivity
import datepicker.DatePickerBuilder
import java.util.Date

/** Shows the picked year on the edit-account screen: type 0 is the birth year, 1 the believe year. */
class BirthListener(private val activity: EditAccountActivity, private val type: Int) : DatePickerBuilder.OnDateSelectListener {
    override fun onDateSelected(date: Date) {
        AccountDateSetter(type, activity).showYear(date)
    }
}

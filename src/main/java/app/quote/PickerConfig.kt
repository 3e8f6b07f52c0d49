package app.quote

import android.content.Context
import app.dialog.PickerItem

/** What a picker dialog shows (title and rows) and whom it tells the picked row's position. */
class PickerConfig {
    lateinit var context: Context
    var items: ArrayList<PickerItem> = ArrayList()
    /** Set by callers that list several entries to choose among. */
    var multiSelect: Boolean = false
    var title: String = ""
    var callback: ((Int) -> Unit)? = null
}

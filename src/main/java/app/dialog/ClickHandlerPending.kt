package app.dialog

/** Action 0 of ClickHandler, which nothing in the app builds (nothing builds ClickHandler with any action); moved out
 * unchanged: it needs RecordFactoryC, a class that exists nowhere under app.dialog (records.RecordFactoryC is only named
 * in a Pending file). */
private class ClickHandlerPending(val action: Int, val target: Any) {
    fun onClick() {
        when (action) {
            0 -> (target as RecordFactoryC).dismiss()
        }
    }
}

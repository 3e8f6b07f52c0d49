package app.analytics

/** What moved a widget's pages; id is the value written as e_source. */
enum class ChangeSource(val id: String) {
    SWIPE("swipe"),
    TAP("tap"),
    AUTO("auto"),
}

package home

/**
 * The tabs of the home screen, in the order of its bottom navigation. [tab] is the value kept in
 * intents ("HomeTab") and saved state ("Tab"); EMPTY means no tab is chosen yet.
 */
enum class HomeTab(val tab: Int) {
    EMPTY(-1),
    SHELF(0),
    STORE(1),
    MINE(2);

    companion object {
        /** The tab with value [tab]; a value no tab has gives EMPTY. */
        @JvmStatic
        fun fromTab(tab: Int): HomeTab = entries.firstOrNull { it.tab == tab } ?: EMPTY
    }
}

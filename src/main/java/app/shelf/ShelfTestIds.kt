package app.shelf

import app.shelf2.ShelfFilter

/** Test ids of the home shelf's Compose elements (the same keys app.sync.ShelfAction gives). */
object ShelfTestIds {
    const val HEADER_SELECT_ALL = "screen.shelf.select_all"
    const val HEADER_TRAILING_ACTION = "screen.shelf.edit"
    const val HEADER_SEARCH = "screen.shelf.search"
    const val TAB_ROW = "screen.shelf.tabs"
    const val ONBOARDING_ROOT = "screen.shelf.onboarding.root"
    const val ONBOARDING_DONE = "screen.shelf.onboarding.done"
    const val FOLDER_MANAGE = "screen.shelf.folder.manage_group"
    const val FOLDER_SELECT = "screen.shelf.folder.select"

    /** One tab of the tab row, e.g. "screen.shelf.tabs.trial". */
    fun tab(tab: ShelfFilter): String = TAB_ROW + "." + tab.name.lowercase()
}

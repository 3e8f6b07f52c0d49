package actions

import android.app.Activity

/**
 * The home activity's link handed to its "mine" tab: when the tab's badge dots change, the tab
 * reaches [activity] through it to update the bottom navigation's dot. [kind] is the caller's
 * action code.
 */
class ReaderCallback(val kind: Int, val activity: Activity)

package home

import app.booknote.MineFragment
import app.update.ApkUpdater
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import launchtasks.UpgradeChecker

/**
 * The home screen's posted jobs. [kind] 0 runs the app-upgrade check once per home screen (after
 * the first layout of a cold start); [kind] 1 refreshes the badge dots after a notification
 * arrived: the bottom navigation's dot and, while its view exists, the "mine" tab's.
 */
class HomeRunnable(val activity: HomeMainActivity, val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        when (kind) {
            0 -> {
                // UpgradeChecker keeps a second check from starting while one runs or after the
                // user was already offered the new version; the home screen clears it on destroy.
                if (UpgradeChecker.checking || UpgradeChecker.prompted) return
                ApkUpdater.checkUpdate(activity)
            }
            else -> {
                activity.updateDotView()
                val mine = activity.fragments[HomeTab.MINE.tab] as? MineFragment
                if (mine != null && mine.view != null) {
                    mine.refreshNotificationState()
                }
            }
        }
    }
}

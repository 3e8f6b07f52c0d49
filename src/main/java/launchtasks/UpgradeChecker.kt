package launchtasks

/**
 * The state of the app-upgrade check of this process: [checking] while a check runs, [prompted]
 * once the user was offered the new version. The home screen clears both when it is destroyed,
 * so the next home screen checks again.
 */
object UpgradeChecker {
    @Volatile
    @JvmStatic
    var checking = false

    @Volatile
    @JvmStatic
    var prompted = false
}

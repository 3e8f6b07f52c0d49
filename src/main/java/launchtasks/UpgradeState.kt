package launchtasks

import app.prefs.PreferenceEditor

/**
 * Whether the "new version available" red dot shows: the upgrade check sets "UpgradeRedDot" in the
 * app settings when the server offers a newer version the user has not looked at yet.
 */
object UpgradeState {
    @JvmStatic
    fun hasUpgradeDot(): Boolean = PreferenceEditor.getInstance().preferences.getBoolean("UpgradeRedDot", false)
}

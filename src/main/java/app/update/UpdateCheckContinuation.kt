/*
 * Runs one suspending version check through the SDK's upgrade API for the Android channel. It
 * shows a toast when nothing newer is returned or the request fails, and otherwise hands the
 * result to ApkUpdater.
 */
package app.update

import androidx.fragment.app.FragmentActivity as p0_2
import com.pelnetec.talnenia.constants.APPDistributionChannel as AppDistributionChannel
import com.pelnetec.talnenia.entity.UpgradeEntity
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import java.util.concurrent.CancellationException
import ui.toast.ToastUtils

/**
 * Asks the server for the latest Android version and shows the upgrade prompt.
 * When no upgrade prompt was shown, the forced-upgrade check runs afterwards.
 */
class UpdateCheckContinuation(private val activity: p0_2, private val forced: Boolean) {

    suspend fun check() {
        var upgradeShown = false
        try {
            val sdk = SdkInitializer.requireSdk()
            val entity: UpgradeEntity? = sdk.upgradeApi.checkLatestVersion(AppDistributionChannel.ANDROID)
            if (entity == null) {
                ToastUtils.showLongToast(R.string.already_latest_version)
            } else {
                upgradeShown = ApkUpdater(activity).showUpgradeIfNeeded(
                    latestCheck = entity,
                    manualCheck = forced)
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation propagating instead of showing it as a
            // failure toast. The finally block still runs.
            throw e
        } catch (e: Exception) {
            ToastUtils.showLongToast(R.string.check_new_version_failed)
        } finally {
            // upgradeShown stays false on a null result, on any exception including cancellation,
            // and when showUpgradeIfNeeded returns false.
            if (!upgradeShown) {
                ApkUpdater.checkForceUpgrade(activity, forced)
            }
        }
    }

}

package app.update

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.constants.APPDistributionChannel
import app.prefs.PreferenceEditor
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.util9.AppUtil
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.UpgradeEntity
import com.pelnetec.talnenia.tools.upgrade.APKDownloadService
import com.ralterix.lib.download.ADownloadEntity
import com.ralterix.lib.download.ADownloadingListener
import events.UpgradeRedDotChangeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import launchtasks.UpgradeChecker
import org.greenrobot.eventbus.EventBus
import ui.base.ViewEventListener
import ui.toast.ToastUtils
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Offers the newer app version the server reports: [showUpgradeIfNeeded] shows [NewVersionDialog],
 * and once the user agrees the APK is downloaded by [APKDownloadService], which opens the
 * installer when the file is complete. The app settings keep the "new version" red dot
 * ("UpgradeRedDot") and, for a forced update (updateType 1), "ForceUpgrade" with the version code
 * that ends it ("ForceUpgradeVersionCode").
 */
class ApkUpdater(val activity: FragmentActivity) {

    /** Checks and downloads run in the activity's lifecycle and end with it. */
    val scope: CoroutineScope
        get() = activity.lifecycleScope

    /**
     * Shows the upgrade prompt when [latestCheck] is newer than the installed version and returns
     * whether it was shown. Otherwise the red dot and a forced-update flag are cleared, and a
     * [manualCheck] says the app is up to date.
     */
    fun showUpgradeIfNeeded(latestCheck: UpgradeEntity, manualCheck: Boolean): Boolean {
        val newer = latestCheck.versionCode > AppUtil.getVersionCode()
        val forced = newer && latestCheck.updateType == 1
        val store = PreferenceEditor.getInstance()
        store.editor.putBoolean("UpgradeRedDot", newer)
        store.editor.putBoolean("ForceUpgrade", forced)
        store.editor.putInt("ForceUpgradeVersionCode", if (forced) latestCheck.versionCode else 0)
        store.save()
        EventBus.getDefault().post(UpgradeRedDotChangeEvent())
        if (!newer) {
            if (manualCheck) ToastUtils.showLongToast(R.string.already_latest_version)
            return false
        }
        if (activity.isFinishing || activity.isDestroyed) return false

        dismissUpdateDialog()
        val dialog = NewVersionDialog(activity, R.style.DialogStyle)
        dialog.versionInfo = latestCheck
        dialog.listener = ViewEventListener { _, name, data ->
            if (name == "ok") startDownload(data as UpgradeEntity)
        }
        // A forced update can't be put off: no cancel button, no back or outside dismissal.
        dialog.setCancelable(!forced)
        dialog.show()
        dialog.describeTextView.text = latestCheck.versionDescription
        dialog.cancelButton.visibility = if (forced) View.GONE else View.VISIBLE
        updateDialog = dialog
        UpgradeChecker.prompted = true
        return true
    }

    /** Asks the server for the APK's address and hands it to [APKDownloadService]. */
    fun startDownload(info: UpgradeEntity) {
        scope.launch(ErrorReporter2.exceptionHandler) {
            val url = try {
                SdkInitializer.requireSdk().upgradeApi.getAppDownloadUrl(info.fileId, APPDistributionChannel.ANDROID)?.downloadUrl
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ErrorReporter2.reportError(e)
                null
            }
            if (url.isNullOrBlank()) {
                ToastUtils.showLongToast(R.string.check_new_version_failed)
                return@launch
            }
            // The home screen deletes what is left in this folder on the next cold start; the file
            // provider shares it, so the installer can read the APK.
            val dir = File(activity.filesDir, "download/APK").apply { mkdirs() }
            val name = "${activity.packageName}-${info.getUpgradeInfo()}.apk"
            val entity = ADownloadEntity()
            entity.downloadUrl = url
            entity.tempPath = File(dir, "$name.tmp").path
            entity.resultPath = File(dir, name).path
            entity.tag = "upgrade:${info.versionCode}"
            downloadWithProgress(entity)
        }
    }

    /**
     * Binds to [APKDownloadService] and, once its listener is set (the service needs one to finish a file), starts
     * the download of [entity] there, with its progress in [ApkDownloadProgressDialog]. The service opens the
     * installer when the file is complete; a failure (a file the server no longer has, too) shows "Download failed".
     */
    private fun downloadWithProgress(entity: ADownloadEntity) {
        val dialog = ApkDownloadProgressDialog(activity, R.style.DialogStyle)
        dialog.show()
        val service = Intent(activity, APKDownloadService::class.java)
        val connection = object : ServiceConnection {
            var download: APKDownloadService.DownloadBinder? = null
            var ended = false

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val download = binder as APKDownloadService.DownloadBinder
                this.download = download
                download.setListener(object : ADownloadingListener {
                    override fun onDownloading(entity: ADownloadEntity, downloadedLength: Long, totalLength: Long) {
                        if (totalLength > 0) dialog.updateProgress((downloadedLength * 100 / totalLength).toInt())
                    }

                    override fun onComplete(entity: ADownloadEntity) {
                        dialog.updateProgress(100)
                        end(download)
                    }

                    override fun onException(entity: ADownloadEntity, errorCode: Int, errorMsg: String) {
                        ToastUtils.showLongToast(R.string.download_error)
                        end(download)
                    }
                })
                activity.startService(Intent(service).putExtra("ADownloadEntity", entity))
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                if (dialog.isShowing) dialog.dismiss()
            }

            fun end(download: APKDownloadService.DownloadBinder) {
                if (dialog.isShowing) dialog.dismiss()
                if (ended) return
                ended = true
                download.setListener(null)
                activity.unbindService(this)
            }
        }
        activity.bindService(service, connection, Context.BIND_AUTO_CREATE)
        // When the activity goes away the download goes on in the service with a listener that holds nothing.
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) return
                source.lifecycle.removeObserver(this)
                if (connection.ended) return
                connection.ended = true
                if (dialog.isShowing) dialog.dismiss()
                connection.download?.setListener(object : ADownloadingListener {
                    override fun onDownloading(entity: ADownloadEntity, downloadedLength: Long, totalLength: Long) {}
                    override fun onComplete(entity: ADownloadEntity) {}
                    override fun onException(entity: ADownloadEntity, errorCode: Int, errorMsg: String) {}
                })
                activity.unbindService(connection)
            }
        })
    }

    companion object {
        /** The upgrade prompt on screen, if any. */
        var updateDialog: NewVersionDialog? = null

        /**
         * Runs a silent automatic check in [activity]'s lifecycle, unless one is already running:
         * only a newer version shows something. Failures are reported, not shown.
         */
        @JvmStatic
        fun checkUpdate(activity: FragmentActivity) {
            if (UpgradeChecker.checking) return
            UpgradeChecker.checking = true
            activity.lifecycleScope.launch(ErrorReporter2.exceptionHandler) {
                try {
                    val entity = SdkInitializer.requireSdk().upgradeApi.checkLatestVersion(APPDistributionChannel.ANDROID)
                    val shown = entity != null && ApkUpdater(activity).showUpgradeIfNeeded(entity, false)
                    if (!shown) checkForceUpgrade(activity, false)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ErrorReporter2.reportError(e)
                } finally {
                    UpgradeChecker.checking = false
                }
            }
        }

        /**
         * Runs after a check that showed no prompt: a forced-update flag is dropped once the
         * installed version has reached the version that set it.
         */
        @JvmStatic
        fun checkForceUpgrade(activity: FragmentActivity, forced: Boolean) {
            val prefs = PreferenceEditor.getInstance().preferences
            if (!prefs.getBoolean("ForceUpgrade", false)) return
            if (AppUtil.getVersionCode() < prefs.getInt("ForceUpgradeVersionCode", Int.MAX_VALUE)) return
            val store = PreferenceEditor.getInstance()
            store.editor.putBoolean("ForceUpgrade", false)
            store.editor.putBoolean("UpgradeRedDot", false)
            store.save()
            EventBus.getDefault().post(UpgradeRedDotChangeEvent())
        }

        /** Closes the upgrade prompt, if one is showing. */
        @JvmStatic
        fun dismissUpdateDialog() {
            updateDialog?.let { if (it.isShowing) it.dismiss() }
            updateDialog = null
        }
    }
}

package app.callbacks

import android.app.Dialog
import android.content.Intent
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmContentSource
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.SettingActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderDrmPresentation
import crypto.CryptoContext
import database.QueriesLambda
import database.SpeedUpServerQueries
import app.model.SpeedUpServerEntity
import jobs.ScopedTask
import licensing.LicenseSource
import logging.Logger
import entity.store.serializers.LicenseType
import records.LicenseRecord
import repository.DataModule
import app.dispatchers.AppDispatchers
import sdk.SdkProvider
import app.vault.UserScope
import shared.LongArgLambda
import app.epub.ValueDispatcher
import app.body.CftToggleLambda
import app.coroutines.CoroutineDelays
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import util.PathUtils
import java.io.File
import java.util.Locale

// Funções lambda anaminadas
class MultiLambda(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Same fields as the primary constructor with the order changed; `flag` is never read.
     */
    constructor(second: Any?, flag: Boolean, first: Any?, kind: Int) : this(kind, first, second)

    /**
     * `kind` picks the branch. `first`, `second` and `p1`..`p3` are cast to the types that branch
     * expects, so a mismatched `kind` throws ClassCastException rather than falling through. The
     * kinds nothing builds wait in MultiLambdaPending.kt; any other kind throws.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind) {
            13 -> {
                // A null source falls back to `SdkProvider.licenses()`. With either lookup, a
                // missing record or a missing or empty key makes this branch return null.
                val licenseSource = first as LicenseSource?
                val cryptoContext = second as CryptoContext
                val licenseId = p1 as String
                val resource = p2 as String
                val licenseType = p3 as LicenseType
                val record: LicenseRecord? = if (licenseSource != null) {
                    licenseSource.findLicense(resource, licenseType)
                } else {
                    SdkProvider.licenses().queryLicense(resource, licenseType)
                }
                if (record != null) {
                    var key = record.key
                    if (key != null) {
                        // An empty key counts as no key, so no key file or session is built for
                        // it.
                        if (key.length <= 0) {
                            key = null
                        }
                        if (key != null) {
                            // Throws if the app context has not been set.
                            val context = APP.appContext!!
                            val noBackupFilesDir = context.noBackupFilesDir
                            // The key file lives under `noBackupFilesDir` and is named from both
                            // the license id and the key.
                            val keyPath = PathUtils.buildKeyPath(noBackupFilesDir, licenseId, key)
                            val keyFile = File(keyPath)
                            val contentPath = record.contentPath()
                            val contentFile = File(contentPath)
                            val extraPath = record.extraPath()
                            val extraFile = if (extraPath != null) File(extraPath) else null
                            val environment = cryptoContext.environment
                            // `Locale.ROOT` keeps the lowercased type name the same on every
                            // device locale, so a Turkish locale cannot change how "I" is
                            // lowercased.
                            val kindName = licenseType.name.lowercase(Locale.ROOT)
                            val session = environment.openSession(keyFile, licenseId, resource, kindName, true)
                            val release = com.stripe.android.paymentsheet.navigation.a_2(22, licenseSource, key)
                            // This returns from `invoke` directly. The release action captures the
                            // source and key used here.
                            return DrmContentSource(keyFile, contentFile, extraFile, key, session, release)
                        }
                    }
                }
                null
            }

            14 -> {
                val activity = first as ReadiumReaderActivity
                val presentation = second as ReaderDrmPresentation
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                // The activity finishes on every button. Only button 2, and only when `retryable`
                // is true, starts a copy of the same intent.
                activity.finish()
                // Button 2 reopens the reader with the same intent
                if (presentation.retryable && button == 2) {
                    val intent = activity.intent
                    activity.startActivity(Intent(intent))
                }
                Unit
            }

            16 -> {
                val key = first as String
                val activity = second as InternetSpeedUpActivity
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                if (button == 2) {
                    val speedUpServer = activity.speedUpServer
                    val serverAdapter = activity.serverAdapter
                    val isSelected: Boolean
                    // Whether the deleted key is the current selection is decided before
                    // `refreshServerList()` reloads the list. That is why `isSelected` is computed
                    // first.
                    if (key == speedUpServer) {
                        // With exactly 2 items, the selection is cleared and an empty string is
                        // persisted. With more items, the selection stays until the reselect
                        // below.
                        if (serverAdapter.itemCount == 2) {
                            activity.speedUpServer = ""
                            ValueDispatcher.getInstance().putString("SpeedUpServer", "")
                            APP.instance!!.appScope.launch { (CftToggleLambda(1, 2, null) as suspend () -> Any?).invoke() }
                        }
                        isSelected = true
                    } else {
                        isSelected = false
                    }
                    val repository = SdkProvider.components().speedUpServers
                    val environment = (repository.owner as DataModule).environment
                    val dao = repository.dependency as io.sentry.internal.debugmeta.c_2
                    // A lookup or delete failure is only logged, and `refreshServerList()` still runs
                    // afterwards.
                    try {
                        val server = dao.I(key)
                        if (server != null) {
                            val serverId = server.serverId
                            val queries = dao.c as SpeedUpServerQueries
                            queries.d.i(
                                1824780024,
                                "DELETE FROM SpeedUpServer WHERE serverId = ?",
                                LongArgLambda(serverId, 14)
                            )
                            // Runs only after the DELETE has been issued, under the same
                            // identifier 1824780024.
                            queries.M0(1824780024, QueriesLambda(queries, 3))
                        } else {
                            val logEnabled = environment.isLogEnabled()
                            Logger.logMessage("The server with key $key does not exist", 8, logEnabled)
                        }
                    } catch (e: Throwable) {
                        Logger.logError(environment.isLogEnabled(), "Failed to delete speed up server", true, e)
                    }
                    activity.refreshServerList()
                    // After a selected server is deleted, the first remaining item is selected.
                    // This happens only when more than one item is left and that item has an
                    // address.
                    if (isSelected && serverAdapter.itemCount > 1) {
                        val servers = serverAdapter.items
                        val firstServer = if (servers != null) servers[0] as SpeedUpServerEntity? else null
                        val serverAddress = firstServer?.key
                        if (serverAddress != null) {
                            activity.setSpeedUpServer(serverAddress)
                        }
                    }
                }
                Unit
            }

            17 -> {
                val activity = first as SettingActivity
                val option = second as UserScope
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                if (button == 2) {
                    // Only button 2 starts the task, and it runs on `AppDispatchers.background`.
                    CoroutineDelays.launch(
                        activity.lifecycleScope,
                        AppDispatchers.background,
                        null,
                        ScopedTask(option, activity, null, 5),
                        2
                    )
                }
                Unit
            }

            else -> throw IllegalArgumentException("MultiLambda: no role for kind $kind")
        }
    }
}

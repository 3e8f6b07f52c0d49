/*
 * Dispatches a bound function reference by its kind code. Kind 0 builds a new shelf archive entity
 * from a name, kind 4 starts a QR login from a scanned code, and any other kind throws. Kind 4
 * reads its activity from the bound receiver, so such a reference must be bound to a
 * QrLoginActivity.
 */
package app.sync3

import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import androidx.lifecycle.lifecycleScope

import app.qrlogin.Processing
import app.qrlogin.Scanning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ids.IdGenerator
import login.QrLoginTask
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveEntity
import support.LoginSource
import support.LoginTracker

class ReferenceDispatcher(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        var handled = true
        var result: Any? = null
        when (kind) {
            0 -> {
                val archiveName = p1 as String
                // The time is read once, so a new archive's create time and last-update time are
                // equal.
                val currentTimeMillis = System.currentTimeMillis()
                val archive = ShelfArchiveEntity()
                archive.clientArchiveId = IdGenerator.newId()
                archive.archiveName = archiveName
                archive.createTime = currentTimeMillis
                archive.lastUpdateTime = currentTimeMillis
                return archive
            }
            4 -> {
                val scannedCode = p1 as String
                val activity = this.receiver as QrLoginActivity
                // Only a scan that arrives in the Scanning state starts a login; switching to
                // Processing first makes later scans skip this block and just return Unit.
                if (activity.viewModel.state.value == Scanning) {
                    val session = LoginTracker.begin(LoginSource.SCAN)
                    activity.scanSession = session
                    activity.updateState(Processing)
                    // The login task runs on the IO dispatcher inside the activity's lifecycle
                    // scope.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        QrLoginTask(scannedCode, session, activity, null, 13).invoke(this)
                    }
                }
                return Unit
            }
            // The other kinds' branches are in ReferenceDispatcherPending.kt.
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}

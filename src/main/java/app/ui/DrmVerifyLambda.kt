package app.ui

import app.util11.AnimationSpecs
import drm.TrialGate
import drm.UserResourceRef
import app.entity.DownloadTask
import app.unit.Density
import com.pelnetec.talnenia.drm.DrmCipher
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.tools.download.DrmLicenseDownloader
import java.util.concurrent.CancellationException
import kotlin.jvm.functions.Function1

class DrmVerifyLambda(
    val kind: Int,
    val owner: Any?,
    val session: Any?,
    val request: Any?,
    val expected: Any?,
    val flag: Boolean,
) : () -> Any?
{
    /**
     * Kind 0 builds a SheetState; any other kind checks the DRM token.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val state = owner as SheetValue
            val density = session as Density
            val callback = request as Function1<*, *>
            val animSpec = expected as AnimationSpecs
            SheetState(state, density, callback, animSpec, flag)
        }
        else -> {
            val downloader = owner as DrmLicenseDownloader
            val task = session as DownloadTask
            val user = request as UserResourceRef
            val expectedToken = expected as String?
            val callbacks: DownloadCallbacks = downloader.session
            
            val cipher = callbacks.drmCipher as DrmCipher
            val userId = user.id
            val version = user.version
            
            // A token differing from the expected one, including a null expectation, cancels with
            // CancellationException rather than an ordinary failure.
            if (cipher.invoke(task, userId, version) != expectedToken) {
                throw CancellationException("DRM 制品已更换")
            }
            
            // Only with flag set is the resource resolved and handed on; a null expected token is
            // passed as an empty string.
            if (flag) {
                val trialGate = callbacks.trialGate as TrialGate
                val url = user.url
                val obj = trialGate.resolve(url, version, expectedToken ?: "", null) 
                    ?: throw IllegalArgumentException("Required value was null.")
                val consumer = callbacks.onResource as com.stripe.android.ui.core.elements.q_2
                consumer.invoke(obj)
            }
            Unit
        }
    }
}

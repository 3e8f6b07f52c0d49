/*
 * Chooses the body of invoke by caseIndex. Cases 3 and 5 both close all DRM resources with the
 * account-changed reason. Case 10 finishes the bound QR login activity, and 25 refreshes voices on
 * the bound VoiceManager. Case 28 returns whether the current thread name has the Firebase
 * background prefix, and every other index checks the Firebase blocking-thread prefix.
 */
package app.tts4

import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.drm.DrmResourceRegistry
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import kotlin.jvm.internal.FunctionReferenceImpl
import app.tts3.VoiceManager

/**
 * Bound callable reference whose body is chosen by [caseIndex]; the bound
 * object is available as [receiver].
 */
class LambdaDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int,
): FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        3 -> {
            DrmResourceRegistry.closeAll(DiagnosticReason.ACCOUNT_CHANGED)
            Unit
        }
        5 -> {
            DrmResourceRegistry.closeAll(DiagnosticReason.ACCOUNT_CHANGED)
            Unit
        }
        10 -> {
            (this.receiver as QrLoginActivity).finish()
            Unit
        }
        25 -> {
            (this.receiver as VoiceManager).refreshVoices()
            Unit
        }
        28 -> Thread.currentThread().name.startsWith("Firebase Background Thread #", false)
        else -> Thread.currentThread().name.startsWith("Firebase Blocking Thread #", false)
    }
}

package app.store

import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.alipay.PurchaseSnapshot
import session.SdkSnapshotHost
import app.vault.SessionGuard
import app.vault.UserScope
import java.util.concurrent.CancellationException

class SdkSnapshotHandler(
    private val host: SdkSnapshotHost,
    private val generation: Long,
    private val scope: UserScope?
) : Function0<Unit> {

    override fun invoke() {
        val environment = host.environment
        // A stale generation throws before the token is read, so superseded preparation never
        // reaches onError.
        if (SessionGuard.generation != generation) {
            throw CancellationException("credential preparation superseded")
        }

        scope?.ensureCurrent()

        val token = environment.userSettings.readToken()
        val userId = token?.userId
        // onError receives only a non-empty userId other than "Anonymous".
        if (userId != null && userId.isNotEmpty() && userId != "Anonymous") {
            environment.onError.invoke(userId)
        }
    }
}

class OrderSnapshotHandler(
    private val snapshot: PurchaseSnapshot?,
    private val activity: OrderConfirmActivity,
    private val productId: Long
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        // With no snapshot, this reports success without persisting anything.
        val launchToken = snapshot ?: return true
        return activity.tryPersistWebTarget(ProductTarget(productId), launchToken)
    }
}

/*
 * Holds the Android context along with the listener, executor and cancellation signal of a pending
 * request. Results pass through a handler bound to the main looper.
 */
package app.credentials

import android.content.Context
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import z4.d_2

class CredentialController(val context: Context) : f5.b_2() {
    var listener: d_2? = null

    var executor: Executor? = null

    var cancellationSignal: CancellationSignal? = null

    val resultHandler: g5.b_2 = g5.b_2(this, Handler(Looper.getMainLooper()), 2)
}

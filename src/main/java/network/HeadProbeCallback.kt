package network

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

/** Resumes a HEAD probe: true for a 2xx answer, false for any other answer or a network failure. */
class HeadProbeCallback(private val continuation: CancellableContinuation<Boolean>) : Callback {
    override fun onFailure(call: Call, e: IOException) = continuation.resume(false)

    override fun onResponse(call: Call, response: Response) {
        val success = response.use { it.isSuccessful }
        continuation.resume(success)
    }
}

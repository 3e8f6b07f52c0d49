/*
 * Turns an asynchronous OkHttp call into a yes or no answer for a suspended coroutine. A network
 * failure, a non-2xx status, an unreadable body or malformed JSON all resume false, and only an
 * errno of 200 resumes true.
 */
package app.util9

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume

// Resumes with true only for a 2xx response whose JSON body reports errno 200.
internal class HttpProbeCallback(
    private val continuation: CancellableContinuation<Boolean>
) : Callback {
    override fun onFailure(call: Call, e: IOException) = continuation.resume(false)

    override fun onResponse(call: Call, response: Response) {
        // use closes the response before the continuation is resumed, even if reading or parsing
        // the body throws.
        val success = response.use { resp ->
            when {
                !resp.isSuccessful -> false
                else -> try {
                    // A missing errno defaults to -1, so a body without it can never count as
                    // success.
                    JSONObject(resp.body?.string().orEmpty()).optInt("errno", -1) == 200
                } catch (e: IOException) {
                    false
                } catch (e: JSONException) {
                    false
                }
            }
        }
        continuation.resume(success)
    }
}

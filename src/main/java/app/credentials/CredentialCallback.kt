/*
 * Acts as the callback for three separate flows through the interfaces it implements. b turns a
 * JSON response into a request object for the captured result callback. d waits for a
 * configuration and then forwards the captured url, body and headers. j picks one of two fallback
 * paths after a failure. Each method casts the five constructor values to the types its own flow
 * needs, so an instance only works for the flow that built it.
 */
package app.credentials

import android.content.SharedPreferences
import android.net.Uri
import android.os.CancellationSignal
import app.config.l1_2
import io.sentry.android.core.AppLog
import java.util.UUID
import java.util.concurrent.Executor
import app.tts4.h0_2
import app.scope.m
import oa.h_2
import oa.i_2
import oa.s
import org.json.JSONException
import org.json.JSONObject
import net.d_2
import te.e_2
import z4.j_2
import app.holder.l

/**
 * Callback shared by several flows; each callback method reads the captured
 * values it was created with for its own flow.
 */
class CredentialCallback(
    val callback: Any?,
    val owner: Any?,
    val session: Any?,
    val context: Any?,
    val configuration: Any?
) : e_2, m, d_2 {
    /**
     * A null data reports ex and stops. A JSONException from parsing is reported in place of a
     * result. Otherwise the built request is delivered with a null error.
     */
    override fun b(ex: Exception?, data: String?) {
        val resultCallback = callback as i_2
        val client = owner as hs.d_2
        val paymentRequest = session as h_2
        val activity = context as h0_2
        val clientConfiguration = configuration as l1_2
        val paymentService = client.b as l
        if (data == null) {
            resultCallback.a(null, ex)
            return
        }

        try {
            val json = JSONObject(data)
            val paymentResource = json.optJSONObject("paymentResource")
            var url = ""
            // The URL comes from paymentResource.redirectUrl when that object is present.
            // Otherwise it comes from agreementSetup.paypalAppApprovalUrl, falling back to
            // approvalUrl when that is empty.
            if (paymentResource != null) {
                url = bg.a_2.x(paymentResource, "redirectUrl", "")
            } else {
                val agreementSetup = json.optJSONObject("agreementSetup")
                url = bg.a_2.x(agreementSetup, "paypalAppApprovalUrl", "")
                if (url.isEmpty()) {
                    url = bg.a_2.x(agreementSetup, "approvalUrl", "")
                }
            }

            val uri = Uri.parse(url)
            // The ba_token query parameter is preferred, and the plain token parameter is only
            // read when ba_token is absent.
            var token = uri.getQueryParameter("ba_token")
            if (token == null) {
                token = uri.getQueryParameter("token")
            }

            // The block runs only when paymentRequest.p is null. In that case, id is whatever
            // paymentService.p returns.
            val id = paymentRequest.p ?: run {
                val deviceDataId = na.a_2(paymentRequest.b)
                // Reuse the stored installation id, creating and saving one on first use
                val preferences = pa.b_2.C(activity).b as SharedPreferences
                var installationGuid = preferences.getString("InstallationGUID", null)
                if (installationGuid == null) {
                    installationGuid = UUID.randomUUID().toString()
                    preferences.edit().putString("InstallationGUID", installationGuid).apply()
                }
                deviceDataId.b = installationGuid
                // Keeps at most the first 32 characters. A 40-character token keeps characters 0
                // to 31, a 20-character token is kept whole, and a null token stays null.
                deviceDataId.c = token?.let {
                    if (it.length > 32) it.substring(0, 32) else it.substring(
                        startIndex = 0,
                        endIndex = it.length
                    )
                }
                paymentService.p(activity, deviceDataId, clientConfiguration)
            }

            val request = s(paymentRequest, id, token, client.f as String?)
            // The full parsed URL string is stored on the request, not just the token.
            request.c = uri.toString()
            resultCallback.a(request, null)
        } catch (e: JSONException) {
            resultCallback.a(null, e)
        }
    }

    override fun d(clientConfig: l1_2?, e: Exception?) {
        val paymentService = callback as ma.h_2
        val url = owner as String
        val body = session as String?
        @Suppress("UNCHECKED_CAST")
        val headers = context as Map<String, String>?
        val responseCallback = configuration as d_2
        // With a configuration, the captured request data goes on together with a wrapper around
        // the response callback. Without one, the error goes straight to that callback with null
        // data.
        if (clientConfig != null) {
            paymentService.e.q(
                url,
                body,
                clientConfig,
                paymentService.c,
                headers,
                ad.b_2(paymentService, url, responseCallback, 8)
            )
        } else {
            responseCallback.b(e, null)
        }
    }

    override fun j(e: Exception?) {
        val request = callback as j_2
        val context = (owner as CredentialController).context
        val flowController = session as z4.d_2
        // this.context is needed because the local val context above hides the property of the
        // same name.
        val sExecutor = this.context as Executor
        val signal = configuration as CancellationSignal?

        if (e5.e_2.b(request)) {
            AppLog.warn(
                "GetCredentialController",
                "Pre-u credman get flow failed for get sign in intent; retrying with gis flow"
            )

            i5.c_2(context).g(
                request,
                signal,
                sExecutor,
                flowController
            )
        } else {
            AppLog.warn("GetCredentialController", "Pre-u credman get flow failed; retrying with gis flow")

            g5.c_2(context).f(
                request,
                signal,
                sExecutor,
                flowController
            )
        }
    }
}

/*
 * Builds and sends one HTTP request, chosen by the integer variant, with the single string param
 * used as a path, a full URL, a named value, a form field or a field of a body object. The
 * coroutine machinery calls create to copy the three inputs into a fresh instance, then
 * invokeSuspend runs. invokeSuspend reads host values from client.b as SdkConfig and fills a new
 * request.RequestBuilder's url, content type and body. It then passes the builder, a request
 * method and client.c to g0_2.y and calls execute on the result with this continuation. Every
 * branch returns straight from execute, so no code in this class runs after the request.
 */
package app.network2

import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import app.util7.BaseState
import app.result.Results
import app.utils.AppUtils
import app.utils.invokeWith
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda
import kotlin.coroutines.Continuation
import types.MainActivityIntents

/**
 * Suspend block that builds and executes one API request, picked by [variant], with [param] as its argument.
 */
class ApiCallCoroutine2(
    completion: Continuation<Any?>?,
    val client: android.support.v4.media.session.r,
    val param: String,
    val variant: Int
) : kotlin.coroutines.jvm.internal.SuspendLambda(1, completion), Function1<Continuation<Any?>, Any?> {

    // Variant 3: device check-and-add request.
    constructor(client: android.support.v4.media.session.r, param: String, completion: Continuation<Any?>?) :
        this(completion, client, param, 3)

    /**
     * Copies client, param and variant into a new instance bound to the given continuation, so
     * each launch starts from the same inputs. The cast assumes the continuation accepts Any?.
     */
    override fun create(completion: Continuation<*>): Continuation<*> {
        return ApiCallCoroutine2(completion as Continuation<Any?>, client, param, variant)
    }

    override fun invoke(completion: Continuation<Any?>): Any? {
        // Runs a freshly created instance rather than this one, passing Unit as the starting value
        // because there is no earlier result to resume with.
        return (create(completion) as ApiCallCoroutine2).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Checked before any request is built, so a resume that carries a failure never reaches
        // the branches below.
        Results.throwOnFailure(result)
        // Cast once here and shared by every branch. If client.c has another type, a
        // ClassCastException is thrown before any request is built.
        val http = client.c as lr.c_2
        // A new builder is made on every run, so url, content type and body settings from one
        // variant never carry over to another.
        val builder = request.RequestBuilder()
        // Every variant from 0 to 18 has its own branch, listed out of numeric order. Anything
        // outside that range, such as 19 or -1, falls to the else branch.
        when (variant) {
        
            // Device registration goes to bibleEndpoint rather than apiHost, with param sent as
            // the deviceId form field under a JSON content type. Variant 4 sends the same field to
            // the delete path.
            3 -> {
                val base = (client.b as SdkConfig).bibleEndpoint
                val sb = builder.url
                TextBuilder.setUrl(base, "/v2/user/device/checkAndAdd", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.json)
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("deviceId", param)
                val body = fb.build()
                // The built form is wrapped in JsonBody and the body type is cleared. Variants 0,
                // 1, 4, 15, 16, 17 and else repeat these same three steps.
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                // Execution receives this coroutine as its continuation. Its return value,
                // including any suspension marker, goes straight back to the caller.
                return req.execute(this)
            }
            // Here param is the complete URL and is set through setFrom with no SdkConfig host in
            // front of it. The builder then runs ReaderLambda(18, builder, client) through
            // invokeWith before the GET is made.
            8 -> {
                val sb = builder.url
                val s = param
                net.UrlUtils.setFrom(sb, s)
                val u = Unit
                val action = ReaderLambda(18, builder, client)
                builder.invokeWith(action)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            // Looks up a redeem record with a GET that adds only redeemCode through
            // putPrefIfNotNull. Variant 15 redeems the same code with a POST.
            10 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/redeem/record", sb)
                UiUtils.putPrefIfNotNull(builder, "redeemCode", param)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            // The body is a typed CreatePrepayOrder object rather than a form. Because
            // paymentMethod is fixed to alipay, param only supplies orderId.
            14 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/payment/yuansfer/prepay", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.json)
                val po = CreatePrepayOrder()
                po.orderId = param
                po.paymentMethod = "alipay"
                builder.body = po
                val k = kotlin.jvm.internal.Reflection.typeOf(CreatePrepayOrder::class.java)
                val jt = MainActivityIntents.toJavaType(k)
                // The reflected Kotlin type and its Java form go to applyBodyType together with
                // the builder. This replaces the setBodyType(null) call that the form branches
                // use.
                TextBuilder.applyBodyType(kotlin.jvm.internal.c0_2.a, CreatePrepayOrder::class.java, jt, k, builder)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            // URL and body setup are left entirely to RequestBuilderAction, which is built with
            // client, builder, param and 2 and invoked with the url for both arguments before the
            // POST.
            18 -> {
                val action = RequestBuilderAction(client, builder, param, 2)
                val sb = builder.url
                action.invoke(sb, sb)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            // Variants 0 and 1 share this branch and post param as resourceIds to the shelf add
            // path under a form-url-encoded content type. Variant 16 sends the same field to the
            // remove path.
            0, 1 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/sync/shelf/resource/add", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.formUrlEncoded)
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("resourceIds", param)
                val body = fb.build()
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            // Cancels an order with a POST that carries no body, only orderId added through
            // putPrefIfNotNull. Variant 9 sends the same value with a GET to paymentStatus.
            2 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/user/order/cancel", sb)
                UiUtils.putPrefIfNotNull(builder, "orderId", param)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            16 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/sync/shelf/resource/remove", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.formUrlEncoded)
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("resourceIds", param)
                val body = fb.build()
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            // param is passed whole as categoryIds; this branch does no splitting or joining of
            // ids.
            5 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/store/category/productCount", sb)
                UiUtils.putPrefIfNotNull(builder, "categoryIds", param)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            // Posts param as the redeemCode form field to the redeem path and sets no content type
            // of its own.
            15 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/redeem/do", sb)
                val u = Unit
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("redeemCode", param)
                val body = fb.build()
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            // Variants 6, 11 and 12 build the same request. param is handed to setUrl as the path
            // with apiHost as the base, and the result is fetched with GET.
            12 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, param, sb)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            7 -> {
                val sb = builder.url
                // Built by plain string concatenation, so param is inserted exactly as given. For
                // example, param 42 gives apiHost followed by /v1/store/downloadUrl/42.
                val s = (client.b as SdkConfig).apiHost + "/v1/store/downloadUrl/" + param
                net.UrlUtils.setFrom(sb, s)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            9 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/user/order/paymentStatus", sb)
                UiUtils.putPrefIfNotNull(builder, "orderId", param)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            // Sends the same batchData form under a JSON content type as the else branch, but to
            // updateArchive instead of upload.
            17 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/sync/shelf/updateArchive", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.json)
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("batchData", param)
                val body = fb.build()
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            4 -> {
                val base = (client.b as SdkConfig).bibleEndpoint
                val sb = builder.url
                TextBuilder.setUrl(base, "/v2/user/device/del", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.json)
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("deviceId", param)
                val body = fb.build()
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
            // The URL is joined by concatenation and set through setFrom instead of setUrl.
            13 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                net.UrlUtils.setFrom(sb, base + "/v1/app/system/param")
                val market = (client.b as SdkConfig).market
                // Besides name, taken from param, this request sends the configured market's value
                // as language.
                UiUtils.putPrefIfNotNull(builder, "language", market.value)
                UiUtils.putPrefIfNotNull(builder, "name", param)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            6 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, param, sb)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            11 -> {
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, param, sb)
                val u = Unit
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.GET, builder, http)
                return req.execute(this)
            }
            else -> {
                // Reached only for variants outside 0 to 18. It posts param as batchData to the
                // sync upload path.
                val base = (client.b as SdkConfig).apiHost
                val sb = builder.url
                TextBuilder.setUrl(base, "/v1/sync/upload", sb)
                val u = Unit
                BaseState.setContentType(builder, net.ContentTypes.json)
                val ct = net.Payload.Companion
                val fb = net.FormBuilder(2)
                fb.append("batchData", param)
                val body = fb.build()
                builder.body = content.JsonBody(body)
                builder.setBodyType(null)
                val req = com.google.android.gms.internal.play_billing.g0_2.y(builder, net.RequestMethod.POST, builder, http)
                return req.execute(this)
            }
        }
    }
}

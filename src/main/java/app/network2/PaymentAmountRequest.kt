/*
 * Sends one of two requests with the client from context.c. Mode 0 posts a DataRow built from the
 * three list arguments and amount to the payment amount endpoint. Any other mode has
 * VoicesUrlBuilder fill in the URL from the string arguments, and a GET is sent.
 */
package app.network2

import android.support.v4.media.session.r
import com.google.android.gms.internal.play_billing.g0_2
import app.image.SdkConfig
import java.lang.reflect.Type
import io.ktor.http.contentType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlin.reflect.javaType
import kotlin.reflect.KType

// mode 0 sends a DataRow body to the payment amount endpoint; any other mode builds its url with VoicesUrlBuilder
class PaymentAmountRequest(
    private val mode: Int,
    private val context: r,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val amount: Int,
) {
    suspend operator fun invoke(): Any? {
        val client = context.c as lr.c_2
        val builder = HttpRequestBuilder()
        if (mode == 0) {
            h.TextAndRequestHelpers.takeUrlFrom((context.b as SdkConfig).getBibleEndpoint(), "/v1/user/payment/amount", builder.url)
            builder.contentType(cs.e_2.a)
            // The three arguments must be Lists here and Strings in the other branch; a mismatch
            // throws ClassCastException at the cast.
            @OptIn(io.ktor.utils.io.InternalAPI::class) builder.body = DataRow(firstArg as List<*>, secondArg as List<*>, thirdArg as List<*>, amount)
            // The type comes from the raw DataRow class, so it carries no type arguments.
            val kType: KType = kotlin.jvm.internal.Reflection.typeOf(DataRow::class.java)
            val type: Type = @OptIn(ExperimentalStdlibApi::class) kType.javaType
            h.TextAndRequestHelpers.setBodyType(kotlin.jvm.internal.c0_2.a, DataRow::class.java, type, kType, builder)
        } else {
            val request = VoicesUrlBuilder(context, firstArg as String, builder, secondArg as String, amount, thirdArg as String)
            request.invoke(builder.url, builder.url)
        }
        // This repeats the mode test above: mode 0 sends POST and, for example, mode 1 sends GET,
        // so both tests must change together.
        val statement: HttpStatement = g0_2.y(builder, if (mode == 0) HttpMethod.Post else HttpMethod.Get, builder, client)
        return statement.execute()
    }
}

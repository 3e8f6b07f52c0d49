/*
 * Runs one GET request whose URL is filled in by UrlConfigurer from session, text, the builder and
 * number. The HttpClient comes from casting session.c; the builder, Get method and client go to
 * g0_2.y, and the execute() result is returned.
 */
package app.network2

import android.support.v4.media.session.r
import com.google.android.gms.internal.play_billing.g0_2
import io.ktor.http.HttpMethod as x_2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder

// both variants build the URL through UrlConfigurer, differing only in its argument order
class NotificationRequestBlock(private val variant: Int,private val session: r,private val text: String,private   val number: Long) {
    suspend fun execute(): Any = when (variant) {
        0 -> {
            val client = session.c as HttpClient
            val output = HttpRequestBuilder()
            output.url.apply {
                // The URL builder is passed as both arguments to invoke.
                UrlConfigurer(0,session,text,output,number).invoke(this,this)
            }
            g0_2.y(output, x_2.Get, output, client).execute()
        }
        else -> {
            val client = session.c as HttpClient
            val output = HttpRequestBuilder()
            output.url.apply {
                UrlConfigurer(1,session,text,output,number).invoke(this,this)
            }
            g0_2.y(output, x_2.Get, output, client).execute()
        }
    }

}

package app.store

import android.content.Context
import app.constants.ValidityStatus
import app.event.SsoPeerAccountsChangedEvent
import app.logging.EventLogger as AppLogger
import app.logging.EventLogger
import app.sdk.SdkHolder
import app.sdk.model.PeerId
import app.sdk.sync.AccountsListener
import java.net.URLEncoder
import entity.store.serializers.FileEntity
import entity.store.serializers.Progress

// Shared body for several small lambdas; the kind selects which one runs.
class LambdaDispatcher(private val kind: Int) : Function1<Any?, Any?> {
    override operator fun invoke(p: Any?): Any? = when (kind) {
        0 -> (p as FileEntity).id
        1 -> (p as Progress).bookId
        2 -> (p as Progress).run { bookId.trim().toString() }
        3 -> (p as StoreItem).productId
        4 -> (p as kotlin.Throwable).run {
            EventLogger.log("OrderConfirm", "[ORDER_CONFIRM] web recovery preparation unavailable")
            Unit
        }
        // Kinds 5 and 6 are exact complements for the same status code.
        5 -> (p as Int) == ValidityStatus.Valid.value
        6 -> (p as Int) != ValidityStatus.Valid.value
        // Each part is form-encoded, then "+" becomes "%20", so name "a b" with value "c" gives
        // "a%20b=c".
        7 -> (p as QueryParam).run {
            "${URLEncoder.encode(name, Charsets.UTF_8.name()).replace("+", "%20", false)}=${URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20", false)}"
        }
        8, 9, 10 -> {
            p as s2.o1_2
            Unit
        }
        // Kinds 11 through 16 never return; they always throw.
        11, 12, 13, 14, 15, 16 -> throw u6.a_2.g(p)
        17 -> {
            p as s2.o1_2
            Unit
        }
        18 -> (p as h0.b2_2).c
        19 -> (p as h0.b2_2).e
        20 -> (p as h0.b2_2).g
        21 -> (p as h0.b2_2).f
        22 -> (p as h0.b2_2).l_2
        23 -> (p as s3.h_2)
        24 -> nz.e_2(p as Context)
        25 -> (p as i00.h0_2).run {
            val readingOrder: List<*> = a.d
            a1.p1_2(c, null, 17)
            m00.a_2()
        }
        26 -> zd.f_2.f0(p as String)
        // The account listener is notified before the event is posted with the same peer string.
        27 -> (p as String).let { peer ->
            val accountStore = SdkHolder.current().ssoModule.accountStore()
            PeerId.parse(peer)
            (accountStore.observer.target as AccountsListener).onAccountsChanged()
            qy.d_2.b().f(SsoPeerAccountsChangedEvent(peer))
            Unit
        }
        28 -> {
            AppLogger.log(p as String, "SsoAccountStore")
            Unit
        }
        else -> String.format("%02x", (p as Byte).toInt() and 0x000000ff)
    }
}

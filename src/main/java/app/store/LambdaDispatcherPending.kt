package app.store

import android.content.Context
import app.event.SsoPeerAccountsChangedEvent
import app.sdk.SdkHolder
import app.sdk.model.PeerId
import app.sdk.sync.AccountsListener
import entity.store.serializers.FileEntity

/**
 * `when (kind)` branches of LambdaDispatcher that nothing in the app builds (callers build only kinds 2 and 3);
 * moved out unchanged: they need classes that exist nowhere (FileEntity with `id`, s2/u6/h0/s3/nz/i00/a1/m00/zd/qy
 * library internals, SdkHolder/PeerId/AccountsListener).
 */
private class LambdaDispatcherPending(private val kind: Int) {
    fun invoke(p: Any?): Any? = when (kind) {
        0 -> (p as FileEntity).id
        8, 9, 10 -> {
            p as s2.o1_2
            Unit
        }
        // Kinds 11 through 16 never return; they always throw.
        11, 12, 13, 14, 15, 16 -> throw u6.DoubleHashAndTextHelpers.g(p)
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
        else -> Unit
    }
}

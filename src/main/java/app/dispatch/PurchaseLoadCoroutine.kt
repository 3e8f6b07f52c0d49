package app.dispatch

import android.view.View
import com.pelnetec.talnenia.ui.reader.readium.ReaderLinkRequest
import com.pelnetec.talnenia.ui.reader.readium.ReaderResourceLoader
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.BookDetailLoadRequest
import java.util.concurrent.CancellationException
import app.coroutines.jvm.SuspendLambda
import app.result.Results
import app.alipay.PaymentOutcome
import app.scope.ScopeComposite
import app.store.PayPalPaymentManager
import kotlin.coroutines.Continuation

/**
 * Several coroutine bodies in one class; [kind] picks the body, the other fields keep
 * its captured values between suspensions.
 */
@Suppress("UNCHECKED_CAST")
class PurchaseLoadCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine. 0 means not started yet. Each body sets it just before a
     * call that can suspend, so the next invokeSuspend continues after that call.
     */
    @JvmField var label: Int = 0

    /**
     * Picks which body invokeSuspend runs. It never changes after construction, and create always
     * keeps the same value.
     */
    @JvmField val kind: Int

    @JvmField var subject: Any? = null

    @JvmField val extra: Any?

    @JvmField var captured: Any? = null

    @JvmField var owner: Any? = null

    constructor(
        captured: Any?,
        owner: Any?,
        subject: Any?,
        extra: Any?,
        continuation: Continuation<*>?,
        kind: Int,
    ) : super(2, continuation) {
        this.kind = kind
        this.captured = captured
        this.owner = owner
        this.subject = subject
        this.extra = extra
    }

    constructor(
        captured: Any?,
        subject: Any?,
        extra: Any?,
        continuation: Continuation<*>?,
        kind: Int,
    ) : super(2, continuation) {
        this.kind = kind
        this.captured = captured
        this.subject = subject
        this.extra = extra
    }

    /**
     * ownerFirst is never read. It only gives this constructor a different signature from the
     * five-argument one, so values can go into owner instead of captured.
     */
    constructor(
        owner: Any?,
        subject: Any?,
        extra: Any?,
        continuation: Continuation<*>?,
        kind: Int,
        ownerFirst: Boolean,
    ) : super(2, continuation) {
        this.kind = kind
        this.owner = owner
        this.subject = subject
        this.extra = extra
    }

    constructor(subject: Any?, extra: Any?, continuation: Continuation<*>?, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.subject = subject
        this.extra = extra
    }

    constructor(extra: Any?, continuation: Continuation<*>?, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.extra = extra
    }

    /**
     * Builds a fresh instance carrying the current fields and the same kind. For kinds 1, 6, 13,
     * 15, 19, 20, 21, 25, 26 and 28, the receiver passed in as value is stored in owner, and those
     * bodies read it from there. Any kind above 28 is rebuilt as 29.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        return when (kind) {
            9 -> PurchaseLoadCoroutine(owner, subject, extra, completion, 9, false)
            16 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 16)
            18 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 18)
            25 -> PurchaseLoadCoroutine(subject, extra, completion, 25).also { it.owner = value }
            26 -> PurchaseLoadCoroutine(extra, completion, 26).also { it.owner = value }
            // The other kinds' bodies are in PurchaseLoadCoroutinePending.
            else -> throw IllegalStateException("PurchaseLoadCoroutine kind $kind")
        }
    }

    /**
     * Each call starts a new instance from create, so one instance's label and fields are never
     * shared between two runs. Kinds 1, 20, 25 and 26 take their own receiver types; every other
     * kind expects a tw.a0_2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val coroutine = when (kind) {
            25 -> create(p1 as mm.t1_2, p2 as Continuation<*>)
            26 -> create(p1 as ho.k_2, p2 as Continuation<*>)
            else -> create(p1 as kotlinx.coroutines.CoroutineScope, p2 as Continuation<*>)
        }
        // Always starts the new instance from label 0 with Unit as the result.
        return (coroutine as PurchaseLoadCoroutine).invokeSuspend(Unit)
    }

    public override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            9 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val callback: (Any?) -> Any?
                val link: Any?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        callback = owner as (Any?) -> Any?
                        val loader = subject as ReaderResourceLoader
                        val target = (extra as ReaderLinkRequest).link
                        // The callback is saved in captured, because it is needed after loadLink
                        // resumes.
                        captured = callback
                        label = 1
                        link = ReaderResourceLoader.loadLink(loader, target, false, this)
                        if (link === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        callback = captured as (Any?) -> Any?
                        Results.throwOnFailure(result)
                        link = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                callback.invoke(link)
                return Unit
            }

            16 -> return loadBookDetail(result)

            18 -> {
                val handler = owner as PayPalPaymentManager
                val span = captured as ScopeComposite
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val loaded: Any?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        try {
                            val session = span.third as ho.k_2
                            val query = b1.w_2(subject as xx.c_2, extra as String, null, 13)
                            label = 1
                            loaded = com.bumptech.glide.e_2.k0(session, query, this)
                            if (loaded === suspended) {
                                return suspended
                            }
                        } catch (t: Throwable) {
                            PayPalPaymentManager.dismissIfCurrent(handler, span)
                            throw t
                        }
                    }
                    1 -> {
                        try {
                            Results.throwOnFailure(result)
                            loaded = result
                        } catch (t: Throwable) {
                            PayPalPaymentManager.dismissIfCurrent(handler, span)
                            throw t
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    val code = (loaded as Number).toInt()
                    // A code matching SUCCESS or SUCCESS_ALT gives SUCCESS. Otherwise the code is
                    // checked against CANCEL and then FAILURE, and any code matching neither gives
                    // EXCEPTION.
                    var status = PaymentOutcome.SUCCESS
                    if (code != status.value && code != PaymentOutcome.SUCCESS_ALT.value) {
                        status = PaymentOutcome.CANCEL
                        if (code != status.value) {
                            status = PaymentOutcome.FAILURE
                            if (code != status.value) {
                                status = PaymentOutcome.EXCEPTION
                            }
                        }
                    }
                    handler.postResult(span, status)
                } catch (t: Throwable) {
                    PayPalPaymentManager.dismissIfCurrent(handler, span)
                    throw t
                }
                PayPalPaymentManager.dismissIfCurrent(handler, span)
                return Unit
            }

            25 -> return addAndSync(result)
            26 -> return syncWalletTransactions(result)
            // The other kinds' bodies are in PurchaseLoadCoroutinePending.
            else -> throw IllegalStateException("PurchaseLoadCoroutine kind $kind")
        }
    }

    /**
     * Loads product detail for the request in captured. The result is applied only while that
     * request is still the activity's current one.
     */
    private fun loadBookDetail(result: Any?): Any? {
        val trace = subject as an.h0_2?
        val request = captured as BookDetailLoadRequest
        val session = request.owner!!
        val activity = owner as BookDetailActivity
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

        // Clears the pending request once this load has ended, whatever its outcome
        fun release() {
            // Another load may have replaced detailRequest. In that case its state, time and
            // dialog are left to that load.
            if (activity.loadRequest === request) {
                activity.loadRequest = null
                activity.loadJob = null
                // lastRefreshTime is recorded only when request.isValid() holds at the end.
                // Otherwise it is reset to 0.
                activity.lastRefreshTime = if (request.isValid()) System.currentTimeMillis() else 0L
                activity.refreshLayout.finishRefresh()
                if (activity.loadingDialog.isShowing) {
                    activity.loadingDialog.dismiss()
                }
            }
        }

        if (label == 0) {
            Results.throwOnFailure(result)
        } else if (label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            val loaded: Any?
            if (label == 0) {
                val query = b1.w_2(extra as mo.s, activity, null, 11)
                label = 1
                loaded = com.bumptech.glide.e_2.k0(session, query, this)
                if (loaded === suspended) {
                    return suspended
                }
            } else {
                Results.throwOnFailure(result)
                loaded = result
            }
            // A result is dropped when a newer request replaced this one, when request.isValid() is
            // false, or when the activity is finishing or destroyed.
            val detail = loaded as sn.v1_2?
            if (activity.loadRequest === request && request.isValid() && !activity.isFinishing && !activity.isDestroyed) {
                an.x2.a.t(trace, detail)

                if (detail != null) {
                    val list = detail.W
                    // When the detail lists at least one book, the first book's h, i and g are
                    // copied into detail.k, l and n before showing it.
                    if (!list.isNullOrEmpty()) {
                        val book = list[0] as sn.f_2
                        detail.k = book.h
                        detail.l = book.i
                        detail.n = book.g
                        activity.bindDetail(detail, session)
                    } else {
                        activity.bindDetail(detail, session)
                    }

                    if (activity.isPackage) {
                        tt.c_2.H(
                            "V1_Product_Package_Open",
                            "ProductId",
                            activity.productId.toString()
                        )
                    }
                } else {
                    activity.refreshLayout.visibility = View.GONE
                    activity.showNotExist("")
                }

                activity.refreshLayout.finishRefresh()

                if (activity.isInitialLoad) {
                    activity.isInitialLoad = false
                    activity.loadingDialog.dismiss()
                }
            }
        } catch (e: CancellationException) {
            // Cancellation clears the pending request and is rethrown, with no empty view or error
            // report.
            release()
            throw e
        } catch (e: Exception) {
            // Other exceptions show the empty view and are reported through lm.m.a but not
            // rethrown, so release still runs at the end.
            try {
                if (activity.loadRequest === request && request.isValid() && !activity.isFinishing && !activity.isDestroyed) {
                    val tracker = an.x2.a
                    val current = activity.currentBook
                    if (e !is CancellationException && trace != null) {
                        trace.a(zm.q_2.FAILURE, wn.b0_2.a(e), an.e_2(10, tracker, current))
                    }
                    activity.refreshLayout.visibility = View.GONE
                    activity.showNotExist("")
                    activity.refreshLayout.finishRefresh()
                    if (activity.isInitialLoad) {
                        activity.isInitialLoad = false
                        activity.loadingDialog.dismiss()
                    }
                    lm.m.a(e)
                }
            } catch (t: Throwable) {
                release()
                throw t
            }
        } catch (t: Throwable) {
            release()
            throw t
        }
        // Reached after success and after a handled exception; release is called exactly once per
        // load.
        release()

        return Unit
    }

    private fun addAndSync(result: Any?): Any? {
        val resourceId = extra as String
        val repository = subject as mm.s2_2
        val localStore = owner as mm.t1_2
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        val added: rn.n0_2?
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                (repository.c as gm.h_2).j()
                mm.s2_2.j("start", "add", resourceId, null)
                val api = repository.e as android.support.v4.media.session.r
                owner = localStore
                label = 1
                val response = api.j(resourceId, this)
                if (response === suspended) {
                    return suspended
                }
                added = response as rn.n0_2?
            }
            1 -> {
                Results.throwOnFailure(result)
                added = result as rn.n0_2?
            }
            // Resuming after sync: added was kept in captured, because locals do not survive the
            // suspension.
            2 -> {
                val synced = captured as rn.n0_2
                Results.throwOnFailure(result)
                mm.s2_2.j("sync_finished", "add", resourceId, synced)
                return synced
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // A null response returns null before any cache update or sync.
        if (added == null) {
            return null
        }
        mm.s2_2.j("api_response", "add", resourceId, added)
        val items = iy.d_2.y(added)
        val database = localStore.b
        if (database != null) {
            val queries = database.b
            if (queries != null) {
                lg.b_2.A(queries, mm.s1_2(items, localStore, 0))
            }
        }
        mm.s2_2.j("local_cache_updated", "add", resourceId, added)
        // The lock is held only while j0 is read and is released in finally even if j0 throws.
        val lock = ho.e_2.a
        lock.n()
        val shouldSync = try {
            localStore.a.j0()
        } finally {
            lock.u()
        }
        // When j0 is false, the added item is returned without syncing.
        if (!shouldSync) {
            return added
        }
        owner = null
        // added is saved before the sync call, so both the resumed and the direct path return it.
        captured = added
        label = 2
        if (repository.p(this) === suspended) {
            return suspended
        }
        mm.s2_2.j("sync_finished", "add", resourceId, added)
        return added
    }

    private fun syncWalletTransactions(result: Any?): Any? {
        val repository = extra as mm.s2_2
        val session = owner as ho.k_2
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        var count = 0
        val database: pm.r?
        val transactions: Any?
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                database = session.h0(repository.d as pm.e_2)
                (repository.c as gm.h_2).j()
                // Without a database, the result reports a count of 0 and no request is made.
                if (database == null) {
                    return en.z3_2(en.a4_2.WalletTransaction, count)
                }
                val queries = database.b
                // Only the latest lastUpdateTime stored locally is sent. IFNULL makes an empty
                // table give 0.
                val lastUpdateTime = (jc.b_2.d(
                    -1906216849, queries.d1, queries.d, "UserData.sq",
                    "getWalletTransactionMaxLastUpdateTime",
                    "SELECT IFNULL(MAX(lastUpdateTime), 0)\nFROM WalletTransaction", xm.a0_2(9)
                ).c() as Number).toLong()
                val api = repository.e as android.support.v4.media.session.r
                owner = session
                captured = database
                label = 1
                val client = api.b as gm.h_2
                client.j()
                transactions = d9.b_2.w(client, wn.z2_2(8, lastUpdateTime, api, null), wn.g3_2(client, null, 18), this)
                if (transactions === suspended) {
                    return suspended
                }
            }
            1 -> {
                database = captured as pm.r?
                Results.throwOnFailure(result)
                transactions = result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val list = transactions as List<*>?
        if (list != null) {
            // The count is the size of the returned list. A null list leaves it at 0 and writes
            // nothing.
            count = list.size
            session.b0(jw.n_2(15, list, database))
        }
        return en.z3_2(en.a4_2.WalletTransaction, count)
    }

}

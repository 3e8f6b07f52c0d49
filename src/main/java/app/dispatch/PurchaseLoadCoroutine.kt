/*
 * Runs three suspendable bodies behind one two-argument function: loading a book's detail into its
 * screen, checking out a payment attempt with a nonce and turning the backend's code into a
 * payment outcome, and syncing wallet transactions into the current user's database. invoke builds
 * a fresh instance through create, which copies the fields for the chosen kind, then calls
 * invokeSuspend with Unit. invokeSuspend dispatches on kind. Each body sets label to 1 before its
 * single suspending call, returns COROUTINE_SUSPENDED if that call parks, and on resumption takes
 * the call's value from result. The untyped fields hold each body's inputs and are cast back to
 * their real types on every entry.
 */
package app.dispatch

import android.view.View
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.BookDetailLoadRequest
import java.util.concurrent.CancellationException
import app.coroutines.jvm.SuspendLambda
import app.result.Results
import app.alipay.PaymentOutcome
import app.scope.ScopeComposite
import app.store.PayPalPaymentManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.withContext
import analytics.Analytics
import app.analytics.OnceReporter
import app.attempt.PaymentAttempt
import app.diagnostics2.ResultKind
import app.network2.ErrorWrapper
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.vault.UserScope
import app.entity.SyncConfig
import app.image.SdkConfig
import app.sync3.ShelfSyncClient
import com.pelnetec.talnenia.entity.SyncType
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import com.pelnetec.talnenia.entity.store.ProductDetailEntity

/**
 * Several coroutine bodies in one class; [kind] picks the body, the other fields keep
 * its captured values between suspensions.
 */
@Suppress("UNCHECKED_CAST")
class PurchaseLoadCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point: 0 on first entry, 1 once the single suspending call has been started; any
     * other value makes the body throw IllegalStateException.
     */
    @JvmField var label: Int = 0

    /**
     * Fixed per instance and copied by create, so a resumed instance always re-enters the same
     * body.
     */
    @JvmField val kind: Int

    /**
     * Kind 16 keeps a possibly null OnceReporter here, kind 18 the PaymentAttempt.
     */
    @JvmField var subject: Any? = null

    /**
     * Kind 18 keeps the nonce String here, kind 26 the ShelfSyncClient.
     */
    @JvmField val extra: Any?

    @JvmField var captured: Any? = null

    /**
     * Kind 16 keeps the BookDetailActivity here, kind 18 the PayPalPaymentManager; for kind 26,
     * create stores the CoroutineScope receiver here.
     */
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

    /**
     * Fills everything except owner, which stays null.
     */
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
     * Fills owner instead of captured, which stays null.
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
     * Builds a fresh instance carrying the current fields and the same kind. For kind 26 the
     * receiver passed in as value is stored in owner.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        return when (kind) {
            16 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 16)
            18 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 18)
            26 -> PurchaseLoadCoroutine(extra, completion, 26).also { it.owner = value }
            // The other kinds' bodies are in PurchaseLoadCoroutinePending.
            else -> throw IllegalStateException("PurchaseLoadCoroutine kind $kind")
        }
    }

    /**
     * Each call starts a new instance from create, so one instance's label and fields are never
     * shared between two runs. Every kind takes a CoroutineScope receiver.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A first argument that is not a CoroutineScope fails here with ClassCastException before
        // any body runs.
        val coroutine = create(p1 as kotlinx.coroutines.CoroutineScope, p2 as Continuation<*>)
        // Unit is passed as the first result, which throwOnFailure at label 0 lets through.
        return (coroutine as PurchaseLoadCoroutine).invokeSuspend(Unit)
    }

    public override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            16 -> return loadBookDetail(result)

            18 -> {
                val handler = owner as PayPalPaymentManager
                val span = captured as ScopeComposite
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val loaded: Any?
                when (label) {
                    0 -> {
                        // At label 0 the result comes from invoke; a failure value passed in is
                        // rethrown before any work starts.
                        Results.throwOnFailure(result)
                        try {
                            val session = span.third as UserScope
                            val attempt = subject as PaymentAttempt
                            val nonce = extra as String
                            // label is set before the call is started, so a later resume goes to
                            // branch 1 rather than starting the checkout again.
                            label = 1
                            // The backend checks the nonce against the attempt's order and answers a
                            // PaymentOutcome value.
                            loaded = (suspend {
                                withContext(session) { SdkInitializer.core().api.checkoutBraintree(attempt.id, nonce) }
                            }).startCoroutineUninterceptedOrReturn(this)
                            if (loaded === suspended) {
                                return suspended
                            }
                        } catch (t: Throwable) {
                            // The manager is given the chance to dismiss before any error
                            // propagates, so a failed call still ends the pending payment UI.
                            PayPalPaymentManager.dismissIfCurrent(handler, span)
                            throw t
                        }
                    }
                    1 -> {
                        try {
                            // On resume, result carries either the call's value or its failure; a
                            // failure is rethrown through the same dismiss path.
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
                    // A value that is not a Number throws ClassCastException, which the catch
                    // below also handles by dismissing and rethrowing.
                    val code = (loaded as Number).toInt()
                    var status = PaymentOutcome.SUCCESS
                    // Mapping: a code equal to SUCCESS or SUCCESS_ALT posts SUCCESS; otherwise
                    // CANCEL's value posts CANCEL, FAILURE's value posts FAILURE, and any other
                    // code posts EXCEPTION.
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
                // The normal exit dismisses too, so the dismiss runs both after a posted outcome
                // and after every error caught above.
                PayPalPaymentManager.dismissIfCurrent(handler, span)
                return Unit
            }

            26 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val client = extra as ShelfSyncClient
                        label = 1
                        // The returned value is either COROUTINE_SUSPENDED or the finished
                        // SyncConfig, and both go straight back to the caller.
                        val synced = (suspend { syncWalletTransactions(client) }).startCoroutineUninterceptedOrReturn(this)
                        return synced
                    }
                    1 -> {
                        // After resuming, the SyncConfig delivered in result becomes the body's
                        // own result.
                        Results.throwOnFailure(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // The other kinds' bodies are in PurchaseLoadCoroutinePending.
            else -> throw IllegalStateException("PurchaseLoadCoroutine kind $kind")
        }
    }

    private fun loadBookDetail(result: Any?): Any? {
        // A null reporter only skips the SUCCESS, EMPTY and FAILURE reports; the load itself still
        // runs.
        val trace = subject as OnceReporter?
        val request = captured as BookDetailLoadRequest
        // The request's owner serves as the coroutine context that withContext switches to for the
        // network call.
        val session = request.owner!!
        val activity = owner as BookDetailActivity
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

        // Clears the pending request once this load has ended, whatever its outcome
        fun release() {
            // Checking identity means a load that was superseded by a newer request leaves the
            // activity's newer state untouched.
            if (activity.loadRequest === request) {
                activity.loadRequest = null
                activity.loadJob = null
                // lastRefreshTime is recorded only when request.isValid() holds at the end.
                // Otherwise it is reset to 0.
                activity.lastRefreshTime = if (request.isValid()) System.currentTimeMillis() else 0L
                // finishRefresh may already have run in the body; it is called again here so that
                // every exit through release stops the refresh.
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
                // label is set before the call starts, so a resume goes to the else branch below
                // instead of fetching again.
                label = 1
                loaded = (suspend {
                    withContext(session) { SdkInitializer.core().api.getBookDetailInfo(activity.productId) }
                }).startCoroutineUninterceptedOrReturn(this)
                if (loaded === suspended) {
                    return suspended
                }
            } else {
                Results.throwOnFailure(result)
                loaded = result
            }
            // A result is dropped when a newer request replaced this one, when request.isValid() is
            // false, or when the activity is finishing or destroyed.
            val detail = loaded as ProductDetailEntity?
            if (activity.loadRequest === request && request.isValid() && !activity.isFinishing && !activity.isDestroyed) {
                // EMPTY is reported when the backend answered with no detail, SUCCESS when it sent
                // one.
                trace?.report(if (detail != null) ResultKind.SUCCESS else ResultKind.EMPTY)

                if (detail != null) {
                    val list = detail.activitiesList
                    // When the detail lists at least one activity, the first activity's amount,
                    // amountCNY and discount become the detail's price before showing it.
                    if (!list.isNullOrEmpty()) {
                        val book = list[0]
                        detail.price = book.amount
                        detail.priceCNY = book.amountCNY
                        detail.discount = book.discount
                        activity.bindDetail(detail, session)
                    } else {
                        activity.bindDetail(detail, session)
                    }

                    if (activity.isPackage) {
                        Analytics.logEvent(
                            "V1_Product_Package_Open",
                            "ProductId",
                            activity.productId.toString()
                        )
                    }
                } else {
                    // A missing detail hides the refresh layout and shows the not-exist view with
                    // an empty message.
                    activity.refreshLayout.visibility = View.GONE
                    activity.showNotExist("")
                }

                activity.refreshLayout.finishRefresh()

                // isInitialLoad makes only the first completed load dismiss the loading dialog in
                // this spot; later refreshes only finish the refresh.
                if (activity.isInitialLoad) {
                    activity.isInitialLoad = false
                    activity.loadingDialog.dismiss()
                }
            }
        } catch (e: CancellationException) {
            // Cancellation runs release so the activity drops this request, then propagates so the
            // cancellation is not swallowed.
            release()
            throw e
        } catch (e: Exception) {
            // Other exceptions show the empty view and are reported through ErrorReporter2 but not
            // rethrown, so release still runs at the end.
            try {
                // The same guard as on success stops a stale, invalid or finishing screen from
                // being touched by this failure.
                if (activity.loadRequest === request && request.isValid() && !activity.isFinishing && !activity.isDestroyed) {
                    if (e !is CancellationException && trace != null) {
                        trace.report(ResultKind.FAILURE, ErrorWrapper.buildErrorTag(e))
                    }
                    activity.refreshLayout.visibility = View.GONE
                    activity.showNotExist("")
                    activity.refreshLayout.finishRefresh()
                    if (activity.isInitialLoad) {
                        activity.isInitialLoad = false
                        activity.loadingDialog.dismiss()
                    }
                    ErrorReporter2.report(e)
                }
            } catch (t: Throwable) {
                // If the failure handling itself throws, release still runs before that error
                // propagates.
                release()
                throw t
            }
        } catch (t: Throwable) {
            // Throwables that are not Exceptions are not handled; they only trigger release and
            // are rethrown.
            release()
            throw t
        }
        // Reached after a successful load and after an exception that was handled, so release runs
        // once on each of those paths.
        release()

        return Unit
    }

    /**
     * Fetches the wallet transactions changed after the newest lastUpdateTime stored for the
     * current user and stores them. The result counts the transactions returned; without a list it
     * is 0 and nothing is written. A user switch during the fetch stores none.
     */
    private suspend fun syncWalletTransactions(client: ShelfSyncClient): SyncConfig {
        val dbCache = client.userDbFactory
        val scope = dbCache.currentScope()
        val driver = scope.database.queries.driver
        // MAX over an empty table is NULL, so IFNULL turns it into 0; the first sync therefore
        // asks for every transaction since 0.
        val lastUpdateTime = driver.executeQuery(
            null, "SELECT IFNULL(MAX(lastUpdateTime), 0)\nFROM WalletTransaction", 0,
        ).use { if (it.next()) it.getLong(0) ?: 0L else 0L }
        val userApi = client.versionCounter
        // A null list ends the sync early with count 0.
        val list = TalneNiaApi(userApi.b as SdkConfig, userApi.c as HttpClient).getWalletTransactions(lastUpdateTime)
            ?: return SyncConfig(SyncType.WalletTransaction, 0)
        if (dbCache.isCurrentUser(scope)) {
            for (entity in list) {
                // REPLACE INTO overwrites any existing row that conflicts on a primary or unique
                // key, so fetching the same transaction twice updates its row rather than failing.
                driver.execute(
                    null,
                    "REPLACE INTO WalletTransaction(transactionId, transactionType, amount, lastUpdateTime)\nVALUES(?, ?, ?, ?)",
                ) {
                    bindLong(1, entity.transactionId)
                    // The enum's ordinal is stored, so the stored numbers depend on the
                    // declaration order of the transaction type constants.
                    bindLong(2, entity.transactionType.ordinal.toLong())
                    bindDouble(3, entity.amount.toDouble())
                    bindLong(4, entity.lastUpdateTime)
                }
            }
        }
        // The count is list.size even when the user switched: for example, 3 fetched transactions
        // give a count of 3 although none were written.
        return SyncConfig(SyncType.WalletTransaction, list.size)
    }

}

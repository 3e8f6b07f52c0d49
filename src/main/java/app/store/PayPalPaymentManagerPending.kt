package app.store

import android.content.Context
import app.datastore.DataStoreFactory
import app.datastore.DataStoreImpl
import app.datastore.DefaultCoordinatorProducer
import app.handlers.DataStoreErrorHandler
import app.lambdas.DataStoreFileProvider
import app.lambdas.ProducerAdapter
import app.migration.MigrationInitializer
import app.prefs.DataStoreHolder
import app.prefs.DataStoreSerializer
import app.property.ValueReader
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import android.net.Uri
import app.checkout.PayPalTokenizer
import app.compat.AndroidUtils
import app.core2.TaggedDispatcher
import app.payment.PaymentAttempt
import app.paypal.PayPalIntent
import app.paypal.PayPalRequest
import app.paypal.PayPalTokenizeCallback
import app.paypal.PayPalUrls
import app.paypal.PayPalUserAction
import app.scope.ScopeComposite
import app.scope.TokenizeSession
import app.tokenize.TokenizeListener
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP

/** Members of PayPalPaymentManager that nothing in the app calls (no constructor call with these arguments, no
 * caller of getValue); moved out unchanged: they are a copy of androidx.datastore's preferencesDataStore delegate
 * internals and need classes that exist nowhere (DataStoreImpl, DataStoreFactory, DataStoreHolder ...). */
// Old class header: class PayPalPaymentManager : DownloadProgressListener, ValueReader<Context, DataStoreHolder> {
private class PayPalPaymentManagerPending : kotlin.properties.ReadOnlyProperty<Context, DataStoreHolder> {
    var connectivityManager: Any? = null
    val host: Any
    val state: Any
    val dialog: Any
    @Volatile
    var cachedResult: Any? = null

    /**
     * In this role, the instance is a lazy property delegate, and dialog is a plain lock object
     * for getValue.
     */
    constructor(name: String, produceMigrations: Function1<Context, *>, scope: CoroutineScope) {
        host = name
        state = produceMigrations
        connectivityManager = scope
        dialog = Any()
    }

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStoreHolder {
        // Double-checked locking: the fast path takes no lock, and the locked re-check means the
        // store is built at most once per instance.
        return cachedResult as DataStoreHolder? ?: synchronized(dialog) {
            if (cachedResult as DataStoreHolder? == null) {
                val applicationContext = thisRef.applicationContext
                // The migration producer gets the application context, so the store is not tied to
                // one activity's lifetime.
                val migrations = (state as Function1<Context, *>).invoke(applicationContext) as List<*>
                val scope = connectivityManager as CoroutineScope
                val fileProvider = DataStoreFileProvider(9, applicationContext, this)
                val storage = DataStoreFactory(DataStoreSerializer, DefaultCoordinatorProducer, ProducerAdapter(24, fileProvider))
                val errorHandler = DataStoreErrorHandler(15)
                val initializers = listOf(MigrationInitializer(migrations, null, 5))
                val store = DataStoreImpl(storage, initializers, errorHandler, scope)
                cachedResult = DataStoreHolder(DataStoreHolder(store))
            }
            cachedResult as DataStoreHolder
        }
    }
}

/** PayPalPaymentManager's companion member startTokenize, which nothing in the app calls; moved out unchanged:
 * it is a copy of the PayPal (Braintree) SDK's tokenize start and needs classes that exist nowhere
 * (PayPalTokenizer, TokenizeSession, TokenizeListener, PayPalRequest, PayPalUrls, PayPalTokenizeCallback ...). */
private class PayPalPaymentManagerTokenizePending {
    companion object {
        @JvmStatic
        fun startTokenize(manager: PayPalPaymentManager, result: ScopeComposite, s: String) {
            val attempt = result.first as PaymentAttempt
            // APP.INSTANCE must already be set, or this throws NullPointerException.
            val context = APP.INSTANCE!!
            // The attempt URL combines the package name with the attempt id, so each attempt gets
            // its own URL.
            val attemptUrl = PayPalUrls.buildAttemptUrl(
                    context.packageName, "://paypalpay/attempt/",
                    attempt.attemptId as String
                )
            val activity = manager.host as BaseActivity
            val session = TokenizeSession(
                activity, s,
                Uri.parse(attemptUrl)
            )
            val listener = TokenizeListener(session)
            val tokenizer = PayPalTokenizer()
            tokenizer.session = session
            tokenizer.listener = listener
            val dispatcher = TaggedDispatcher(11)
            val trackingId = attempt.trackingId as String
            // Currency is fixed at USD, with a SALE intent and the commit user action.
            val request = PayPalRequest(
                trackingId, false, PayPalIntent.SALE, PayPalUserAction.USER_ACTION_COMMIT, "USD",
                false, false, null, null, false, false, null, null, null, null, null, null, null, emptyList()
            )
            request.shippingAddressRequired = false
            request.shippingAddressEditable = false
            request.displayName = AndroidUtils.getAppString(R.string.pay_order)
            val browserSwitchHandler =
                BrowserSwitchHandler(manager, attempt, dispatcher, attemptUrl, result, tokenizer)
            tokenizer.active = false
            val client = tokenizer.session as TokenizeSession
            // The start event is logged before execute, so it is recorded even if execution fails.
            client.trackEvent(
                "paypal:tokenize:started",
                tokenizer.analyticsParams()
            )
            client.execute(PayPalTokenizeCallback(tokenizer, browserSwitchHandler, activity, request))
        }
    }
}

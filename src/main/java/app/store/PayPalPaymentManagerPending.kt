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

/** Members of PayPalPaymentManager that nothing in the app calls (no constructor call with these arguments, no
 * caller of getValue); moved out unchanged: they are a copy of androidx.datastore's preferencesDataStore delegate
 * internals and need classes that exist nowhere (DataStoreImpl, DataStoreFactory, DataStoreHolder ...). */
// Old class header: class PayPalPaymentManager : DownloadProgressListener, ValueReader<Context, DataStoreHolder> {
private class PayPalPaymentManagerPending {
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

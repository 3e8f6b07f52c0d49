/*
 * Holds a Preferences DataStore named storeName, run on an IO scope with a SupervisorJob and
 * filled on first use from the SharedPreferences file of the same name; launchBlock runs block,
 * wrapped with this holder in a ReaderSuspendTask, inside runBlocking.
 */
package app.datastore

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import com.pelnetec.talnenia.ui.reader.readium.ReaderSuspendTask
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

class DataStoreHolder(context: Context, val storeName: String) {
    val threadLocalCache = ThreadLocal<Any?>()
    private val Context.dataStore by preferencesDataStore(
        storeName,
        produceMigrations = { context -> listOf(SharedPreferencesMigration(context, storeName)) },
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    )
    val store = context.dataStore

    fun launchBlock(block: Function1<*, *>) {
        // runBlocking holds the calling thread until the task finishes.
        runBlocking(EmptyCoroutineContext, ReaderSuspendTask(26, this, block))
    }
}

package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.pelnetec.talnenia.base.APP

/**
 * One named SharedPreferences file of the app with a shared editor. Writes go through [editor]
 * and are stored by [save]; reads see the file's current values.
 */
class PreferenceEditor(val name: String) {

    val preferences: SharedPreferences =
        APP.context!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The same file under the names other callers use. */
    val sharedPreferences: SharedPreferences get() = preferences
    val prefs: SharedPreferences get() = preferences

    val editor: SharedPreferences.Editor = preferences.edit()

    /** Set by callers that have begun edits through [editor]; [save] clears it. */
    @JvmField
    var dirty: Boolean = false

    /** Cleared by ValueDispatcher.appConfig on every access; nothing else reads it. */
    @JvmField
    var cached: Boolean = false

    /** Stores the edits made through [editor] so far (asynchronously; reads see them at once). */
    fun save() {
        editor.apply()
        dirty = false
    }

    fun putString(key: String, value: String?) {
        editor.putString(key, value)
        save()
    }

    /** [putString] and [save] under the names other callers use. */
    fun write(key: String, value: String?) = putString(key, value)
    fun set(key: String, value: String?) = putString(key, value)
    fun put(key: String, value: String?) = putString(key, value)
    fun sync() = save()

    fun remove(key: String) {
        editor.remove(key)
        save()
    }

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun get(key: String, defValue: String?): String? = getString(key, defValue)

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    companion object {
        /** The app-wide settings file ("appConfig"): login id, flags, counters. */
        const val APP_CONFIG = "appConfig"

        /** One editor per file name, created on first use. */
        @JvmField
        val instances = HashMap<String, PreferenceEditor>()

        /** The same map under the names other callers use. */
        @JvmField
        val cache = instances
        @JvmField
        val preferenceMap = instances
        @JvmField
        val entries = instances

        @JvmStatic
        fun named(name: String): PreferenceEditor = synchronized(PreferenceEditor::class.java) {
            instances.getOrPut(name) { PreferenceEditor(name) }
        }

        @JvmStatic
        fun getInstance(): PreferenceEditor = named(APP_CONFIG)
    }
}

/** The app's default settings file, the one [PreferenceEditor.getInstance] gives. */
fun defaultPreferences(): PreferenceEditor = PreferenceEditor.getInstance()

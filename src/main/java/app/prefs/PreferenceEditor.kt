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

    val editor: SharedPreferences.Editor = preferences.edit()

    /** Stores the edits made through [editor] so far (asynchronously; reads see them at once). */
    fun save() {
        editor.apply()
    }

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    companion object {
        /** The app-wide settings file ("appConfig"): login id, flags, counters. */
        const val APP_CONFIG = "appConfig"

        /** One editor per file name, created on first use. */
        @JvmField
        val instances = HashMap<String, PreferenceEditor>()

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

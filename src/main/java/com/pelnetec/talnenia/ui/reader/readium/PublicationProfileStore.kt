/*
 * Wraps a private SharedPreferences file with getters that tell a missing key apart and setters
 * that commit through apply(), which writes asynchronously. saveSignature stores one profile per
 * book under a key built from the hex of the book id's UTF-8 bytes, as the content signature, a
 * newline, then a pipe-separated encoding of the profile.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.content.SharedPreferences
import app.reader5.PublicationProfile

class PublicationProfileStore(@JvmField val prefs: SharedPreferences) {
    constructor(context: Context) : this(
        context.getSharedPreferences("reader_publication_profiles", Context.MODE_PRIVATE)
    )

    /**
     * contains() is checked first so a missing key yields null rather than false.
     */
    fun getBooleanOrNull(key: String): Boolean? =
        if (prefs.contains(key)) {
            prefs.getBoolean(key, false)
        } else {
            null
        }

    fun getString(key: String, default: String): String =
        prefs.getString(key, default) ?: default

    fun getStringOrNull(key: String): String? =
        if (prefs.contains(key)) {
            prefs.getString(key, "")
        } else {
            null
        }

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Takes value before key, the reverse of setBoolean and setString.
     */
    fun setInt(value: Int, key: String) {
        prefs.edit().putInt(key, value).apply()
    }

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun saveSignature(bookId: String, contentSignature: String, profile: PublicationProfile) {
        prefs.edit()
            .putString(profileKey(bookId), "${contentSignature}\n${profile.encode()}")
            .apply()
    }

    companion object {
        @JvmStatic
        fun profileKey(publicationKey: String): String =
            "profile_" + publicationKey.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }
    }
}

private fun PublicationProfile.encode(): String = buildString {
    // A fixed "10|" prefix is followed by six pipe-separated fields; canvases and page profiles
    // are joined by ";" with "," between their parts, and hrefs and keys are hex-encoded so none
    // of those separators can appear inside them.
    append("10|")
    append(layout.name)
    append('|')
    append(renderingLayout.name)
    append('|')
    append(textCapability.name)
    append('|')
    append(source.name)
    append('|')
    append(usesEpub2FixedLayoutContract)
    append('|')
    append(
        pageCanvases.values.joinToString(";") { canvas ->
            listOf(canvas.href.hexUtf8(), canvas.width.toString(), canvas.height.toString(), canvas.source.name)
                .joinToString(",")
        }
    )
    append('|')
    append(
        pageProfiles.entries.joinToString(";") { (key, value) ->
            listOf(key.hexUtf8(), value.layout.name, value.textCapability.name, value.fixedLayoutContainerCount.toString())
                .joinToString(",")
        }
    )
}

private fun String.hexUtf8(): String =
    toByteArray(Charsets.UTF_8).joinToString("") { String.format("%02x", it.toInt() and 0xff) }

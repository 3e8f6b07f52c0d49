package com.ralterix.lib.image

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File

/**
 * Picks pictures from the device's gallery through the system picker and hands them to the
 * [AlbumListener] given to [start] as local files (copied into the cache folder, so callers can
 * read or crop them by path). Nothing is reported when the pick is cancelled.
 */
class AlbumSelectorActivity : Activity() {

    private lateinit var mapKey: String
    private lateinit var option: AlbumOption

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapKey = intent.getStringExtra("Key")!!
        option = intent.getSerializableExtra("albumOption") as AlbumOption
        if (savedInstanceState != null) return
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option.multiSelect)
        startActivityForResult(Intent.createChooser(pick, option.title), REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val listener = listenerMap[mapKey]
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && listener != null) {
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            } else {
                data.data?.let { uris.add(it) }
            }
            val limit = if (option.multiSelect) option.maxSelectCount.coerceAtLeast(1) else 1
            val picked = uris.take(limit).mapIndexedNotNull { index, uri -> copyToCache(uri, index) }
                .map { AlbumFileEntity(it.absolutePath) }.toMutableList()
            if (picked.isNotEmpty()) {
                if (option.multiSelect) listener.onMultipleSelected(picked) else listener.onSingleSelected(picked[0])
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) listenerMap.remove(mapKey)
    }

    /** Copies the picked content into the cache folder; null when it cannot be read. */
    private fun copyToCache(uri: Uri, index: Int): File? {
        return try {
            val file = File(cacheDir, "album_${System.currentTimeMillis()}_$index.jpg")
            val input = contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        private const val REQUEST_PICK = 201

        // Listeners waiting for a pick, keyed by the id passed in the launch intent
        val listenerMap = HashMap<String, AlbumListener>()

        fun start(activity: Activity, option: AlbumOption, listener: AlbumListener) {
            val key = System.currentTimeMillis().toString()
            listenerMap[key] = listener
            val intent = Intent(activity, AlbumSelectorActivity::class.java)
            intent.putExtra("Key", key)
            intent.putExtra("albumOption", option)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }
    }
}

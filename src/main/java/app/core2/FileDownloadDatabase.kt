package app.core2

import actionbar.ActionBarHost
import analytics.AnalyticsEventListener
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import breadcrumbs.BreadcrumbSource
import com.google.android.gms.internal.measurement.g5_2
import com.pelnetec.talnenia.tools.download.Stoppable
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import contextprefs.ContextPrefs
import crashlogs.BreadcrumbHandler
import crashlogs.LogWriteTask
import downloader.DownloadDbOpenHelper
import downloader.DownloadStore
import flags.Flags
import hooks.Hook
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLConnection
import logging.DownloadLog
import menu.MenuCallback
import menu.MenuModel
import models.ConnectionModel
import models.DownloadModel
import org.json.JSONException
import org.json.JSONObject
import registry.Registry
import com.google.android.gms.tasks.OnSuccessListener as SuccessListener
import tasks.TaskHolder

/**
 * Each method casts the single wrapped value to the one type it needs, so a method only works on
 * an instance built or registered with that type. Any other call throws ClassCastException.
 */
class FileDownloadDatabase : MenuCallback, DownloadStore, Stoppable, Hook,
    SuccessListener<Void?>, AnalyticsEventListener, BreadcrumbSource {

    var wrapped: Any? = null

    constructor(target: Any?) {
        wrapped = target
    }

    constructor(context: Context) {
        wrapped = ContextPrefs(context, 1)
    }

    constructor(function: Function0<*>) {
        wrapped = function as kotlin.jvm.internal.o_2<*>
    }

    constructor()

    /**
     * Kind 12 opens "filedownloader.db" at schema version 4 and keeps the writable handle, which
     * every table method below casts to. Kinds other than 7, 12 and 13 all get Flags(15).
     */
    constructor(kind: Int) {
        wrapped = when (kind) {
            7 -> ArrayList<Any?>()
            12 -> DownloadDbOpenHelper(g5_2.b, "filedownloader.db", null, 4).writableDatabase
            13 -> Registry.getInstance()
            else -> Flags(15)
        }
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        (wrapped as ActionBarHost).closeMenu(menu)
    }

    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val callback = (wrapped as ActionBarHost).window.callback
        if (callback != null) {
            callback.onMenuOpened(108, menu)
        }
        return true
    }

    override fun onTaskStarted(id: Int) {
    }

    override fun onTaskQueued(id: Int) {
    }

    override fun updateConnectionCount(id: Int, count: Int) {
        val values = ContentValues()

        values.put("connectionCount", count)


        (wrapped as SQLiteDatabase).update("filedownloader", values, "_id = ? ", arrayOf(id.toString()))
    }

    override fun updateRetry(
        id: Int,
        throwable: Exception
    ) {
        val values = ContentValues()
        values.put("errMsg", throwable.toString())
        values.put("status", 5.toByte())
        updateRecord(id, values)
    }

    fun runOnUiThreadTask() {
        val activity = wrapped as InternetSpeedUpActivity
        activity.runOnUiThread { activity.serverAdapter.notifyDataSetChanged() }
    }

    override fun updatePaused(
        soFar: Long,
        id: Int
    ) {
        val values = ContentValues()

        // Each update method writes its own status byte, so the last call decides the stored
        // status.
        values.put("status", (-2).toByte())

        values.put("sofar", soFar)


        updateRecord(id, values)
    }

    override fun updateConnected(total: Long, id: Int, etag: String?, filename: String?) {
        val values = ContentValues()

        values.put("status", 2.toByte())
        values.put("total", total)
        // A null etag or filename is written as NULL, replacing any earlier value.
        values.put("etag", etag)

        values.put("filename", filename)
        updateRecord(id, values)
    }

    /**
     * Progress and connection data only; the stored status is left as it was.
     */
    override fun updateDownloadInfo(
        id: Int,
        etag: String?,
        soFar: Long,
        total: Long,
        connectionCount: Int
    ) {
        val values = ContentValues()

        values.put("sofar", soFar)
        values.put("total", total)

        values.put("etag", etag)
        values.put("connectionCount", connectionCount)
        updateRecord(id, values)
    }

    override fun updateProgress(
        soFar: Long,
        id: Int
    ) {
        val values = ContentValues()

        values.put("status", 3.toByte())

        values.put("sofar", soFar)
        updateRecord(id, values)
    }

    fun reloadNoteDetail() {
        val activity = wrapped as BookNoteDetailActivity
        // The count is taken before clearing, so the reload asks for as many notes as were shown:
        // 40 shown reloads notes 0 to 40.
        val count = activity.getAdapter().count
        activity.getAdapter().clear()
        activity.loadNotes(0, count)
    }

    /**
     * Updates by _id only. A missing row changes nothing, and no row is inserted.
     */
    fun updateRecord(id: Int, values: ContentValues) {
        (wrapped as SQLiteDatabase).update("filedownloader", values, "_id = ? ", arrayOf(id.toString()))
    }

    override fun updateError(
        id: Int,
        soFar: Long,
        e: Throwable
    ) {
        val values = ContentValues()
        values.put("errMsg", e.toString())
        values.put("status", (-1).toByte())


        values.put("sofar", soFar)
        updateRecord(id, values)
    }

    override fun registerHandler(handler: BreadcrumbHandler) {
        // With the no-argument constructor the wrapped value is null until this runs, and onEvent
        // ignores events until then.
        wrapped = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun onEvent(var1: String, var2: Bundle) {
        val handler = wrapped as BreadcrumbHandler?
        if (handler != null) {
            try {
                // The breadcrumb is "$A$:" followed by the JSON from bundleToJson. Elapsed time is
                // counted from the core's start time, and the write runs on the disk worker, not
                // the caller's thread.
                val message = "\$A\$:" + bundleToJson(var1, var2)
                val core = handler.core
                val elapsed = System.currentTimeMillis() - core.startTime
                core.workers.diskWrite.submit(LogWriteTask(core, elapsed, message, 0))
            } catch (var6: JSONException) {
                io.sentry.android.core.n_2.m("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * Empties both tables but keeps the schema.
     */
    override fun clear() {
        val var1: SQLiteDatabase = wrapped as SQLiteDatabase
        var1.delete("filedownloader", null, null)
        var1.delete("filedownloaderConnection", null, null)
    }

    /**
     * A connection is keyed by task id and connectionIndex together.
     */
    override fun updateConnectionOffset(id: Int, index: Int, offset: Long) {
        val values = ContentValues()
        values.put("currentOffset", offset)
        (wrapped as SQLiteDatabase).update(
            "filedownloaderConnection",
            values,
            "id = ? AND connectionIndex = ?",
            arrayOf(id.toString(), index.toString())
        )
    }

    override fun removeConnections(id: Int) {
        val delete = "DELETE FROM filedownloaderConnection WHERE id = $id"
        (wrapped as SQLiteDatabase).execSQL(delete)
    }

    /**
     * An IOException from getting or closing the stream is ignored.
     */
    fun closeStream() {
        try {
            (wrapped as URLConnection).getInputStream().close()
        } catch (var2: IOException) {
        }
    }

    @Throws(IOException::class)
    fun getResponseCode2(): Int {
        val connection = wrapped as URLConnection
        // A connection that is not HTTP gives 0.
        if (connection is HttpURLConnection) {
            return connection.getResponseCode()
        }
        return 0
    }


    /**
     * Gives an empty list when the task has no connections. The cursor is closed even if reading a
     * row throws.
     */
    override fun findConnections(id: Int): ArrayList<ConnectionModel> {
        val connectionList = ArrayList<ConnectionModel>()
        var cursor: Cursor? = null
        try {
            val sql = "SELECT * FROM filedownloaderConnection WHERE id = ?"
            cursor = (wrapped as SQLiteDatabase).rawQuery(
                sql,
                arrayOf(id.toString())
            )
            while (cursor.moveToNext()) {
                val model = ConnectionModel()
                // The id comes from the argument, not from a column.
                model.id = id
                model.index =
                    cursor.getInt(cursor.getColumnIndex("connectionIndex"))
                model.startOffset = cursor.getLong(cursor.getColumnIndex("startOffset"))
                model.currentOffset =
                    cursor.getLong(cursor.getColumnIndex("currentOffset"))
                model.endOffset = cursor.getLong(cursor.getColumnIndex("endOffset"))
                connectionList.add(model)
            }
        } finally {
            cursor?.close()

        }
        return connectionList
    }


    override fun stop() {
        val mainActivity = wrapped as HomeMainActivity
        mainActivity.getDownloadManager().stopAll(null)
    }

    override fun find(id: Int): DownloadModel? {
        var cursor: Cursor? = null
        try {
            val db = wrapped as SQLiteDatabase
            val sql = "SELECT * FROM filedownloader WHERE _id = ?"
            cursor = db.rawQuery(sql, arrayOf(id.toString()))
            // Only the first matching row is read. Null when there is none.
            return if (!cursor.moveToNext()) {
                null
            } else fromCursor(cursor)
        } finally {
            cursor?.close()
        }
    }

    /**
     * True only when at least one row was deleted.
     */
    override fun remove(id: Int): Boolean {
        return (wrapped as SQLiteDatabase).delete(
            "filedownloader",
            "_id = ?",
            arrayOf(id.toString())
        ) != 0
    }

    override fun onCompleted(id: Int) {
        // Only the task row is removed; its rows in filedownloaderConnection stay.
        remove(id)
    }

    /**
     * The row is updated if one with this id exists, otherwise inserted. A null model is only
     * logged.
     */
    override fun update(model: DownloadModel?) {
        val db = wrapped as SQLiteDatabase
        if (model == null) {
            DownloadLog.warn(
                this,
                "update but model == null!"
            )
            return
        }
        val old = find(model.id)
        if (old != null) {
            db.update("filedownloader", model.toContentValues(), "_id = ? ", arrayOf(model.id.toString()))
        } else {
            db.insert("filedownloader", null, model.toContentValues())
        }
    }

    override fun insertConnection(var1: ConnectionModel) {
        (wrapped as SQLiteDatabase).insert(
            "filedownloaderConnection",
            null,
            var1.toContentValues()
        )
    }

    override fun onSuccess(result: Void?) {
        ((wrapped as PendingTask).holder as TaskHolder).completion.complete()
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun bundleToJson(name: String, params: Bundle): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in params.keySet()) {
                // JSONObject.put wraps values it does not support as-is, such as nested bundles,
                // into JSON-compatible values.
                parameters.put(key, params.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

        @JvmStatic
        fun fromCursor(cursor: Cursor): DownloadModel {
            val model = DownloadModel()
            model.id = cursor.getInt(cursor.getColumnIndex("_id"))
            model.url = cursor.getString(cursor.getColumnIndex("url"))
            val path = cursor.getString(cursor.getColumnIndex("path"))
            // True only when the stored value is exactly 1.
            val pathAsDirectory = cursor.getShort(cursor.getColumnIndex("pathAsDirectory")).toInt() == 1
            model.path = path
            model.pathAsDirectory = pathAsDirectory
            model.setStatus(cursor.getShort(cursor.getColumnIndex("status")).toByte())
            model.setSoFar(cursor.getLong(cursor.getColumnIndex("sofar")))
            model.setTotal(cursor.getLong(cursor.getColumnIndex("total")))
            model.errMsg = cursor.getString(cursor.getColumnIndex("errMsg"))
            model.etag = cursor.getString(cursor.getColumnIndex("etag"))
            model.filename = cursor.getString(cursor.getColumnIndex("filename"))
            model.connectionCount = cursor.getInt(cursor.getColumnIndex("connectionCount"))
            return model
        }
    }

}

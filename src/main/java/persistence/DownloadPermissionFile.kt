/*
 * Converts a PersistedDownloadSnapshot to and from one JSON object holding a version number and
 * three arrays: pending, decisions and stopped. toJson and fromJson mirror each other field for
 * field, so a field added to one must be added to the other. File keys are written as
 * account/fileId objects by keyJson and read by keyOf, for both pending and stopped entries. Enums
 * are stored by name and read back with valueOf, so renaming a constant makes stored records
 * throw. The instance only wraps the given file in an AtomicFile.
 */
package persistence

import android.util.AtomicFile
import com.pelnetec.talnenia.tools.download.DecisionRecord
import com.pelnetec.talnenia.tools.download.DownloadMode
import com.pelnetec.talnenia.tools.download.FileKey
import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.tools.download.PersistedDownloadSnapshot
import com.pelnetec.talnenia.tools.download.Request
import com.pelnetec.talnenia.tools.download.TaskState
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The file that keeps the download permission store (pending requests, metered-network decisions
 * and stopped files) across restarts, written atomically as JSON.
 */
class DownloadPermissionFile(val file: File) {
    val atomicFile = AtomicFile(file)

    companion object {
        private const val VERSION = 1

        /** Reads a record written by [toJson]; a missing or malformed field throws. */
        fun fromJson(json: JSONObject): PersistedDownloadSnapshot {
            // Only an exact match with VERSION (1) is accepted, so changing the JSON layout needs
            // VERSION changed with it, or older records would be misread.
            require(json.getInt("version") == VERSION) { "unknown version" }
            // Each pending object carries its key fields and its request fields together;
            // remainingBytes reads as null both when absent and when JSON null, while every other
            // missing field throws.
            val pending = json.getJSONArray("pending").objects().map { item ->
                Request(
                    key = keyOf(item),
                    remainingBytes = if (item.isNull("remainingBytes")) null else item.getLong("remainingBytes"),
                    origin = DownloadMode.valueOf(item.getString("origin")),
                    groupId = item.getString("groupId"),
                    phase = TaskState.valueOf(item.getString("phase")),
                    updatedAtMillis = item.getLong("updatedAtMillis"),
                )
            }
            val decisions = json.getJSONArray("decisions").objects().map { item ->
                val ids = item.getJSONArray("fileIds")
                DecisionRecord(
                    item.getString("account"),
                    List(ids.length()) { ids.getString(it) },
                    MeteredWaitPolicy.valueOf(item.getString("choice")),
                )
            }
            // Duplicate keys in the array collapse into one set entry, and array order is not
            // kept.
            val stopped = json.getJSONArray("stopped").objects().map(::keyOf).toSet()
            return PersistedDownloadSnapshot(pending, decisions, stopped)
        }

        fun toJson(snapshot: PersistedDownloadSnapshot): JSONObject {
            val pending = JSONArray()
            for (request in snapshot.pending) {
                // remainingBytes is written as JSONObject.NULL rather than Kotlin null, because
                // org.json's put with a null value removes the key instead of storing it.
                pending.put(
                    keyJson(request.key)
                        .put("remainingBytes", request.remainingBytes ?: JSONObject.NULL)
                        .put("origin", request.origin.name)
                        .put("groupId", request.groupId)
                        .put("phase", request.phase.name)
                        .put("updatedAtMillis", request.updatedAtMillis),
                )
            }
            val decisions = JSONArray()
            for (decision in snapshot.decisions) {
                // fileIds become a JSON array of strings, read back by index in the same order.
                decisions.put(
                    JSONObject()
                        .put("account", decision.account)
                        .put("fileIds", JSONArray(decision.fileIds))
                        .put("choice", decision.choice.name),
                )
            }
            val stopped = JSONArray()
            for (key in snapshot.stopped) {
                stopped.put(keyJson(key))
            }
            return JSONObject()
                .put("version", VERSION)
                .put("pending", pending)
                .put("decisions", decisions)
                .put("stopped", stopped)
        }

        private fun keyOf(item: JSONObject) = FileKey(item.getString("account"), item.getString("fileId"))

        private fun keyJson(key: FileKey) = JSONObject().put("account", key.account).put("fileId", key.fileId)

        // Throws JSONException if any element of the array is not an object.
        private fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }
    }
}

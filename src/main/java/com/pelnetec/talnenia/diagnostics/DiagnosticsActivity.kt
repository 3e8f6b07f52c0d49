package com.pelnetec.talnenia.diagnostics

import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.diagnostics2.DiagnosticsContentLambda
import app.diagnostics2.DiagnosticsController
import app.diagnostics2.ShardStore
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The diagnostics screen (opened from the settings entry): exports the on-device diagnostic logs
 * (the session shards under no_backup/diagnostics, never the install salt) into one zip, which the
 * user can then save as a document or share.
 */
class DiagnosticsActivity : BaseActivity() {

    /** The string resource shown under the title: the intro, then the outcome of the last action. */
    val introText: MutableState<Int> = mutableStateOf(R.string.diagnostics_intro)

    /** True while an export runs; the buttons are disabled meanwhile. */
    var exporting by mutableStateOf(false)

    /** The zip of the last finished export; null until one succeeds. */
    val exportResult: MutableState<File?> = mutableStateOf(null)

    /** Asks where to save the export; the zip is copied to the chosen document. */
    val createDocumentLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
            if (uri != null) saveTo(uri)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContent { DiagnosticsContentLambda(this).invoke() }
    }

    /** Returns the job that writes the export zip into filesDir/diagnostics-export and returns it. */
    fun createExporter(): () -> File = {
        val store = ShardStore(File(File(applicationInfo.dataDir, "no_backup"), "diagnostics"), "")
        val directory = File(filesDir, "diagnostics-export")
        directory.mkdirs()
        // One export at a time is kept: an earlier zip is replaced.
        directory.listFiles()?.forEach { it.delete() }
        val target = File(directory, "diagnostics-${System.currentTimeMillis()}.zip")
        ZipOutputStream(target.outputStream().buffered()).use { zip ->
            for (shard in store.listShards()) {
                if (Thread.currentThread().isInterrupted) throw InterruptedException()
                val file = store.shardFile(shard)
                zip.putNextEntry(ZipEntry("${shard.sessionId}/${file.name}"))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        target
    }

    /**
     * Runs [task] (which returns the export file) on the diagnostics thread. On success the file
     * becomes [exportResult] and the intro shows [messageRes]; on failure it shows the failure.
     */
    fun startExport(messageRes: Int, task: () -> Any?) {
        if (exporting) return
        exporting = true
        DiagnosticsController.executor.execute {
            val result = runCatching { task() as File }
            runOnUiThread {
                exporting = false
                result.onSuccess {
                    exportResult.value = it
                    introText.value = messageRes
                }.onFailure {
                    introText.value = R.string.diagnostics_failed
                }
            }
        }
    }

    private fun saveTo(uri: Uri) {
        val file = exportResult.value ?: return
        DiagnosticsController.executor.execute {
            val saved = runCatching {
                contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            }.isSuccess
            runOnUiThread { introText.value = if (saved) R.string.diagnostics_ready else R.string.diagnostics_failed }
        }
    }

    /** A full-width button showing [messageRes], tagged [testTag] for UI tests. */
    @Composable
    fun ExportButton(messageRes: Int, testTag: String, enabled: Boolean = true, onClick: () -> Any?) {
        Button(
            onClick = { onClick() },
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().testTag(testTag),
        ) {
            Text(stringResource(messageRes))
        }
    }

    companion object {
        /** Compose's stability marker of this class, read before ExportButton is recomposed. */
        @JvmField
        val stateMarker: Int = 0
    }
}

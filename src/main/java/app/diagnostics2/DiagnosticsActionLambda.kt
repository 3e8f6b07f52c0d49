/*
 * Runs one diagnostics screen action chosen by its code. 0 runs the exporter and 1 finishes the
 * activity. 2 starts an export, with a snapshot runner only when one could be built. 3 opens a
 * save-as document picker, and any other code shares the exported zip.
 */
package app.diagnostics2

import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import app.tasks.ActionRunner
import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity
import com.pelnetec.talnenia.R

class DiagnosticsActionLambda(
    private val activity: DiagnosticsActivity,
    private val action: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (action) {
            0 -> { return activity.createExporter()()
            }
            1 -> { return activity.finish()
            }
            2 -> {
                // Only a started tracker contributes a state snapshot to the export.
                val tracker: AppStateTracker? = DiagnosticsController.tracker?.takeIf { it.isLoggedIn() }
                // Stays null when there is no started tracker or buildSnapshot returns null, so
                // the export still runs, just without a snapshot.
                var snapshot: ActionRunner? = null
                if (tracker != null) {
                    val snap = tracker.buildSnapshot()
                    if (snap != null) snapshot = ActionRunner(13, tracker, snap)
                }
                activity.startExport(R.string.diagnostics_ready, ActionRunner(11, snapshot, activity))
                return Unit
            }
            3 -> {
                // Does nothing until an export result exists, and passes the file name as the
                // suggested document name.
                activity.exportResult.value?.let { activity.createDocumentLauncher.launch(it.name, null) }
                return Unit
            }
            else -> {
                val result = activity.exportResult.value ?: return Unit
                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths, which lands in the catch below.
                    val uri = FileProvider.getUriForFile(
                        activity, activity.packageName + ".diagnosticsprovider", result
                    )
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/zip"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // ClipData plus the read-grant flag extends read access on the URI to the
                        // app picked in the chooser.
                        clipData = ClipData.newRawUri(activity.getString(R.string.diagnostics_title), uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.diagnostics_share)))
                } catch (e: Exception) {
                    // Any failure while building or launching the share only swaps the intro text
                    // to the failure message.
                    activity.introText.value = R.string.diagnostics_failed
                }
                return Unit
            }
        }
    }
}

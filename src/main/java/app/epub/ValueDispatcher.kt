/*
 * Gathers static helpers beside a kind-tagged class: a shared appConfig preference editor, a
 * feedback entry point passed through an intent extra, package signature lookup and a
 * straight-line Path builder. getAppConfig creates the editor lazily and each alias returns it.
 * startFeedback writes the entrance type that feedbackEntranceFrom later reads back.
 */
package app.epub

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import app.constants.ChargeSource
import app.prefs.PreferenceEditor
import com.pelnetec.talnenia.ui.user.feedback.EditFeedbackActivity

open class ValueDispatcher {
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * path is passed as a package name, and an unknown package throws NameNotFoundException rather
     * than returning null.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, path: String): Array<Signature>? {
        val info = manager.getPackageInfo(path, PackageManager.GET_SIGNATURES)
        return info.signatures
    }

    companion object {
        @JvmStatic
        fun getAppConfig(): PreferenceEditor {
                val instances = PreferenceEditor.instances
                if (instances["appConfig"] == null) {
                    synchronized(PreferenceEditor::class.java) {
                        // The second check under the class lock stops a thread that waited on the
                        // lock from replacing an editor that another thread just created.
                        if (instances["appConfig"] == null) {
                            instances["appConfig"] = PreferenceEditor("appConfig")
                        }
                    }
                }
                val editor = instances["appConfig"]
                if (editor != null) {
                    // Clears the cached flag on every access, not only when the editor is created.
                    editor.cached = false
                }
                return instances["appConfig"]!!
            }

        /** The app config file under the names the reader panels and screens use. */
        @JvmStatic
        fun preferences(): PreferenceEditor = getAppConfig()

        @JvmStatic
        fun getInstance(): PreferenceEditor = getAppConfig()

        @JvmStatic
        fun defaultPrefs(): PreferenceEditor = getAppConfig()

        @JvmStatic
        fun feedbackEntranceFrom(intent: Intent?): ChargeSource {
            // A missing extra yields FROM_USER's type, and a null intent yields null, which
            // matches no entry.
            val entranceType = if (intent != null) intent.getIntExtra(
                "feedbackEntrance",
                ChargeSource.FROM_USER.getType()
            ) else null

            val chargeSource = ChargeSource.entries
                .firstOrNull { entranceType != null && it.getType() == entranceType.toInt() }

            // Unknown or absent types fall back to FROM_USER.
            return chargeSource ?: ChargeSource.FROM_USER
        }

        @JvmStatic
        fun startFeedback(ctx: Context, entrance: ChargeSource) {
            ctx.startActivity(
                Intent(
                    ctx,
                    EditFeedbackActivity::class.java
                ).putExtra("feedbackEntrance", entrance.getType())
            )
        }

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }
    }
}

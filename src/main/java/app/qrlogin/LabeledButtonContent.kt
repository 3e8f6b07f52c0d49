/*
 * Composes a Text that shows the string resource labelResId, or skips when the composer allows it.
 * Both kind branches do the same work.
 */
package app.qrlogin

import app.runtime.Composer2
import app.ui.sheet2.Text
import app.util7.ResourceIdUtils

/** Button content that shows the text of a string resource. */
internal class LabeledButtonContent(private val labelResId: Int, private val kind: Int) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The first argument is never read; the second and third are the composer and the changed
     * flags.
     */
    override fun invoke(inertiaBgModifier: Any?, composerArg: Any?, changedArg: Any?): Any? =
        when (kind) {
            0 -> {
                val composer = composerArg as Composer2
                val changed = changedArg as Int
                // The low bit of changed, and whether the 0x11 bits differ from 16, decide through
                // shouldExecute whether to compose or skip; for example, changed = 16 passes 0 and
                // false.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val label = ResourceIdUtils.resolveString(composer, labelResId)

                    Text(
                        label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            else -> {
                val composer = composerArg as Composer2
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val label = ResourceIdUtils.resolveString(composer, labelResId)
                    Text(
                        label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
}

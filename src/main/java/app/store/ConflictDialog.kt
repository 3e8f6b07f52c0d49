/*
 * Shows a bottom sheet for a non-empty list of conflicting store items, with its Compose body
 * produced by DispatchLambda under selector 12. Setting continuePending defers onContinue until
 * the sheet stops, and dismiss records the close in dismissed before closing.
 */
package app.store

import android.content.Context
import android.view.View
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.ui4.BaseBottomSheetDialog
import com.pelnetec.talnenia.ui.reader.readium.DispatchLambda

class ConflictDialog(
    val allowDismiss: Boolean,
    val onContinue: () -> Unit,
    context: Context,
    val conflicts: List<StoreItem>,
) : BaseBottomSheetDialog(context) {
    var dismissed = false
    var continuePending = false

    init {
        // An empty list throws IllegalArgumentException at construction.
        require(conflicts.isNotEmpty())
    }

    public override fun createContent(): View =
        ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The dialog body is rendered by the shared dispatch lambda.
            val content = DispatchLambda(12, this@ConflictDialog)
            setContent { content(currentComposer, 0) }
        }

    public override fun onStop() {
        super.onStop()
        if (continuePending) {
            // Cleared first, so a later onStop does not run onContinue a second time.
            continuePending = false
            onContinue()
        }
    }

    public override fun dismiss() {
        dismissed = true
        super.dismiss()
    }
}

package redeem

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.compose.ui.platform.ComposeView
import com.microsoft.clarity.Clarity
import androidx.compose.runtime.State as a3_2
import androidx.compose.runtime.MutableState as m1_2
import o1.j_2
import app.store.DialogDismissHandler
import app.tts4.LambdaDispatcher
import app.ui4.BaseBottomSheetDialog
import v2.o1_2


/** Members of ComposeDialog that nothing in the app calls; moved out unchanged: the bottom-sheet role is built only by RedeemCollector kind 0 (RedeemCollectorPending.kt, reached from no screen), and it needs Compose's compiled internals (o1.j_2, v2.o1_2, ComposeDialogContent).
 * Old class header: class ComposeDialog(context: Context, uiState: m1_2<Any?>, val onConfirm: LambdaDispatcher?, val onClose: LambdaDispatcher?) : BaseBottomSheetDialog(context) */
private class ComposeDialogPending(context: Context, uiState: m1_2<Any?>, val onConfirm: LambdaDispatcher?, val onClose: LambdaDispatcher?) : BaseBottomSheetDialog(context) {
    var dismissed = false
    val uiState: a3_2<*> = uiState

    init {
        setOnDismissListener(DialogDismissHandler(3, this))
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val window: Window? = getWindow()
        // getWindow() can return null, so masking is skipped when there is no window.
        if (window != null) {
            // Masking the decor view keeps every child of this dialog out of Clarity recordings.
            Clarity.maskView(window.getDecorView())
        }
    }

    override fun createContent() : View {
        val composeView = ComposeView(getContext())
        composeView.setViewCompositionStrategy(o1_2.c)
        composeView.setContent(j_2(ComposeDialogContent(1, this), 27436451, true))
        return composeView
    }
}

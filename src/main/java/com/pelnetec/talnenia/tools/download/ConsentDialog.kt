/*
 * Shows a cancelable dialog whose Compose content renders the current download prompt and sends
 * the user's metered-network choice back to the session. The constructor launches a
 * ConsentDialogCollector on the owner's lifecycleScope. While the owner is resumed, that collector
 * writes each prompt into pending and then shows or dismisses the dialog. onCreate builds a
 * ComposeView tied to the owner's lifecycle, view-model store and saved-state registry, so the
 * content recomposes whenever pending changes. Each answer goes through choose.
 */
package com.pelnetec.talnenia.tools.download

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.dispatchers.AppDispatchers
import app.state.DownloadConsentContent
import com.pelnetec.talnenia.R
import kotlinx.coroutines.launch

class ConsentDialog(val owner: BaseActivity, val consent: DownloadSession) :
    ComponentDialog(owner, R.style.DialogStyle) {
    /**
     * Holds the prompt being shown. When it is null, nothing is rendered.
     */
    @JvmField
    val pending = mutableStateOf<DownloadPrompt?>(null)
    // The merged dispatchers read the same state and owner under these names.
    val promptState get() = pending
    val prompt get() = pending
    val activity get() = owner
    val scopeOwner get() = owner

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setOnCancelListener(CancelDialogListener(0, this))
        // The collector starts at construction, before onCreate, so the first prompt it receives
        // is what first shows the dialog. The collector is launched with
        // ErrorReporter2.errorCollector in its context.
        owner.lifecycleScope.launch(ErrorReporter2.errorCollector, block = ConsentDialogCollector(1, this))
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val composeView = ComposeView(owner)
        composeView.setViewTreeLifecycleOwner(owner)
        composeView.setViewTreeViewModelStoreOwner(owner)
        composeView.setViewTreeSavedStateRegistryOwner(owner)
        // The view tree owner is the activity, not the dialog, so the composition is disposed when
        // the activity's lifecycle is destroyed.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            // An allow answer maps to ALLOW_METERED and a refusal maps to WAIT_NON_METERED.
            pending.value?.let { prompt ->
                DownloadConsentContent(prompt) { request, allow ->
                    choose(request, if (allow) MeteredWaitPolicy.ALLOW_METERED else MeteredWaitPolicy.WAIT_NON_METERED)
                }
            }
        }
        setContentView(composeView)
        getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun show() {
        super.show()
        // Width is 90% of the screen, so 1080 px gives 972 px.
        getWindow()?.setLayout((owner.getResources().getDisplayMetrics().widthPixels * 0.9f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /** Hands the user's choice for [prompt] to the download session, off the main thread. */
    fun choose(prompt: DownloadPrompt, choice: MeteredWaitPolicy) {
        // This runs in the owner's lifecycleScope, so a submit that has not yet run is cancelled
        // when the activity is destroyed.
        owner.lifecycleScope.launch(AppDispatchers.background) { consent.submitRequest(prompt, choice) }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}

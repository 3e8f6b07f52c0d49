package redeem

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.tts4.LambdaDispatcher
import com.microsoft.clarity.Clarity

/**
 * A dialog whose whole content is one composable, built with [create] and shown over a fragment
 * manager (RedeemBookActivity's loading dialog).
 */
class ComposeDialog : DialogFragment() {
    /** Set by the host right before it dismisses the dialog itself; then [onClose] is not told. */
    @JvmField
    var dismissed = false

    var dismissedByHost: Boolean
        get() = dismissed
        set(value) {
            dismissed = value
        }

    /** Told when the dialog closes other than by its host (e.g. back, when cancelable). */
    @JvmField
    var onClose: LambdaDispatcher? = null

    /** True from [show] until the dialog is dismissed, so a second show is not stacked on it. */
    var isShowing = false
        private set

    private var content: (@Composable () -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog restored by the fragment manager has lost its content; the host builds a new one.
        if (content == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { content?.invoke() }
        }

    override fun onStart() {
        super.onStart()
        // Masking the decor view keeps every child of this dialog out of Clarity recordings.
        dialog?.window?.let { Clarity.maskView(it.decorView) }
    }

    fun show(manager: FragmentManager) {
        isShowing = true
        show(manager, TAG)
    }

    /** Dismisses the dialog if it was shown; one never shown has nothing to dismiss. */
    override fun dismiss() {
        if (isShowing || isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        isShowing = false
        super.onDismiss(dialog)
        if (!dismissed) {
            onClose?.invoke()
        }
    }

    companion object {
        private const val TAG = "ComposeDialog"

        @JvmStatic
        fun create(cancelable: Boolean, content: @Composable () -> Unit): ComposeDialog =
            ComposeDialog().apply {
                isCancelable = cancelable
                this.content = content
            }
    }
}

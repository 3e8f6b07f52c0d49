/*
 * Creates the QR scanner view for QrLoginActivity and wires its callbacks back to that activity.
 * With index 1, the same class serves as the view's torch callback.
 */
package app.qrlogin

import android.content.Context
import app.sync3.ReferenceDispatcher
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity

/** Index 0 builds the camera preview for the activity; any other index stores the torch availability. */
internal class QrLoginCallback(private val activity: QrLoginActivity, private val index: Int) :
    (Any?) -> Any {
    override fun invoke(p0: Any?): Any = when (index) {
        0 -> {
            val context = p0 as Context
            // Decoded text goes to the activity's onDecoded(String), camera errors go to
            // QrLoginViewModelLazy index 1, and torch changes come back to this class with index
            // 1.
            val preview = CameraPreviewView(
                context,
                ReferenceDispatcher(
                    1,
                    activity,
                    QrLoginActivity::class.java,
                    "onDecoded",
                    "onDecoded(Ljava/lang/String;)V",
                    0,
                    4,
                ),
                QrLoginViewModelLazy(activity, 1),
                QrLoginCallback(activity, 1),
            )
            // Kept on the activity as scanner before the view is returned.
            activity.scanner = preview
            preview
        }

        else -> {
            // The Boolean sent by onTorchChanged is written into isLoading.
            activity.isLoading.value = p0 as Boolean
            Unit
        }
    }
}

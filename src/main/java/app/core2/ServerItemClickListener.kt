/*
 * Handles the two tap targets on a speed-up server row. The constructor's argument order picks the
 * action: activity first gives type 0, which asks before removing, and item first gives type 1,
 * which chooses the server.
 */
package app.core2

import android.view.View
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import app.model.SpeedUpServerEntity
import app.callbacks.MultiLambda
import app.bridge.CallbackAdapter

class ServerItemClickListener private constructor(val type: Int, val item: Any, val activity: InternetSpeedUpActivity) : View.OnClickListener {
    constructor(activity: InternetSpeedUpActivity, item: Any) : this(0, item, activity)
    constructor(item: Any, activity: InternetSpeedUpActivity) : this(1, item, activity)
    override fun onClick(v: View?) {
        when(type) {
            0 -> {
                val serverUrl = (item as SpeedUpServerEntity).key
                // Ask for confirmation before removing the server
                val builder = d_2.createDefaultOptions(activity)
                builder.title = ""
                builder.message = activity.getString(R.string.message_internet_service_remove_tip)
                builder.negativeText = activity.getString(R.string.label_cancel)
                builder.confirmText = activity.getString(R.string.label_delete)
                // The removal step runs only when the dialog is confirmed, through this callback
                // built from the server key and the activity.
                val removeAction = MultiLambda(16, serverUrl, activity)
                builder.onConfirmListener = CallbackAdapter(3, removeAction)
                builder.show()
            }
            else -> {
                val serverUrl = (item as SpeedUpServerEntity).key
                // An empty key marks the add row, so a tap starts a QR scan. A key that is already
                // the active server does nothing, and any other key becomes the active server.
                if (serverUrl.isEmpty()) {
                    activity.startQrScan()
                } else if (serverUrl != activity.speedUpServer) {
                    activity.setSpeedUpServer(serverUrl)
                }
            }
        }

    }
}

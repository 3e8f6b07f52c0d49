/*
 * Sends the user from a product page to a promotion activity screen, or opens description links in
 * the web view. Each navigation attempt is tracked under trackingId with the PROMOTION section,
 * the activity id as text and the list index. It records OFFLINE or NAVIGATED depending on
 * connectivity.
 */
package app.store

import app.analytics.DetailSection
import app.analytics.NavigationState
import app.analytics.SharedDispatchHolder
import android.content.Context
import android.content.Intent
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import app.util.AppUtils
import dialogs.DialogHelper as TextBuilder
import app.epub.TaskDispatcher

class ProductActivityNavigator(
    val context: Context,
    val trackingId: Long,
    val promotionEnabled: Boolean
){
        /** Opens a link from the product description in the app's web page screen. */
        fun openLink(url: String) {
            TaskDispatcher.openWebView(context, url, null, 4)
        }

        fun navigateToActivity(activityId: Long, index: Int) {
            // Offline, the attempt is recorded and a non-cancelable notice with the
            // no_network_connect message is shown, and the method returns without starting any
            // screen.
            if (!AppUtils.isNetworkConnected()) {
                SharedDispatchHolder.dispatchFactory.track(
                    this.trackingId,
                    DetailSection.PROMOTION,
                    NavigationState.OFFLINE,
                    activityId.toString(),
                    index
                )
                val no_network_connect = this.context.getString(R.string.no_network_connect)
                val builder =
                    com.bumptech.glide.d_2.createDefaultOptions(
                        this.context
                    )
                builder.title = "\u63d0\u793a"
                builder.message = no_network_connect
                builder.cancelable = false
                val dialog = TextBuilder.create(builder)
                builder.onConfirm = { dialog.dismiss() }
                TextBuilder.show(builder)
                return
            }
            // This is recorded before the screen starts, so the NAVIGATED event is already sent if
            // startActivity throws.
            SharedDispatchHolder.dispatchFactory.track(
                this.trackingId,
                DetailSection.PROMOTION,
                NavigationState.NAVIGATED,
                activityId.toString(),
                index
            )
            // The target screen receives the id as a Long extra under the key "activityId", so it
            // has to be read back with the long getter.
            val intent = Intent(
                this.context,
                ProductActiveActivity::class.java
            )
            val extname = "activityId"
            intent.putExtra(
                extname,
                activityId
            )
            this.context.startActivity(intent)

    }
}

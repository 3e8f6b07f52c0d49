/*
 * Acts as a no-argument factory for OrderConfirmActivity whose result depends on type: 1 returns
 * the activity-scoped view model, 0 opens the help center and returns Unit, and any other value
 * builds a new repository on the application context.
 */
package app.store

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.ui.user.feedback.HelpCenterActivity
import app.store.PurchaseViewModel as OrderConfirmViewModel
import app.store.PendingWebPurchaseStore as OrderConfirmRepository

class OrderConfirmAction(val activity: OrderConfirmActivity, val type: Int): () -> Any {
    override fun invoke(): Any {
        when (type) {
            1 -> {
                val provider = ViewModelProvider(
                    activity.viewModelStore,
                    activity.defaultViewModelProviderFactory,
                    activity.defaultViewModelCreationExtras
                )
                val modelClass = OrderConfirmViewModel::class
                val qualifiedName = modelClass.qualifiedName
                    ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                // The key matches the one ViewModelProvider uses for a plain lookup by class, so
                // this returns the same instance as other default lookups in the activity and
                // creates it only on first use.
                return provider["androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", modelClass]
            }

            0 -> {
                activity.startActivity(Intent(activity, HelpCenterActivity::class.java))
                return Unit
            }

            else -> {
                return OrderConfirmRepository(activity.applicationContext)
            }
        }
    }
}

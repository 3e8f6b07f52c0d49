package app.qrlogin

import androidx.lifecycle.ViewModelProvider
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity

/** Index 0 resolves the activity's view model; any other index reports a camera error to the activity. */
internal class QrLoginViewModelLazy(private val activity: QrLoginActivity, private val index: Int) :
    () -> Any {
    override fun invoke(): Any =
        when (index) {
            0 -> {
                val owner = activity
                // ViewModelProvider keys the model as "androidx.lifecycle.ViewModelProvider.DefaultKey:" plus
                // the class name, so the standard lookup yields the same instance.
                ViewModelProvider(
                    owner.viewModelStore,
                    owner.defaultViewModelProviderFactory,
                    owner.defaultViewModelCreationExtras,
                )[QrLoginViewModel::class]
            }

            else -> {
                activity.updateState(CameraError)
                Unit
            }
        }
}

package app.qrlogin

import app.holder.AppStateHolder
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity

/** Index 0 resolves the activity's view model; any other index reports a camera error to the activity. */
internal class QrLoginViewModelLazy(private val activity: QrLoginActivity, private val index: Int) :
    () -> Any {
    override fun invoke(): Any =
        when (index) {
            0 -> {
                val owner = activity
                val provider = AppStateHolder(
                    owner.getViewModelStore(),
                    owner.getDefaultViewModelProviderFactory(),
                    owner.getDefaultViewModelCreationExtras(),
                )
                val canonicalName = QrLoginViewModel::class
                val className = canonicalName.qualifiedName
                    ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                // The key follows ViewModelProvider's default key format, so the standard lookup
                // yields the same instance.
                provider.getViewModel(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:$className",
                    canonicalName
                ) as QrLoginViewModel
            }

            else -> {
                activity.updateState(PendingLinkHolder)
                Unit
            }
        }
}

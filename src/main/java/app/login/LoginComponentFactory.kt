/*
 * Builds the login screen's auth view model and its session confirmation controller.
 */
package app.login

import androidx.lifecycle.ViewModelProvider
import app.viewmodel.InitializerFactory
import com.pelnetec.talnenia.ui.account.LoginActivity

/** 创建登录页使用的 [AuthViewModel]。 */
internal fun LoginActivity.createAuthViewModel(): AuthViewModel {
    val factory = InitializerFactory(1, io.github.zentelin.krdb.internal.interop.x_2(6))
    // The model is looked up in the activity's own viewModelStore, so repeated calls on the same
    // activity return the same instance.
    val viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)[AuthViewModel::class.java]
    return viewModel
}

/** 创建登录成功后回调 afterLogin 的会话确认控制器。 */
internal fun LoginActivity.createSessionController(): SessionLoginController {
    // Uses the two-argument constructor, which creates its own loading dialog.
    return SessionLoginController(this) { this.afterLogin() }
}

/*
 * Callback for RegisterActivity in which type picks the action. Types 0 and 1 open the given URL
 * in a web view titled as the agreement or the privacy page. Any other type casts the value to
 * Boolean and uses it to enable the next button, so callers must pass the matching value type.
 */
package app.countrycode

import app.compat.AndroidUtils
import com.pelnetec.talnenia.R
import app.epub.TaskDispatcher
import com.pelnetec.talnenia.ui.account.register.RegisterActivity

class RegisterActivityAction(private val activity: RegisterActivity, private val type: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val url = value as String
                TaskDispatcher.openWebView(activity, url, AndroidUtils.getAppString(R.string.title_agreement), 20)
            }
            1 -> {
                val url = value as String
                TaskDispatcher.openWebView(activity, url, AndroidUtils.getAppString(R.string.title_privacy), 20)
            }
            else -> {
                val enabled = value as Boolean
                activity.nextTextView.isEnabled = enabled
            }
        }
    }
}

/*
 * Opens a web view for a link on the about screen, titled with the privacy string for type 0 and
 * with the agreement string for any other type; both cases pass 20 to openWebView.
 */
package app.core2

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.AboutActivity
import app.compat.AndroidUtils
import app.epub.TaskDispatcher

class AboutLinkHandler(val type: Int, val activity: AboutActivity) : (String) -> Unit {
    /** The form AboutClickListener builds: activity first. */
    constructor(activity: AboutActivity, type: Int) : this(type, activity)

    override operator fun invoke(link: String) {
        when(type) {
            0 -> TaskDispatcher.openWebView(activity, link, AndroidUtils.getString(R.string.title_privacy), 20)
            else -> TaskDispatcher.openWebView(activity, link, AndroidUtils.getString(R.string.title_agreement), 20)
        }
    }
}

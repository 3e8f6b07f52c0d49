/*
 * Builds and wires the two policy links in the agreement prompt; kind picks one step of a chain,
 * and each step creates the next as a new instance on the same owner. Kind 0 fills a
 * SpannableTextBuilder, and kinds 1 and 2 style one link each. Kinds 4 and 3 run on those clicks
 * and launch a coroutine, and kinds 5 and 6 get a URL string and open it. The user agreement path
 * is 1 → 4 → 5, and the privacy path is 2 → 3 → 6.
 */
package app.dialog

import android.graphics.Color
import android.text.style.ForegroundColorSpan
import app.tts4.ConsentCheckContinuation
import app.tts4.CoroutineErrorHandler
import app.tts4.PolicyLinkHandler
import app.tts4.TtsConfig
import app.util9.AppUtil
import app.util9.HighlightStyle
import app.util9.SpannableTextBuilder
import app.epub.TaskDispatcher
import app.compat.AndroidUtils
import com.pelnetec.talnenia.R
import app.coroutines.CoroutineDelays
import span.TextSpan

class AgreementSpanAction(val owner: MultiModeDialog, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(obj: Any?) {
        when (kind) {
            // obj must be a SpannableTextBuilder. Pieces are appended in reading order, and only
            // the two link texts carry a styling action.
            0 -> {
                val builder = obj as SpannableTextBuilder
                builder.appendStyled(null, owner.context.getString(R.string.please_first_read_and_agree))
                builder.appendStyled(AgreementSpanAction(owner, 1), owner.context.getString(R.string.text_user_agreement))
                builder.appendStyled(null, "&")
                builder.appendStyled(AgreementSpanAction(owner, 2), owner.context.getString(R.string.text_privacy_agreement))
            }
            // obj must be a HighlightStyle. The click span leads to kind 4, which ends at the user
            // agreement page.
            1 -> {
                val style = obj as HighlightStyle
                style.colorSpan = ForegroundColorSpan(Color.parseColor("#006FFF"))
                style.clickSpan = TextSpan(AgreementSpanAction(owner, 4))
                style.underlineText = false
            }
            // Same styling as kind 1, but the click leads to kind 3 and so to the privacy page.
            2 -> {
                val style = obj as HighlightStyle
                style.colorSpan = ForegroundColorSpan(Color.parseColor("#006FFF"))
                style.clickSpan = TextSpan(AgreementSpanAction(owner, 3))
                style.underlineText = false
            }
            // Does nothing while TtsConfig.shouldShowAds() is true. Otherwise the coroutine and
            // its error handler both get the language and the kind 6 callback, which opens the URL
            // it is given.
            3 -> {
                if (!TtsConfig.shouldShowAds()) {
                    var lang = AppUtil.getCurrentLanguage()
                    val cb = AgreementSpanAction(owner, 6)
                    if (lang == null) {
                        lang = AppUtil.getCurrentLanguage()
                    }
                    val scope = CoroutineDelays.createScope()
                    val handler = CoroutineErrorHandler(PolicyLinkHandler(lang, cb, 0))
                    CoroutineDelays.launch(scope, handler, null, ConsentCheckContinuation(cb, lang, null, 1), 2)
                }
            }
            4 -> {
                if (!TtsConfig.shouldShowAds()) {
                    var lang = AppUtil.getCurrentLanguage()
                    val cb = AgreementSpanAction(owner, 5)
                    if (lang == null) {
                        lang = AppUtil.getCurrentLanguage()
                    }
                    val scope = CoroutineDelays.createScope()
                    val handler = CoroutineErrorHandler(PolicyLinkHandler(lang, cb, 1))
                    CoroutineDelays.launch(scope, handler, null, ConsentCheckContinuation(cb, lang, null, 0), 2)
                }
            }
            5 -> {
                val url = obj as String
                val title = AndroidUtils.getAppString(R.string.title_agreement)
                TaskDispatcher.openWebView(owner.context, url, title, 20)
            }
            else -> {
                // Reached as kind 6 from the privacy path, and also by any kind not listed above.
                val url = obj as String
                val title = AndroidUtils.getAppString(R.string.title_privacy)
                TaskDispatcher.openWebView(owner.context, url, title, 20)
            }
        }
    }
}

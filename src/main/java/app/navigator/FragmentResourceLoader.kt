package app.navigator

import app.bridge.CallbackAdapter
import core.Locator
import core.ResultFailure
import core.ResultSuccess
import direction.Publication
import encoding.decodeString
import html.parseHtml
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import timber.log.Timber

/**
 * Loads the element whose id is [fragment] from the resource that [locator] points to.
 */
internal class FragmentResourceLoader(
    private val webView: R2BasicWebView,
    private val locator: Locator,
    private val fragment: String,
) {

    /**
     * Reads the resource, parses it as HTML and returns the outer HTML of the element,
     * or null when any step fails.
     */
    suspend operator fun invoke(): String? {
        // A listener or navigator of another type makes a cast throw, and the outer catch turns
        // that into null.
        try {
            /** Get the [EpubNavigatorFragment] behind the web view's listener. */
            val listener = webView.listener ?: return null
            val navigator = (listener as CallbackAdapter).target as EpubNavigatorFragment

            /** Get the spine item to base the element on. */
            val spineItem = navigator.s().links.find(locator)

            /** Get the resource of the spine item. */
            val resource =
                spineItem?.let { (navigator.b as Publication).read(it.copy()) }
                    ?: return null

            /**
             * Decode the resource as text and parse it into a document. The resource is closed
             * afterwards; if reading fails, a failure of closing is kept as suppressed.
             */
            val document = try {
                val decoded = when (val read = resource.body(null)) {
                    is ResultSuccess -> decodeString(read.value)
                    is ResultFailure -> ResultFailure(read.value)
                }
                // A read or decode failure is passed through unchanged, so getOrNull below yields
                // null instead of throwing.
                val parsed = when (decoded) {
                    is ResultSuccess -> ResultSuccess(decoded.value.parseHtml())
                    is ResultFailure -> ResultFailure(decoded.value)
                }
                parsed.getOrNull()
            } catch (ex: Throwable) {
                // On the failure path the resource is closed here. On the success path it is
                // closed below, so it is closed once either way.
                try {
                    resource.close()
                } catch (closeEx: Throwable) {
                    // The close failure is attached to the original exception, so the original
                    // cause is what gets rethrown.
                    ex.addSuppressed(closeEx)
                }
                throw ex
            }
            resource.close()

            /** Get the element by identifier. */
            return document?.byElementId("#$fragment")?.first()?.outerHtml()
        } catch (ex: Exception) {
            // Only Exception is caught. Errors rethrown by the inner block still propagate to the
            // caller.
            Timber.a.b(ex)
            return null
        }
    }
}

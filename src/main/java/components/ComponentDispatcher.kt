/*
 * Hooks into Sentry setup so that every breadcrumb, event and transaction passes through
 * EventScrubber before it is sent, and also stores the notification toggle. configure installs
 * three new instances (13, 14, 15) as the before-callbacks. The matching execute overload then
 * forwards the item to its EventScrubber method. saveNotificationStatus is separate from the
 * Sentry path and only writes the app config.
 */
package components

import com.pelnetec.talnenia.ui.user.notification.NotificationSettingActivity
import app.epub.ValueDispatcher
import app.prefs.PreferenceEditor
import widget.ToggleListener
import app.scrub.EventScrubber
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.SentryOptions.BeforeBreadcrumbCallback as b5_2
import io.sentry.SentryOptions.BeforeSendCallback as d5_2
import io.sentry.SentryOptions.BeforeSendTransactionCallback as f5_2
import io.sentry.Sentry.OptionsConfiguration as t3_2

class ComponentDispatcher(val type: Int) :
    t3_2<SentryOptions>, b5_2, d5_2, f5_2, ToggleListener {
    /**
     * The cast assumes Android options; any other SentryOptions subclass makes this throw
     * ClassCastException.
     */
    override fun configure(options: SentryOptions) {
        (options as SentryAndroidOptions).apply {
            beforeBreadcrumb = ComponentDispatcher(13)
            beforeSend = ComponentDispatcher(14)
            beforeSendTransaction = ComponentDispatcher(15)
        }
    }

    // Types 13 to 15: the before callbacks strip secrets and URL queries through EventScrubber.
    override fun execute(breadcrumb: io.sentry.Breadcrumb, hint: io.sentry.Hint): io.sentry.Breadcrumb? =
        breadcrumb.also { EventScrubber.scrubBreadcrumb(it) }

    /**
     * Scrubs the event in place and returns the same instance, so Sentry still sends it; returning
     * null would drop it.
     */
    override fun execute(event: io.sentry.SentryEvent, hint: io.sentry.Hint): io.sentry.SentryEvent? =
        event.also { EventScrubber.scrubBaseEvent(it) }

    /**
     * Unlike the other two overloads, this one returns whatever scrubTrace returns, which may be a
     * different object or null.
     */
    override fun execute(transaction: io.sentry.protocol.SentryTransaction, hint: io.sentry.Hint): io.sentry.protocol.SentryTransaction? =
        EventScrubber.scrubTrace(transaction)

    /**
     * Stores the flag under "OpenNotificationStatus" in the config from
     * ValueDispatcher.getAppConfig(), then calls save() on that config.
     */
    override fun saveNotificationStatus(status: Boolean) {
        val DEFAULT_INT = NotificationSettingActivity.DEFAULT_INT
        val instances = PreferenceEditor.instances
        val map = ValueDispatcher.getAppConfig()
        (map.editor).putBoolean("OpenNotificationStatus", status)
        map.save()
    }
}

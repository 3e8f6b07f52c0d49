package app.contact

import app.core2.TaggedHolder
import app.counter.Releasable
import app.counter.TaggedCounter
import app.holder.AppStateHolder
import app.tts4.SdkInitializer
import app.network.RequestContext
import app.publication.Layout
import direction.Publication
import app.reader.ReaderLayout
import app.request.SessionAttributes
import app.image.SdkConfig
import app.server.TtsServerLifecycleHelper
import app.vault.SessionGuard
import app.vault.SessionOwner
import com.pelnetec.talnenia.base.APP
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import p67.fox.Client

/**
 * Members of DeferredAction that nothing in the app calls; moved out unchanged: nothing builds kinds 0, 2, 3, 4
 * or 5 (the only constructor call is GooglePayHelper's, with kind 1), and they need classes that exist nowhere
 * (SessionOwner, SessionAttributes, RequestContext, Releasable, TaggedCounter, TtsServerLifecycleHelper) or
 * Readium's navigator internals (EpubNavigatorFragment).
 */
private class DeferredActionPending(
    private val receiver: Any?,
    private val extra: Any?,
    private val owner: Any?,
    private val kind: Int,
) {

    constructor(receiver: SessionOwner?, owner: AppStateHolder, extra: SessionOwner?) : this(receiver, extra, owner, 0)

    fun invoke(): Any? = when (kind) {
        0 -> {
            val current = receiver as SessionOwner?
            val holder = owner as AppStateHolder
            val config = holder.store as SdkConfig
            val candidate = extra as SessionOwner?
            if (current != null && SessionGuard.isOwnerCurrent(current, config.preferences)
                || !SessionGuard.isOwnerCurrent(candidate, config.preferences)
                && SessionGuard.matchesGeneration(candidate, config.preferences)
            ) {
                holder.buildReadingPositions()
            } else {
                null
            }
        }
        2 -> {
            val releasable = receiver as Releasable
            val holder = extra as TaggedHolder
            val tag = owner as IntRef
            // Release runs before the counter update, whether or not the tag matches.
            releasable.release()
            val counter = holder.counter as TaggedCounter
            val expected = tag.element
            var value: Int
            // Decrement only while the 4-bit tag in bits 27-30 still matches
            do {
                value = counter.get()
            } while (!counter.compareAndSet(value, if (value ushr 27 and 0xF == expected) value - 1 else value))
            Unit
        }
        3 -> {
            val configRef = receiver as ObjectRef<Any?>
            val server = extra as String
            val app = owner as APP
            val config = (SdkInitializer.current().config.value as SdkConfig).preferences.proxyConfig()
            val opaqueEntry = (SdkInitializer.current().config.value as SdkConfig).preferences.proxyOpaqueEntry()
            var opaque = "CiBHyrHiJlwq/GGm4Wn5nUZ6vXs1mXjvbQ7y02CZzDA9VRIgcHnu/a7seQHGbs+9LQUFufpUAWl6OQhcyHk7dDx1ToE="
            // The built-in value is used unless the stored entry has type 4 and a non-empty
            // opaque.
            if (opaqueEntry != null && opaqueEntry.type == 4 && opaqueEntry.opaque.length > 0) {
                opaque = opaqueEntry.opaque
            }
            // Set before the server starts, so the caller keeps the config even if Client.f
            // throws.
            configRef.element = config
            TtsServerLifecycleHelper.log(
                "Start proxy server with CFT " + TtsServerLifecycleHelper.describe(
                    "config",
                    config
                ) + " " + TtsServerLifecycleHelper.describe("opaque", opaque) + (if (server.length > 0) " , server from QR Code " + TtsServerLifecycleHelper.describe(
                    "server",
                    server
                ) else ""),
                false
            )
            // An empty server string is passed as null.
            if (server.length == 0) {
                Client.f(config, opaque, null)
            } else {
                Client.f(config, opaque, server)
            }
            TtsServerLifecycleHelper.log("The server started successfully, reset SDKSingleton to use proxy", false)
            // The reset runs only after Client.f returns normally.
            SdkInitializer.reset(app)
            Unit
        }
        4 -> {
            val scope = receiver as UserScope?
            val response = extra as RequestContext
            val config = owner as SdkConfig
            scope?.ensureCurrent()
            val sessionOwner =
                response.call().request().attributes.getOrNull(SessionAttributes.sessionOwnerKey) as SessionOwner?
            if (sessionOwner != null) {
                // A request whose owner is no longer current is cancelled. It returns Unit with a
                // current owner and null with no owner.
                if (!SessionGuard.isOwnerCurrent(
                        sessionOwner,
                        config.preferences
                    )
                ) {
                    throw CancellationException("request session changed")
                }
                Unit
            } else {
                null
            }
        }
        5 -> {
            val fragment = receiver as EpubNavigatorFragment
            val publication = extra as Publication
            val layout = owner as Layout
            // requireActivity throws IllegalStateException if the fragment is not attached.
            val application = fragment.requireActivity().application
            val config = fragment.h
            val initialPreferences = fragment.d
            val listener = fragment.e
            val defaults = fragment.g
            ReaderLayout(application, publication, config, initialPreferences, layout, listener, defaults)
        }

        else -> throw IllegalArgumentException("unknown kind $kind")
    }
}

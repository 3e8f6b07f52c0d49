/*
 * Runs when the user picks a target in a share chooser for a quote image, reading the chosen
 * component and the quote-style extras from the broadcast. The chosen package falls into one of
 * three cases: no target, this app itself (the save-image entry), or another app. The save-image
 * case only records a share-target diagnostic. The other-app case records one too and logs an
 * analytics event with the package name and a platform group matched against SharePlatform
 * prefixes. Broadcasts without a non-blank theme and background are dropped before anything is
 * recorded.
 */
package com.pelnetec.talnenia.ui.reader.quote

import analytics.Analytics
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.callbacks.QuoteEditorStrings
import app.util10.CommonUtils
import app.analytics.SharedMetaHolder
import app.quote.NoneAction
import app.quote.QuoteShareStyleContext
import app.quote.SaveImageAction
import app.quote.ShareComplete
import app.quote.StateFieldGetter
import app.quote2.SharePlatform
import java.util.Locale

class QuoteShareChosenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Same style extraction as the save activity: the ids default to empty strings, and the
        // elvis return exits silently when theme or background is missing or blank.
        val style =
            (
                intent.getStringExtra(
                    "quote_share.style.theme",
                )
                    ?.takeUnless { it.isBlank() }?.let { theme ->
                        intent.getStringExtra(
                                "quote_share.style.background",
                            )
                            ?.takeUnless { it.isBlank() }
                            ?.let { background ->
                                QuoteShareStyleContext(
                                    resourceId =
                                        intent.getStringExtra(
                                            "quote_share.style.resource_id",
                                        ).orEmpty(),
                                    quoteSessionId =
                                        intent.getStringExtra(
                                            "quote_share.style.session_id",
                                        ).orEmpty(),
                                    themeId = theme,
                                    backgroundId = background,
                                )
                            }
                    }
                ) ?: return
        val component = CommonUtils.getParcelableExtraCompat(
            intent,
            Intent.EXTRA_CHOSEN_COMPONENT,
            ComponentName::class.java,
        )
        val diagnostics = SharedMetaHolder.metaFactory
        val ownPackageName = context.packageName
        val metricResourceId = style.resourceId
        // A missing component and an all-whitespace package name both end up empty and map to
        // NONE.
        val chosenPackageName = component?.packageName?.trim().orEmpty()
        // No target, this app itself, or another app that received the share
        val packageName =
            when {
                chosenPackageName.isEmpty() -> NoneAction.NONE
                chosenPackageName == ownPackageName -> SaveImageAction.SAVE_IMAGE
                else -> ShareComplete(chosenPackageName)
            }
        when (packageName) {
            is ShareComplete -> {
                diagnostics.recordShareTarget(
                    metricResourceId,
                    StateFieldGetter(style, 2),
                    StateFieldGetter(style, 3),
                    QuoteEditorStrings(26),
                )
                // Analytics properties are flat alternating key/value lists, so the final array
                // holds 12 entries in the order channel, group, theme, background, resource id,
                // session id.
                val resourceProperties = listOf(
                    "ResourceId",
                    metricResourceId,
                    "QuoteSessionId",
                    style.quoteSessionId,
                )
                val styleProperties = listOf(
                    "Theme",
                    style.themeId,
                    "BackgroundId",
                    style.backgroundId,
                ) + resourceProperties
                val channel = packageName.channel
                // Locale.ROOT keeps the lowercasing independent of the device locale, so prefix
                // matching gives the same result everywhere, while the event still logs the
                // channel in its original case.
                val normalizedChannel = channel.trim().lowercase(Locale.ROOT)
                // First platform whose prefix equals the package or is a dotted parent of it
                val channelGroup =
                    if (normalizedChannel.isEmpty()) {
                        "other"
                    } else {
                        // The order of SharePlatform entries matters because the first match wins;
                        // the dot check means a prefix a.b matches a.b and a.b.lite but not a.bc,
                        // and no match falls back to other.
                        SharePlatform.entries.firstOrNull { platform ->
                            platform.prefixes.any { prefix ->
                                normalizedChannel == prefix ||
                                    normalizedChannel.startsWith("$prefix.")
                            }
                        }?.id ?: "other"
                    }
                val properties = (
                    listOf(
                        "ShareChannel",
                        channel,
                        "ShareChannelGroup",
                        channelGroup,
                    ) + styleProperties
                    ).toTypedArray()
                Analytics.logEvent(
                    "V1_Book_Share_Quote_Share_Complete",
                    *properties,
                )
            }

            // The save-image case records the diagnostic with different getter arguments and logs
            // no analytics event.
            SaveImageAction.SAVE_IMAGE -> diagnostics.recordShareTarget(
                metricResourceId,
                StateFieldGetter(style, 4),
                StateFieldGetter(style, 5),
                QuoteEditorStrings(27),
            )

            NoneAction.NONE -> Unit
        }
    }
}

/*
 * Takes an ACTION_SEND intent carrying a JPEG stream Uri and quote-style extras, and turns it into
 * a SaveRequest. On Android 10 (API 29, Q) or later it launches the image save on the shared
 * QuoteScope coroutine scope. The activity shows no UI of its own: every path ends in finish(),
 * and the save coroutine keeps running after the activity is gone. When CloseReason.shouldClose()
 * is true, the intent is ignored and the main screen opens instead.
 */
package com.pelnetec.talnenia.ui.reader.quote

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import app.callbacks.AppContainer
import callbacks.ResolverRequestAction
import compat.CommonUtils
import graphics.QrBitmapFactory
import integrity.CloseReason
import intents.MainActivityIntents
import kotlinx.coroutines.launch
import lifecycle.ActivityBase
import app.quote.QuoteScope
import app.quote.QuoteShareStyleContext
import app.quote.ReaderComponents
import app.quote.SaveRequest
import ui.toast.ToastUtils

class QuoteImageSaveActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before the intent is read, and the isFinishing guard keeps an activity
        // that is already closing from starting the main screen again.
        if (CloseReason.shouldClose()) {
            if (!isFinishing) {
                startActivity(MainActivityIntents.create(this))
                finish()
            }
            return
        }

        // Stays null unless the action is ACTION_SEND, the type is exactly image/jpeg,
        // EXTRA_STREAM holds a Uri, and both the theme and background extras are non-blank; for
        // example, type image/png or a blank theme each lead to the plain finish below.
        val request =
            if (
                intent?.action != Intent.ACTION_SEND ||
                    intent.type != "image/jpeg"
            ) {
                null
            } else {
                CommonUtils.getParcelableExtraCompat(
                        intent,
                        Intent.EXTRA_STREAM,
                        Uri::class.java,
                    )
                    ?.let { uri ->
                        val theme =
                            intent.getStringExtra(
                                    "quote_share.style.theme",
                                )
                                ?.takeUnless { it.isBlank() }
                        val background =
                            intent.getStringExtra(
                                    "quote_share.style.background",
                                )
                                ?.takeUnless { it.isBlank() }
                        val style =
                            if (theme == null || background == null) {
                                null
                            } else {
                                // The resource and session ids are optional and fall back to empty
                                // strings, so only theme and background decide whether a style
                                // exists.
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
                        style?.let { SaveRequest(uri, it) }
                    }
            }
        if (
            request == null ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        ) {
            finish()
            return
        }

        // The application context's resolver is taken because the launched save runs on after this
        // activity finishes.
        val resolver = applicationContext.contentResolver
        val components = ReaderComponents(
            AppContainer(29, resolver),
            QrBitmapFactory(22),
            ToastUtils::showToastShort,
        )
        val shareStyle = request.style
        val callback = ResolverRequestAction(12, resolver, request)
        val scope = QuoteScope.scope
        scope.coroutineScope.launch {
            scope.saveImage(components, shareStyle, callback)
        }
        // Runs as soon as launch returns, without waiting for the save to complete.
        finish()
    }
}

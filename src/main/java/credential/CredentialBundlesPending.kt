package credential

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorBoundsInfo
import android.window.OnBackInvokedDispatcher
import app.geometry.PositionResult
import app.host.ComponentHost
import app.render.ViewBounds
import app.ui.sheet2.BackCallback
import credential.errors.CredentialStorageException

/** Functions of CredentialBundles.kt that nothing in the app calls; moved out unchanged: they need classes that exist nowhere (GoogleIdCredential, app.host.ComponentHost, app.ui.sheet2.BackCallback, app.geometry.PositionResult, app.render.ViewBounds). */

/**
 * ID and ID token are required, so a missing one throws there and is rethrown wrapped. The name
 * fields, picture URI and phone number may be null.
 */
fun parseCredential(data: Bundle): GoogleIdCredential =
    try {
        GoogleIdCredential(
            id = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID")!!,
            idToken = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN")!!,
            displayName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME"),
            familyName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME"),
            givenName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME"),
            profilePictureUri = if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the typed lookup is used, which returns null unless the stored value
                // is a Uri.
                data.getParcelable(
                    "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                    Uri::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                data.getParcelable<Uri>("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI")
            },
            phoneNumber = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER")
        )
    } catch (e: Exception) {
        // Every failure, including a missing required key, reaches callers as
        // CredentialStorageException with the cause kept.
        throw CredentialStorageException(e)
    }

/**
 * This does nothing when the callback is null or no dispatcher is found. Overlay priority lets
 * this callback take back events before default-priority ones.
 */
fun ComponentHost.registerBackCallback(callback: BackCallback?) {
    if (callback != null) {
        val dispatcher = findOnBackInvokedDispatcher()
        if (dispatcher != null) {
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback)
        }
    }
}

fun ComponentHost.unregisterBackCallback(callback: BackCallback?) {
    if (callback != null) {
        val dispatcher = findOnBackInvokedDispatcher()
        if (dispatcher != null) {
            dispatcher.unregisterOnBackInvokedCallback(callback)
        }
    }
}

/**
 * Editor and handwriting bounds are given the same rectangle.
 */
fun CursorAnchorInfo.Builder.setEditorBounds2(position: PositionResult) {
    val bounds = EditorBoundsInfo.Builder()
        .setEditorBounds(ViewBounds.toRectF(position))
        .setHandwritingBounds(ViewBounds.toRectF(position))
        .build()
    setEditorBoundsInfo(bounds)
}

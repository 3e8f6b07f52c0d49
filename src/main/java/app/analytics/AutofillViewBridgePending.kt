package app.analytics

import android.os.Build
import android.view.View
import android.view.ViewStructure
import android.view.Window
import android.view.WindowManager
import android.view.autofill.AutofillId
import android.view.contentcapture.ContentCaptureSession
import compat.CaptureCasts
import fallbacks.Fallbacks
import hosts.CaptureHost
import wrappers.TypedHolder
import java.util.Objects

/** Members of AutofillViewBridge that nothing in the app calls; moved out unchanged: they need androidx content-capture internals (compat.CaptureCasts, hosts.CaptureHost, wrappers.TypedHolder, Play services measurement). */
// was: class AutofillViewBridge : CaptureHost {
/**
 * The provider constructor stores the provider in session and a fallback in view. The capture
 * methods below cast these fields, so they need the constructor that takes a session and a View.
 */
private class AutofillViewBridgePending {
    val session: Any?
    val view: Any?

    constructor(provider: () -> Any?) {
        val fallback = Fallbacks.standard
        session = provider
        view = fallback
    }

    constructor(session: ContentCaptureSession, view: View) {
        this.session = session
        this.view = view
    }


    fun notifyViewsDisappeared() {
        // ContentCaptureSession exists only from API 29. Below that this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val captureSession = CaptureCasts.asSession(session)
            val idHolder = com.google.android.gms.internal.measurement.e4_2.i(view as View)
            // This throws NullPointerException when the view yields no id holder.
            Objects.requireNonNull(idHolder)
            captureSession.notifyViewsDisappeared(CaptureCasts.asAutofillId(idHolder.value), longArrayOf(Long.MIN_VALUE))
        }
    }

    /**
     * This returns null below API 29.
     */
    fun newAutofillId(virtualId: Long): AutofillId? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val captureSession = CaptureCasts.asSession(session)
            val idHolder = com.google.android.gms.internal.measurement.e4_2.i(view as View)
            Objects.requireNonNull(idHolder)
            return captureSession.newAutofillId(CaptureCasts.asAutofillId(idHolder.value), virtualId)
        }
        return null
    }

    /**
     * This returns null below API 29.
     */
    fun newVirtualViewStructure(autofillId: AutofillId, virtualId: Long): TypedHolder? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val structure = CaptureCasts.asSession(session).newVirtualViewStructure(autofillId, virtualId)
            return TypedHolder(7, structure)
        }
        return null
    }

    fun notifyViewAppeared2(structure: ViewStructure) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CaptureCasts.asSession(session).notifyViewAppeared(structure)
        }
    }

    fun notifyViewDisappeared(autofillId: AutofillId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CaptureCasts.asSession(session).notifyViewDisappeared(autofillId)
        }
    }

    /**
     * On API 29 and later, a session that is not a ContentCaptureSession throws ClassCastException
     * here.
     */
    fun notifyViewTextChanged(autofillId: AutofillId, text: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (session as ContentCaptureSession).notifyViewTextChanged(autofillId, text)
        }
    }
}

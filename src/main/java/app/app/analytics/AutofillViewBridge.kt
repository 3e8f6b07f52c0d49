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

/**
 * The provider constructor stores the provider in session and a fallback in view. The capture
 * methods below cast these fields, so they need the constructor that takes a session and a View.
 */
class AutofillViewBridge : CaptureHost {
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

    companion object {
        @JvmStatic
        fun recordWindowState(window: Window, toolbarVisible: Boolean?, searchVisible: Boolean?, extras: MutableMap<String, Any?>): Unit {
            extras["n_status_color"] = window.statusBarColor
            extras["n_navigation_color"] = window.navigationBarColor
            extras["b_status_translucent"] = (window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
            extras["b_window_dim"] = (window.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0
            extras["n_window_dim"] = window.attributes.dimAmount
            // The contrast-enforcement getters exist only from API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                extras["b_status_contrast"] = window.isStatusBarContrastEnforced
                extras["b_navigation_contrast"] = window.isNavigationBarContrastEnforced
            }
            if (toolbarVisible != null) extras["b_toolbar_visible"] = toolbarVisible
            if (searchVisible != null) extras["b_search_result_visible"] = searchVisible
            return Unit
        }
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

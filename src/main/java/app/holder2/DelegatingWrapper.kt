/*
 * Pairs an integer kind tag with an untyped delegate and a mutable guarded flag; some constructors
 * fix the kind (2 for a Uri, 5 for a string array) and the rest take it from the caller. toString
 * picks its text by kind, and clearGuard resets the flag that hasGuard reports.
 */
package app.holder2

import android.net.Uri
import drm.DrmOptions

class DelegatingWrapper {

    val kind: Int
    val delegate: Any?
    var guarded: Boolean = false

    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun hasGuard(): Boolean {
        return guarded
    }

    override fun toString(): String {

        return when (kind) {
            // Kind 1 requires a DrmOptions delegate, or the cast throws ClassCastException.
            1 -> "DrmLicenseResponse(licenseId=" + (delegate as DrmOptions).licenseId + ", renewed=" + guarded + ")"
            // A null delegate prints "null", since Kotlin's toString on Any? accepts null.
            15 -> if (guarded) "FALL_THROUGH" else delegate.toString()
            else -> super.toString()
        }
    }

    fun clearGuard() {
        guarded = false
    }

    constructor(uri: Uri, guarded: Boolean, flag: Boolean) {
        this.kind = 2
        this.delegate = uri
        this.guarded = guarded
    }

    constructor(kind: Int, mode: Boolean) {
        this.kind = kind
        // Leaves guarded at its default of false.
        this.delegate = null
    }

    constructor(guarded: Boolean, values: Array<String>) {
        this.kind = 5
        this.guarded = guarded
        this.delegate = values
    }

    constructor(delegate: Any?, guarded: Boolean, kind: Int) {
        this.kind = kind
        this.guarded = guarded
        this.delegate = delegate
    }

    constructor(delegate: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.delegate = delegate
        // Guarded is always true here, whatever the arguments.
        this.guarded = true
    }
}

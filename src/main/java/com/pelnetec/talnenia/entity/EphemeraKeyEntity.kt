/*
 * Serializable key record: id, secret, live-mode flag, created and expiry numbers, and a list of
 * associated objects.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class EphemeraKeyEntity {
    var associated_objects: ArrayList<AssociatedObject> = ArrayList()
    var created: Int = 0
    var expires: Int = 0
    var id: String = ""
    var livemode: Boolean = false
    var `object`: String = ""
    var secret: String = ""
}

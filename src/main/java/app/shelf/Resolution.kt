/*
 * Bundles a book action with purchase access, license type, file path and file ID.
 */
package app.shelf

import entity.store.serializers.LicenseType

data class Resolution(
    val action: BookAction,
    val hasPurchasedAccess: Boolean,
    val fileKind: LicenseType,
    val filePath: String,
    val fileId: String
)

package options

import java.io.Serializable

/**
 * The button texts of the dialog that PermissionUtil shows when a permission was refused. It travels
 * to PermissionUtil as the "prompt" intent extra, so it is Serializable.
 */
class PermissionOption(val positiveText: String, val negativeText: String) : Serializable

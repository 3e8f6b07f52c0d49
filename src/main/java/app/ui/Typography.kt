/*
 * An immutable set of thirteen TextStyle values, named h1 through overline and imported under the
 * alias LinkSignupState. The data class supplies equals, hashCode, copy and componentN over all
 * thirteen.
 */
package app.ui

import androidx.compose.ui.text.TextStyle as LinkSignupState

data class Typography(
    val h1: LinkSignupState,
    val h2: LinkSignupState,
    val h3: LinkSignupState,
    val h4: LinkSignupState,
    val h5: LinkSignupState,
    val h6: LinkSignupState,
    val subtitle1: LinkSignupState,
    val subtitle2: LinkSignupState,
    val body1: LinkSignupState,
    val body2: LinkSignupState,
    val button: LinkSignupState,
    val caption: LinkSignupState,
    val overline: LinkSignupState,
)

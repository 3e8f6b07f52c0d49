package com.ralterix.lib.image

import java.io.Serializable

/** How [AlbumSelectorActivity] picks: the picker's title, one or several pictures, and at most how many. */
class AlbumOption : Serializable {
    var maxSelectCount: Int = 1
    var title: String = ""
    var multiSelect: Boolean = false
}

package com.ralterix.lib.image

import java.io.Serializable

/** One picture picked in the album: the local file path it can be read from. */
class AlbumFileEntity(var path: String? = null) : Serializable

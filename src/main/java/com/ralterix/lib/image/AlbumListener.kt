package com.ralterix.lib.image

/** Told what [AlbumSelectorActivity] picked: one picture, or several when multiSelect is set. */
interface AlbumListener {
    fun onSingleSelected(albumFileEntity: AlbumFileEntity)

    fun onMultipleSelected(selectList: MutableList<AlbumFileEntity>)
}

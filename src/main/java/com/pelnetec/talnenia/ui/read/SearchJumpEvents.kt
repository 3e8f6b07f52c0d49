package com.pelnetec.talnenia.ui.read

import com.pelnetec.talnenia.entity.NoteEntity
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Jumps asked for from the in-book search screen: the chapter href and the search highlight of the
 * picked passage. The open reader collects them; with no reader open a jump is dropped.
 */
object SearchJumpEvents {
    private val jumps = MutableSharedFlow<Pair<String, NoteEntity>>(extraBufferCapacity = 1)

    val events: SharedFlow<Pair<String, NoteEntity>> = jumps.asSharedFlow()

    suspend fun emit(href: String, selection: NoteEntity) {
        jumps.emit(href to selection)
    }
}

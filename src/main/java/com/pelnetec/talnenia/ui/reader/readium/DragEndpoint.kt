package com.pelnetec.talnenia.ui.reader.readium

/** Which end of a text selection the user is dragging: its start handle or its end handle. */
enum class DragEndpoint { START, END }

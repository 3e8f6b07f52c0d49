package com.pelnetec.talnenia.ui.reader.readium

data class NonReadableRangeSnapshot(
    val all: List<Any?>,
    val images: List<Any?>,
)

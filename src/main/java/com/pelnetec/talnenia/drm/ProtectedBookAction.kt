package com.pelnetec.talnenia.drm

/** How a protected book's file reaches its new directory during migration. */
enum class ProtectedBookAction {
    MOVE,
    COPY,
}

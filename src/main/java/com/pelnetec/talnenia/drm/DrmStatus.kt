package com.pelnetec.talnenia.drm

/** The outcome of migrating one protected book's files. */
enum class DrmStatus {
    MIGRATED,
    PENDING,
    MISSING,
}

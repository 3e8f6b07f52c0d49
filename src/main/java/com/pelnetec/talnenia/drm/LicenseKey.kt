package com.pelnetec.talnenia.drm

/** Identifies a protected book file waiting to be downloaded again: its user, resource and file. */
data class LicenseKey(val userId: String, val resourceId: String, val fileId: String)

package com.pelnetec.talnenia.drm

/** A renewal job for the next license due time. */
data object DueHandle : DrmHandle

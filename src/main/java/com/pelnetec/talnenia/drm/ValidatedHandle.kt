package com.pelnetec.talnenia.drm

/** A renewal job asked for by a validated network signal: run it at once. */
data object ValidatedHandle : DrmHandle

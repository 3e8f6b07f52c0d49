package com.pelnetec.talnenia.drm

/** A renewal-gate answer that needs no job and no log: the signal is ignored. */
data object ShelfRefreshBlock : ScheduleHandle

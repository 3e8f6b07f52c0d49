package com.pelnetec.talnenia.drm

/** A renewal-gate answer that needs no job and no log. */
data object DownloadStore : ScheduleHandle

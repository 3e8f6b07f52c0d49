package com.pelnetec.talnenia.tools.download

import java.io.File

/** Settings and callbacks for downloading one artifact into [file]. */
class DownloadConfig(
    val artifact: drm.DrmArtifact,
    val file: File,
    val onProgress: (DownloadTask) -> Unit,
    val onError: () -> Unit,
    val onFailure: () -> Unit,
    val onSuccess: (String, String) -> Unit,
    val onRetry: () -> Unit,
    val onPause: (String, String) -> Unit = { _, _ -> },
    val clock: () -> Long = System::currentTimeMillis,
    val onResume: (DownloadTask) -> Unit,
    val retryable: Boolean = true,
    val transform: (Boolean) -> Unit = { if (it) onFailure() else onRetry() },
    /** Backoff jitter source. */
    val random: () -> Double = Math::random,
    val onCancel: () -> Unit,
    val hash: () -> Long,
    val onComplete: (String) -> Unit = {},
)

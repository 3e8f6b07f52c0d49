package com.pelnetec.talnenia.tools.download

/**
 * Sent to the download manager's command loop when the app enters or leaves the foreground: the
 * pending files are scheduled again under the session's new foreground flag.
 */
data object ForegroundChanged : DownloadCallback

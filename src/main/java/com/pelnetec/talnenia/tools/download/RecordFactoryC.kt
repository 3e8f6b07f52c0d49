package com.pelnetec.talnenia.tools.download

/**
 * Sent to the download manager's command loop by onLogout: every running task is ended, all
 * entries are closed and the prompt is cleared.
 */
data object RecordFactoryC : DownloadCallback

package com.pelnetec.talnenia.tools.download

/**
 * Sent to the download manager's command loop after a network change: paused entries are
 * reconsidered under the new network.
 */
data object RecordFactoryD : DownloadCallback

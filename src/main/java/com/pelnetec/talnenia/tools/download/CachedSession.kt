package com.pelnetec.talnenia.tools.download

import drm.EpochBlockingRunner

/**
 * The account session a [DownloadSession3] loaded (its runner), or null before it is loaded. The
 * copies of a session made for one permit share the same holder.
 */
class CachedSession {
    @Volatile
    var state: EpochBlockingRunner? = null
}

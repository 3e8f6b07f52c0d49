package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.PublicationProfile

/** 重扫画像 + 耗时 + 体量快照。 */
internal data class ReaderPublicationProfileRescan(val profile: PublicationProfile, val elapsedMs: Long, val scanVolume: ParseStats)

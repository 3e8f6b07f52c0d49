package com.pelnetec.talnenia.tools.download

/** The plain transfer: the file is fetched from its download address as it is (no DRM v2 artifact). */
object DefaultTransfer : TransferSpec {
    override fun toString(): String = "DownloadTransferSpec.Default"
}

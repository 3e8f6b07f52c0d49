package app.epub

/**
 * The configuration a [com.pelnetec.talnenia.tools.download.DownloadSession] is built with. The
 * session keeps it as `config` and reads none of it yet, so it has no members.
 */
class RecordFactoryG

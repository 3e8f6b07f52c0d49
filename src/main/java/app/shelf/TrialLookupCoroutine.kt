package app.shelf

import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadSession
import entity.store.serializers.LicenseType

/** 以试读授权、按文件 ID 处理 [session] 的挂起代码块。 */
internal fun lookupTrial(session: DownloadSession): suspend (String) -> Any? = { fileId ->
    DownloadManager.ioHelper.p(fileId, LicenseType.TRIAL, session)
}

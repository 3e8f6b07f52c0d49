package app.tts4

import com.pelnetec.talnenia.constants.APPDistributionChannel
import com.pelnetec.talnenia.entity.APKDownloadUrlEntity
import com.pelnetec.talnenia.entity.UpgradeEntity
import com.pelnetec.talnenia.network.TalneNiaApi

/** The app-upgrade calls of the backend: the latest version of a channel and an APK's address. */
class UpgradeApi internal constructor(private val api: TalneNiaApi) {

    /** The latest version the server offers on [channel]; null when it sends none. */
    suspend fun checkLatestVersion(channel: APPDistributionChannel): UpgradeEntity? = api.checkAppVersion(channel)

    /** Where the APK file [fileId] of [channel] is downloaded from. */
    suspend fun getAppDownloadUrl(fileId: String, channel: APPDistributionChannel): APKDownloadUrlEntity? =
        api.getAppDownloadUrl(fileId, channel)
}

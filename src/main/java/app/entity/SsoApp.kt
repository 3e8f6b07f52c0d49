package app.entity

import app.constants.Platform

enum class SsoApp(val appId: String) {
    BibleInternational("YOUR_BIBLE_INTERNATIONAL_APP_ID"),
    BibleClassic("YOUR_BIBLE_CLASSIC_APP_ID"),
    TalneNia("YOUR_TALNENIA_APP_ID"),
    Unknown("");

    companion object {
        /**
         * Only the two Bible apps are listed; TalneNia and Unknown are left out.
         */
        val ORDERED: List<SsoApp> = listOf(BibleInternational, BibleClassic)

        /**
         * Package names that appear in no record map to Unknown.
         */
        fun findAppByPackageName(packageName: String): SsoApp =
            SsoPeerRecords.records.firstOrNull { it.packageName == packageName }?.product ?: Unknown

        /**
         * Unknown is excluded from the match, so only a listed app id can resolve to a real app;
         * every other input gives Unknown.
         */
        fun findAppByAppId(appId: String): SsoApp =
            entries.firstOrNull { it != Unknown && it.appId == appId } ?: Unknown
    }

    // 给定 Android 包名 packageName，找到对应记录并返回其签名证书 SHA-256 集合。
    fun androidCertSha256(packageName: String): Set<String> =
        SsoPeerRecords.records.firstOrNull { it.product == this && it.packageName == packageName }?.certificates
            ?: emptySet()

    // 安卓端的各合作包：release 取 isProdEnv = true，debug 取 isProdEnv = false。
    fun androidPackages(isRelease: Boolean): List<String> =
        SsoPeerRecords.records.filter { it.product == this && it.isProdEnv == isRelease }.map { it.packageName }

    // 合作包 ClientId：release 取 isProdEnv = true，debug 取 isProdEnv = false。
    fun clientId(platform: Platform, isRelease: Boolean): String {
        // The first record for this app and environment wins, so any later matching record is
        // ignored. With no record, the result is an empty string.
        val record = SsoPeerRecords.records.firstOrNull { it.product == this && it.isProdEnv == isRelease }
        return (if (platform == Platform.Android) record?.clientIdAndroid else record?.clientIdIos) ?: ""
    }

    // 授权页 Activity 的类名；Unknown 没有对应的类。
    val androidSignActivityClass: String
        get() = when (this) {
            TalneNia -> "com.pelnetec.talnenia.auth.sso.SsoSignActivity"
            Unknown -> ""
            else -> "com.wdbible.app.wedevotebible.sso.SsoSignActivity"
        }
}

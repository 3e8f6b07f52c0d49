package com.pelnetec.talnenia.constants

/**
 * Each environment fixes five base URLs. Only feedbackEndpoint values end with a slash, so path
 * joining sees both forms.
 */
enum class AppEnvironment(
    val wdBibleEndpoint: String,
    val talneNiaEndpoint: String,
    val ssoEndpoint: String,
    val imageServerEndpoint: String,
    val feedbackEndpoint: String,
) {
    // 测试环境
    TEST(
        wdBibleEndpoint = "https://api.test.example",
        talneNiaEndpoint = "https://bookapi.test.example",
        ssoEndpoint = "https://web.test.example",
        imageServerEndpoint = "https://img.test.example/media/download",
        feedbackEndpoint = "https://alc.test.example/",
    ),

    // 生产环境
    PROD(
        wdBibleEndpoint = "https://api.primary.example",
        talneNiaEndpoint = "https://api.library.example",
        ssoEndpoint = "https://portal.example",
        imageServerEndpoint = "https://d1.cdn.example",
        feedbackEndpoint = "https://t.alc.feedback.example/",
    ),
    // 内部环境
    INNER(
        wdBibleEndpoint = "https://api.inner.example",
        talneNiaEndpoint = "https://bookapi.inner.example",
        ssoEndpoint = "https://web.inner.example",
        imageServerEndpoint = "https://img.inner.example/media/download",
        feedbackEndpoint = "https://alc.inner.example/",
    ),

    /**
     * BETA repeats PROD's endpoints exactly; editing one leaves the other unchanged.
     */
    BETA(
        wdBibleEndpoint = "https://api.primary.example",
        talneNiaEndpoint = "https://api.library.example",
        ssoEndpoint = "https://portal.example",
        imageServerEndpoint = "https://d1.cdn.example",
        feedbackEndpoint = "https://t.alc.feedback.example/",
    );

    /** The app's id at the auth center; one id in every environment. */
    fun getAppId(): String = "talnenia"

    /** PROD and BETA serve the production backend; SSO uses the partners' release packages there. */
    fun isProdEnv(): Boolean = this == PROD || this == BETA

    /** The auth center's client id of the Android app. */
    fun getClientIdAndroid(): String = "talnenia-android"

    /** The auth center's client id of the iOS app. */
    fun getClientIdIos(): String = "talnenia-ios"

    /** The auth center (the SSO portal) serves an environment that has an SSO endpoint. */
    fun getAuthCenterEnabled(): Boolean = ssoEndpoint.isNotEmpty()

    /** The lowest level the app logger prints here: every level in test and inner builds, INFO and above for users. */
    val napierLogLevel: app.logging.LogLevel2
        get() = if (this == PROD || this == BETA) app.logging.LogLevel2.INFO else app.logging.LogLevel2.VERBOSE
}

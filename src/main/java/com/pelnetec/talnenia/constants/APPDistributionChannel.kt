package com.pelnetec.talnenia.constants

/**
 * Where an app build is distributed; [value] travels as the "distributionChannel" query parameter
 * of the version check and the APK download address.
 */
enum class APPDistributionChannel(val value: String) {
    ANDROID("android"),
}

package com.pelnetec.talnenia.base

import app.tts4.SdkInitializer

/** Addresses of the account api calls that go through PresenterUtil. */
object ApiConfig {
    /** The signed-in user's profile, on the bible endpoint. */
    @JvmStatic
    fun getUserInfoApi(): String = SdkInitializer.requireSdk().config.getBibleEndpoint() + "/v2/user/info"
}

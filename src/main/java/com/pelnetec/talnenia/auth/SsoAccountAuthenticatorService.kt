/*
 * Hosts an SSO account authenticator and returns its binder to every client that binds. The
 * authenticator is created on the first bind, using this service.
 */
package com.pelnetec.talnenia.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.sso.SsoAccountAuthenticator

/**
 * SSO account authenticator service.
 */
class SsoAccountAuthenticatorService : Service() {
    private val authenticator by lazy { SsoAccountAuthenticator(this) }

    override fun onBind(intent: Intent?): IBinder = authenticator.iBinder
}

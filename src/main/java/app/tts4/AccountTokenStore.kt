package app.tts4

import android.content.Context
import app.vault.TokenState
import app.vault.TokenStore

/**
 * The token vault of the SDK: the signed-in user's token (the JSON of app.entity.Token) under
 * "user_token" in the SDK's account store, the same entry [AccountSession] reads.
 */
class AccountTokenStore(context: Context) : TokenStore {

    private val store = context.getSharedPreferences("sdk_account", Context.MODE_PRIVATE)

    override fun getState(): TokenState =
        if (store.contains("user_token")) TokenState.AVAILABLE else TokenState.EMPTY

    override fun write(token: String) {
        store.edit().putString("user_token", token).apply()
    }

    override fun clear() {
        store.edit().remove("user_token").apply()
    }

    override fun prepare(): TokenState = getState()

    override fun read(): String? = store.getString("user_token", null)
}

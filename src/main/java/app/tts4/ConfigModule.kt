package app.tts4

import android.content.Context
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import data.ConfigRepository

/**
 * The configuration part of the SDK runtime: [repository] keeps the SDK's own values (such as the
 * counters of the CFT connection mode) in the "sdk_config" preferences.
 */
class ConfigModule(context: Context) {
    val repository = ConfigRepository(
        ConfigRepository.Storage(PublicationProfileStore(context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE)))
    )
}

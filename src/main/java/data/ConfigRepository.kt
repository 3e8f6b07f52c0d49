package data

import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore

/** The SDK's configuration values, read and written through [storage]. */
class ConfigRepository(val storage: Storage) {

    /** Where the values live: [backend] is the preferences store that holds them. */
    class Storage(val backend: PublicationProfileStore)
}

package app.settings

/** A source a setting value is read from (a stored preference, a server default). */
interface SettingSource

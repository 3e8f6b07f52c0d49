package app.logging

/** The app's log front under the name some callers give it (message first, then the tag). */
typealias AppLogger = EventLogger

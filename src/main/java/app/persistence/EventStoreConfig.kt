package app.persistence

/** Limits of the event store (size, age, batch). */
interface EventStoreConfig

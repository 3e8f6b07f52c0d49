package app.persistence

/** Stores the events waiting to be sent. */
interface EventRepository

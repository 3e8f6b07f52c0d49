package app.persistence

/** Runs event-store work in one critical section. */
interface SynchronizationGuard

package app.token

/** Identifies one payment attempt; tokens compare by identity, so a stale attempt never matches a new one. */
class AttemptToken

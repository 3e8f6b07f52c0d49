package app.locator

/** The located text was not found: neither at its offset nor anywhere else in the chapter. */
object NoMatch : LocatorMatch

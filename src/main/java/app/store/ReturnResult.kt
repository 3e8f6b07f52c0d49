package app.store

/** What a browser-switch return carried: app.browserswitch.ReturnSuccess or ReturnCanceled. */
interface ReturnResult

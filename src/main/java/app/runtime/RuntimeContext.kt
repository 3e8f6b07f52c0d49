package app.runtime

/** The Android context of the transport runtime. */
interface RuntimeContext

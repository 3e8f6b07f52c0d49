package app.transportapi

/** Turns an event payload into the bytes that are sent. */
fun interface PayloadTransformer {
    fun apply(payload: Any?): Any?
}

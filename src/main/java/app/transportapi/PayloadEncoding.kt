package app.transportapi

/** The wire encoding of event payloads, by name (for example "proto" or "json"). */
data class PayloadEncoding(val name: String)

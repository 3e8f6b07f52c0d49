package app.transportapi

/** An event handed to a transport: its payload and the priority it is to be sent with. */
class TransportEvent(val payload: Any?, val priority: Any?)

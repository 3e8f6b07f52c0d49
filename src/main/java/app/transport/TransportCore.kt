package app.transport

import app.timing.TimeSource

/** The transport runtime: its scheduler and the wall and uptime clocks events are stamped with. */
class TransportCore(val scheduler: Any, val eventClock: TimeSource, val uptimeClock: TimeSource)

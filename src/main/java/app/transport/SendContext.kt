package app.transport

/** Where and how events are sent: the backend's name and the priority. */
data class SendContext(val backendName: String, val priority: Any?) {
    fun withPriority(priority: Any?): SendContext = copy(priority = priority)
}

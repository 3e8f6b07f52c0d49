package netstatus

/** The kind of network the device is on; AUTO, as a subscription mode, takes every kind. */
enum class NetType {
    AUTO,
    WIFI,
    MOBILE,
    NONE,
}

package bundle

/**
 * Three values handed over together; [kind] says which set they are (10: a DRM licence manager's
 * root directory, client key and record config).
 */
class ValueBundle(val first: Any?, val second: Any?, val third: Any?, val kind: Int)

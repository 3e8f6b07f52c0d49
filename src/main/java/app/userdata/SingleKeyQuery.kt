package app.userdata

/** A query whose statement takes one key, bound by QueryParamBinder at position 1. */
interface SingleKeyQuery {
    val key: String?
}

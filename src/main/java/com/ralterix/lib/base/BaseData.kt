package com.ralterix.lib.base

/**
 * The envelope of every backend answer: errno (200 means success), msg and the payload data.
 * Gson fills it from the response text; a new one (errno 0) stands for an answer that could not be
 * read, and the request code sets errno and msg itself then.
 */
class BaseData<T> {
    var errno: Int = 0
    var msg: String? = null
    var data: T? = null
}

/*
 * Puts off building a body until it is first used: every read goes through getResource, which
 * calls the loader once, keeps the body in _resource and forwards the call to it.
 */
package app.body

import app.core.AbsoluteUrl
import app.result.ResultBase

class LazyBody(@JvmField val loader: suspend () -> Body) : Body {
    @JvmField
    var _resource: Body? = null

    override suspend fun contentLength(): ResultBase {
        return getResource().contentLength()
    }

    override suspend fun readBytes(): ResultBase {
        return getResource().readBytes()
    }

    override fun peekCache(): AbsoluteUrl? {
        return null
    }

    override suspend fun slice(range: LongRange?): ResultBase {
        return getResource().slice(range)
    }

    suspend fun getResource(): Body {
        if (_resource == null) {
            _resource = loader.invoke()
        }
        val body = _resource
        if (body == null) {
            throw UninitializedPropertyAccessException("lateinit property _resource has not been initialized")
        }
        return body
    }

    /**
     * Closes only a body that was actually loaded, so closing before any read never calls the
     * loader.
     */
    override fun close() {
        _resource?.close()
    }

    /**
     * Shows the loaded body, or an ellipsis while nothing has been loaded yet.
     */
    override fun toString(): String {
        return if (_resource != null) {
            "${LazyBody::class.java.simpleName}($_resource)"
        } else {
            "${LazyBody::class.java.simpleName}(...)"
        }
    }
}

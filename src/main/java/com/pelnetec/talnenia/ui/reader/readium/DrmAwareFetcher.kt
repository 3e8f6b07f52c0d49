/*
 * Resolves a resource link for an open WDRM v2 container and returns it wrapped in a guard, or a
 * fixed error response. The container's resources are wrapped in a FilteredContainer and passed to
 * the delegate. The resource it returns is re-wrapped in a GuardedResourceLoader, which must
 * register with DrmResourceRegistry before it is handed out. Every failure path, including a null
 * or unexpected delegate result and any thrown exception, ends in the same error response.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.drm.DrmResourceRegistry
import app.epub.util.DrmFormat
import java.util.concurrent.CancellationException
import app.reader5.ReaderStore

internal class DrmAwareFetcher(
    private val container: ReaderStore,
    private val delegate: ResourceResolver
) : l00.e_2 {
    override suspend fun a(link: s00.a_2, href: String): q00.q_2 {
        // Only resource assets of an open WDRM v2 container are handled.
        if (link !is s00.m || container.isClosed() || container.store != DrmFormat.WDRM_V2) {
            return drmErrorResponse()
        }

        val filteredContainer = FilteredContainer(link.b, container)
        return try {
            // The nullable cast lets an empty result fall through to the error branch below
            // instead of throwing.
            val protected = delegate.a(s00.m(link.a, filteredContainer), href).a() as l00.d_2?
            val protectedResource = (protected?.a as? s00.m) ?: run {
                filteredContainer.close()
                return drmErrorResponse()
            }
            val guardedContainer = GuardedResourceLoader(protectedResource.b, container)
            // A failed registration, or a container closed while the delegate was working,
            // discards the guard rather than returning a resource tied to a dead session.
            if (!DrmResourceRegistry.attach(guardedContainer, container) || container.isClosed()) {
                guardedContainer.close()
                return drmErrorResponse()
            }
            q00.p_2(l00.d_2(s00.m(link.a, guardedContainer)))
        } catch (exception: CancellationException) {
            filteredContainer.close()
            throw exception
        } catch (exception: Exception) {
            filteredContainer.close()
            drmErrorResponse()
        }
    }

    private fun drmErrorResponse(): q00.o_2 {
        // Fixed message with code 0, shared by every failure path.
        return q00.o_2(l00.b_2(v00.p_2("DRM \u5bb9\u5668\u65e0\u6548\u6216\u4f1a\u8bdd\u5df2\u5931\u6548", 0)))
    }
}

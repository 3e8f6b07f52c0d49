/*
 * Opens a native session by copying the key bytes and the wrapped key into direct buffers and
 * passing them to the host's session creator. A positive session id is then bound to the license
 * through storeLicenseNative. Any other result returns 0. Both buffers are zeroed in finally on
 * every path.
 */
package com.pelnetec.talnenia.drm

import java.nio.ByteBuffer

internal class NativeSessionFunction(
  private val wrappedKey: ByteArray,
  private val sessionHost: DownloadListener,
  private val bindingKey: ByteArray,
  private val licenseId: String,
  private val deviceId: String,
  private val appId: String
) : (KeyMaterial) -> Long {
  override fun invoke(material: KeyMaterial): Long {
    val keyBuffer = ByteBuffer.allocateDirect(material.keyBytes.size)
    val wrappedBuffer = ByteBuffer.allocateDirect(wrappedKey.size)
    return try {
      // The position is reset to 0 after put so the native side reads from the start.
      keyBuffer.put(material.keyBytes).position(0)
      wrappedBuffer.put(wrappedKey).position(0)
      (sessionHost.sessionCreator as NativeVaultSessionCreator).openNativeSession(keyBuffer, material.keyBytes.size, wrappedBuffer, wrappedKey.size).takeIf { it > 0L }?.also { sessionId ->
        sessionHost.storeLicenseNative(sessionId, bindingKey, material.ivBytes, licenseId, deviceId, appId, material.length)
      } ?: 0L
    } finally {
      keyBuffer.zeroOut()
      wrappedBuffer.zeroOut()
    }
  }

}

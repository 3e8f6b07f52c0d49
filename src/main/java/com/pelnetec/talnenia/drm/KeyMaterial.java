/*
 * Immutable bundle of key bytes, IV bytes and a length; the arrays are stored as given, not
 * copied.
 */
package com.pelnetec.talnenia.drm;

public final class KeyMaterial {
   public final byte[] keyBytes;
   public final byte[] ivBytes;
   public final long length;

   public KeyMaterial(byte[] keyBytes, byte[] ivBytes, long length) {
      this.keyBytes = keyBytes;
      this.ivBytes = ivBytes;
      this.length = length;
   }
}

/*
 * Pairs an input byte array with an output array slot that starts null.
 */
package com.pelnetec.talnenia.drm;

public final class BufferedPayload implements PayloadMarker {
   public final byte[] data;
   public byte[] output;

   public BufferedPayload(byte[] data) {
      this.data = data;
      this.output = null;
   }
}

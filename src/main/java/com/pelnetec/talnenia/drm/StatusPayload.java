/*
 * Immutable holder of a numeric code, a message string, a data byte array and payload metadata,
 * each set once in the constructor.
 */
package com.pelnetec.talnenia.drm;

import metadata.PayloadMetadata;

public final class StatusPayload {
   public final int code;
   public final String message;
   public final byte[] data;
   public final PayloadMetadata metadata;

   public StatusPayload(int code, String message, byte[] data, PayloadMetadata metadata) {
      this.code = code;
      this.message = message;
      this.data = data;
      this.metadata = metadata;
   }
}

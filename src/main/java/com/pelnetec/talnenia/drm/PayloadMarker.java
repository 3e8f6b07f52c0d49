/*
 * Empty marker interface with no methods, implemented by BufferedPayload.
 */
package com.pelnetec.talnenia.drm;

public interface PayloadMarker {
}

/*
 * Marker interface with no methods, implemented by handle types such as Fallback.
 */
package com.pelnetec.talnenia.drm;

public interface DrmHandle {
}

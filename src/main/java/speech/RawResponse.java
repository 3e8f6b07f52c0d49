/*
 * Holds one speech response: status code, content type, trace id, raw body bytes, optional
 * duration, cache key and whether it came from a cache.
 */
package speech;

import ui.layout.HashUtils;

public final class RawResponse {
    public final int status;
    public final String contentType;
    public final String traceId;
    public final byte[] bytes;
    /**
     * Boxed Long, so it can hold null when no duration is known.
     */
    public final Long durationMillis;
    public final String cacheKey;
    public final boolean isCached;

    public RawResponse(int status, String contentType, String traceId, byte[] bytes, Long durationMillis, String cacheKey, boolean isCached) {
        this.status = status;
        this.contentType = contentType;
        this.traceId = traceId;
        this.bytes = bytes;
        this.durationMillis = durationMillis;
        this.cacheKey = cacheKey;
        this.isCached = isCached;
    }

    /**
     * No equals or hashCode is defined, so two responses compare by identity even with equal
     * fields.
     */
    public final String toString() {
        // Prints the byte count, not the bytes; bytes.length is read unchecked, so bytes must be
        // non-null here.
        return HashUtils.prefixed("SpeechTtsRawResponse(status=", this.status, ", contentType=", this.contentType, ", bytes=").append(this.bytes.length).append(", traceId=").append(this.traceId).append(")").toString();
    }
}

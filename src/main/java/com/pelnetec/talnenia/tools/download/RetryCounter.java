/*
 * Mutable holder for a retry count that starts at 0 and that callers update in place through the
 * shared object.
 */
package com.pelnetec.talnenia.tools.download;

public final class RetryCounter {
   public int retryCount;
}

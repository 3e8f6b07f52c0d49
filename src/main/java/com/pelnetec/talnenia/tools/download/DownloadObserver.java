/*
 * Empty interface: implementing it adds no methods, so it serves only as a type to check or pass
 * around.
 */
package com.pelnetec.talnenia.tools.download;

public interface DownloadObserver {
}

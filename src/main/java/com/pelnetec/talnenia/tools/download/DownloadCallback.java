/*
 * Declares an empty interface with no members, usable only as a type.
 */
package com.pelnetec.talnenia.tools.download;

public interface DownloadCallback {
}

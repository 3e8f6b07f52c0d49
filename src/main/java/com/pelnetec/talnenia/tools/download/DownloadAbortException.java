/*
 * Checked exception with no message and no fields, so callers can tell it apart only by its type.
 */
package com.pelnetec.talnenia.tools.download;

public final class DownloadAbortException extends Exception {
}

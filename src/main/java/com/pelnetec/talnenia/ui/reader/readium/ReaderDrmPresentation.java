/*
 * Immutable pair of an int message value and a retryable flag, compared and hashed by both fields.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderDrmPresentation {
    public final int message;
    public final boolean retryable;

    public ReaderDrmPresentation(int message, boolean retryable) {
        this.message = message;
        this.retryable = retryable;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof ReaderDrmPresentation) && this.message == ((ReaderDrmPresentation) other).message && this.retryable == ((ReaderDrmPresentation) other).retryable;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Message 5 with retryable true hashes to 5*31 + 1231 = 1386, since Boolean.hashCode(true)
        // is 1231.
        return Boolean.hashCode(this.retryable) + (Integer.hashCode(this.message) * 31);
    }

    @Override
    public final String toString() {
        return "ReaderDrmPresentation(message=" + this.message + ", retryable=" + this.retryable + ")";
    }
}

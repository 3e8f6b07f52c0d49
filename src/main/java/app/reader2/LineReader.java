/*
 * Reads lines from a file stream through its own 8 KB byte buffer, decoding each line with the
 * configured charset. readLine first scans the bytes already buffered for LF; if none is found, it
 * copies them into a LineBuffer and keeps refilling until an LF appears. bufferPos and bufferLimit
 * mark the unread part of buffer and persist between calls. readLine and close both lock on the
 * source stream, and close nulls the buffer so later reads throw.
 */
package app.reader2;

import app.text.CharsetHolder;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class LineReader implements Closeable {
    public final int mode;
    public final InputStream source;
    public final Charset charset;

    public byte[] buffer;
    public int bufferPos;
    public int bufferLimit;

    public LineReader(FileInputStream in, Charset charset, int mode) {
        super();
        this.mode = mode;
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        // Mode 1 accepts a different charset than the other modes
        Charset supported = mode == 1 ? CharsetHolder.utf8 : ReaderCharsets.defaultCharset;
        if (charset.equals(supported)) {
            source = in;
            this.charset = charset;
            buffer = new byte[8192];
        } else {
            throw new IllegalArgumentException("Unsupported encoding");
        }
    }

    public String readLine() throws IOException {
        // Locks on the stream that close also locks on, so close can't null the buffer in the
        // middle of a read.
        synchronized (source) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }
            // Read more data if necessary
            if (bufferPos >= bufferLimit) {
                int read = source.read(buffer, 0, buffer.length);
                // End of input throws EOFException instead of returning null, so callers must
                // catch it to stop reading.
                if (read == -1) throw new EOFException();
                bufferPos = 0;
                bufferLimit = read;
            }
            // Try to find LF in the buffered data
            for (int i = bufferPos; i != bufferLimit; i++) {
                if (buffer[i] == '\n') {
                    // A CR right before LF is dropped, e.g. bytes "ab\r\n" from bufferPos 0 give i
                    // = 3, endOfLine = 2 and the line "ab"; the i != bufferPos guard keeps a bare
                    // LF line from looking at a byte that belongs to the previous line.
                    int endOfLine = (i != bufferPos && buffer[i - 1] == '\r') ? i - 1 : i;
                    // Decoding by charset name uses the String constructor that can throw
                    // UnsupportedEncodingException, an IOException.
                    String s = new String(buffer, bufferPos, endOfLine - bufferPos, charset.name());
                    bufferPos = i + 1;
                    return s;
                }
            }
            // Use a buffer to accumulate the line
            var out = new LineBuffer(this, bufferLimit - bufferPos + 80, mode == 0 ? 0 : 1);

            while (true) {
                // Append a substring of the buffered data, because LF was not found
                out.write(buffer, bufferPos, bufferLimit - bufferPos);

                // Read more data
                bufferLimit = -1;
                // bufferLimit was set to -1 just before this read, so if read throws, the next
                // readLine sees an empty buffer and refills instead of returning bytes already
                // copied out.
                bufferLimit = source.read(buffer, 0, buffer.length);
                // Input that ends partway through a line throws here, and the bytes gathered in
                // out are not returned.
                if (bufferLimit == -1) throw new EOFException();
                bufferPos = 0;

                // Try to find LF in the buffered data, and return the line if successful
                for (int i = 0; i != bufferLimit; i++) {
                    if (buffer[i] != '\n') continue;
                    // bufferPos is 0 here, so nothing is written when LF is the first byte of the
                    // fresh buffer.
                    if (i != bufferPos) {
                        out.write(buffer, bufferPos, i - bufferPos);
                    }
                    // Bytes after the LF stay in buffer for the next call.
                    bufferPos = i + 1;
                    return out.toString();
                }
            }
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (source) {
            // A second close finds buffer null and does nothing, so the stream is closed only
            // once.
            if (buffer != null) {
                buffer = null;
                source.close();
            }
        }
    }
}

/*
 * Opens a file for appending and writes to it through a Sentry-instrumented stream, a UTF-8 writer
 * and an 8192-character buffer, keeping the ShardInfo alongside. The constructor throws
 * FileNotFoundException when the file cannot be opened. Buffered text reaches the file only on
 * flush or close.
 */
package app.diagnostics2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import app.reader.text.ShardInfo;

public final class LogStoreProvider {
    public Object settingsProvider;
    public final Object sessionProvider;

    public LogStoreProvider(ShardInfo shardInfo, File file) throws FileNotFoundException {
        this.settingsProvider = shardInfo;
        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
        this.sessionProvider = new BufferedWriter(new OutputStreamWriter(io.sentry.instrumentation.file.SentryFileOutputStream.Factory.create(fileOutputStream, file, true), kotlin.text.Charsets.UTF_8), 8192);
    }
}

package app.diagnostics2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import app.reader.text.ShardInfo;
import eventlog.EventLog;
import eventlog.EventLogSession;
import eventlog.EventLogSettings;

/**
 * Serves EventLog instances. The file constructor stores a BufferedWriter where the factory
 * constructor stores a session factory.
 */
public final class LogStoreProvider implements zh.b_2 {
    public Object settingsProvider;
    public final Object sessionProvider;

    public LogStoreProvider(ShardInfo shardInfo, File file) throws FileNotFoundException {
        this.settingsProvider = shardInfo;
        // Opened in append mode, so earlier log lines survive, and a missing or unwritable path
        // throws FileNotFoundException here.
        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
        // The writer buffers 8192 characters, so unflushed lines are lost if the writer is dropped
        // without flushing.
        this.sessionProvider = new BufferedWriter(new OutputStreamWriter(n8.d_2.o(file, fileOutputStream, true), jw.c_2.a), 8192);
    }

    @Override // zh.b_2
    public Object get() {
        // Each call builds a new EventLog from freshly obtained settings and session objects.
        EventLogSettings settings = (EventLogSettings) ((ts.a_2) this.settingsProvider).get();
        EventLogSession session = (EventLogSession) ((zh.c_2) this.sessionProvider).get();
        return new EventLog(settings, session);
    }

    public LogStoreProvider(zh.c_2 settingsFactory, zh.c_2 sessionFactory) {
        this.settingsProvider = settingsFactory;
        this.sessionProvider = sessionFactory;
    }
}

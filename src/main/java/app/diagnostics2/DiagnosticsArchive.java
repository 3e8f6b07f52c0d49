/*
 * Finds and streams one diagnostics zip in a directory. findFreshArchive returns the file only
 * when it was modified less than 24 hours before the time from timeSource, and deletes it once it
 * is older. writeArchive copies that file to a stream in 16 KiB chunks. Both use one static
 * ReentrantLock, so across all instances only one thread checks or copies at a time. Because the
 * lock is reentrant, writeArchive can call findFreshArchive while already holding it.
 */
package app.diagnostics2;

import com.google.android.gms.internal.measurement.g5_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import app.reader.text.ExportConfig;
import kotlin.jvm.functions.Function0;
import settings.ArchiveSettings;

public final class DiagnosticsArchive {
    public static final ReentrantLock lock = new ReentrantLock();
    public final ArchiveSettings config;
    public final File directory;
    public final Function0 timeSource;
    public final ExportConfig uploader;

    public DiagnosticsArchive(File file, ArchiveSettings archiveSettings, ExportConfig exportConfig, Function0 function0) {
        WallClock clock = WallClock.INSTANCE;
        this.directory = file;
        this.config = archiveSettings;
        this.uploader = exportConfig;
        this.timeSource = function0;
    }

    public final File findFreshArchive() {
        try {
            lock.lock();
            try {
                File file = new File(this.directory, "diagnostics-REDACTED.zip");
                if (!file.isFile()) {
                    return null;
                }
                // 86400000 ms is 24 hours; with now 100,000,000 and lastModified 20,000,000, the
                // age is 80,000,000, so the file is returned. A clock earlier than the file time
                // gives a negative age, which also counts as fresh.
                if (((Number) this.timeSource.invoke()).longValue() - file.lastModified() < 86400000) {
                    return file;
                }
                // An expired file is deleted and null is returned; if deletion fails, an
                // IOException is thrown so that a stale archive is never reported as simply
                // absent.
                if (file.delete()) {
                    return null;
                }
                throw new IOException("无法清理过期日志包");
            } finally {
                lock.unlock();
            }
        } catch (Throwable th) {
            // Any Throwable, including the IOException above, is rethrown unchanged even though
            // the method declares none.
            throw sneakyThrow(th);
        }
    }

    public final File writeArchive(OutputStream outputStream) throws IOException, InterruptedException {
        // Checks for cancellation before waiting; lockInterruptibly then lets a caller blocked on
        // the lock abort with InterruptedException.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("保存已取消");
        }
        ReentrantLock reentrantLock = lock;
        reentrantLock.lockInterruptibly();
        try {
            File fileFindFreshArchive = findFreshArchive();
            // Null here covers both a missing file and one that findFreshArchive has just deleted
            // as expired.
            if (fileFindFreshArchive == null) {
                throw new IOException("日志包已过期");
            }
            FileInputStream fileInputStream = n8.c_2.r(new FileInputStream(fileFindFreshArchive), fileFindFreshArchive);
            try {
                byte[] bArr = new byte[16384];
                while (true) {
                    // Interruption is checked before every chunk, so a cancel stops mid-copy;
                    // bytes already written to outputStream stay there.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("保存已取消");
                    }
                    int i = fileInputStream.read(bArr);
                    if (i < 0) {
                        break;
                    }
                    outputStream.write(bArr, 0, i);
                }
            } catch (Throwable th) {
                g5_2.g(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();
            return fileFindFreshArchive;
        } finally {
            reentrantLock.unlock();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

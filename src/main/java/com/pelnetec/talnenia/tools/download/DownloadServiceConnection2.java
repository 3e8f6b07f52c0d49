/*
 * Keeps a DownloadSession's binder, bound flag and bindDeferred in step with Android's service
 * binding callbacks. On connect it adopts the binder if it is a DownloadBinder, attaches the
 * session's download listener and completes the deferred. A null binding completes the deferred
 * with null. Binding death clears the binder, unbinds and completes the deferred with null, and a
 * disconnect clears the binder and replaces the deferred. After a disconnect or a death, the
 * session's task manager requeues its work.
 */
package com.pelnetec.talnenia.tools.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public final class DownloadServiceConnection2 implements ServiceConnection {
    public final DownloadSession this$0;

    public DownloadServiceConnection2(DownloadSession downloadSession) {
        this.this$0 = downloadSession;
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName componentName) {
        DownloadSession downloadSession = this.this$0;
        DownloadService.DownloadBinder downloadBinder = downloadSession.binder;
        if (downloadBinder != null) {
            // The listener is removed before the binder field is cleared, because afterwards no
            // reference to the binder remains to remove it from.
            downloadBinder.removeDownloadListener(downloadSession.downloadListener);
        }
        this.this$0.binder = null;
        // unbindService is called only while the session still records a binding, and the flag is
        // cleared afterwards in either case.
        if (this.this$0.bound) {
            this.this$0.context.unbindService(this);
        }
        this.this$0.bound = false;
        this.this$0.bindDeferred.complete(null);
        DownloadManager2 downloadManager2 = this.this$0.taskManager;
        if (downloadManager2 != null) {
            downloadManager2.requeueAll();
        }
    }

    @Override // android.content.ServiceConnection
    public final void onNullBinding(ComponentName componentName) {
        this.this$0.bindDeferred.complete(null);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DownloadSession downloadSession = this.this$0;
        // A closed session ignores late connections, leaving its binder and deferred untouched.
        if (downloadSession.closed.get()) {
            return;
        }
        DownloadService.DownloadBinder downloadBinder;
        // Any binder of another type is stored as null, and the deferred is still completed with
        // null.
        if (iBinder instanceof DownloadService.DownloadBinder) {
            downloadBinder = (DownloadService.DownloadBinder) iBinder;
        } else {
            downloadBinder = null;
        }
        downloadSession.binder = downloadBinder;
        if (downloadBinder != null) {
            downloadBinder.addDownloadListener(downloadSession.downloadListener);
        }
        downloadSession.bindDeferred.complete(downloadBinder);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.this$0.binder = null;
        // A fresh, uncompleted deferred replaces the old one. Later awaits therefore suspend until
        // onServiceConnected completes it, while holders of the old deferred keep its value.
        this.this$0.bindDeferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        DownloadManager2 downloadManager2 = this.this$0.taskManager;
        if (downloadManager2 != null) {
            downloadManager2.requeueAll();
        }
    }
}

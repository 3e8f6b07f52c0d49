/*
 * Holds the QR login screen's observable state, which starts at Initial and compares values
 * structurally, plus the current login session. The session reference is dropped when the
 * ViewModel is cleared.
 */
package app.qrlogin;

import androidx.lifecycle.ViewModel;

import auth.QrLoginSession;

public final class QrLoginViewModel extends ViewModel {
    public QrLoginSession currentSession;
    public final androidx.compose.runtime.MutableState state = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(Initial.INSTANCE, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());

    @Override
    public final void onCleared() {
        this.currentSession = null;
    }
}

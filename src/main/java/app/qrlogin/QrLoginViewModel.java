package app.qrlogin;

import androidx.lifecycle.ViewModel;

import app.scope.ScopeComposite;

public final class QrLoginViewModel extends ViewModel {
    public ScopeComposite session;
    public final androidx.compose.runtime.MutableState state = g1.i_2.y(RecordFactoryC.initialState);

    @Override
    public final void onCleared() {
        // Drops the session reference so the cleared model no longer holds it.
        this.session = null;
    }
}

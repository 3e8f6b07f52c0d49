/*
 * A binder callback stub for identity credential calls from Google Play services that holds a
 * ResultCallback for Artifact results. Registration results, together with their status and the
 * held callback, are passed to a helper. Get, delete and create results throw
 * UnsupportedOperationException, so this stub can only be used with calls that report
 * registration.
 */
package app.identity

import app.credentials.Artifact
import app.credentials.CredentialInfo
import app.credentials.DeleteInfo
import app.credentials.ErrorSource
import app.rpc.ServiceStub
import app.tasks.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.b4_2

class IdentityCredentialCallbackStub(
  val callback: ResultCallback<Artifact>
) : ServiceStub(4), IdentityCredentialCallbacks {
  init {
    // Attaches this object under the named callback interface descriptor.
    attachInterface(this, "com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks")
  }

  override fun onGetCredentialResult(status: Status, credentialInfo: CredentialInfo?) {
    throw UnsupportedOperationException()
  }

  override fun onRegisterCredentialResult(status: Status, artifact: Artifact?) {
    b4_2.C(status, artifact, this.callback)
  }

  override fun onDeleteCredentialResult(status: Status, deleteInfo: DeleteInfo?) {
    throw UnsupportedOperationException()
  }

  override fun onCreateCredentialResult(status: Status, errorSource: ErrorSource?) {
    throw UnsupportedOperationException()
  }
}

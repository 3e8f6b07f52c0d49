/*
 * Declares the calls an auth client offers, most keyed by a request id. start and poll return an
 * AuthError, and sendRequest and upload report their outcome through a callback that takes a
 * ProtectedBookAction. fetchToken is the only method that declares the checked ApiException.
 */
package app.contact;

import app.entity.ApiException;
import app.entity.AuthError;
import app.entity.KeyPurpose;
import app.entity.EntryGroup;
import app.entity.InstallCredentials;
import app.entity.NativeSsoEntry;
import app.entity.ProtectedBookAction;
import app.entity.SsoApp;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AuthClient {
    AuthError start(String requestId, KeyPurpose request);

    void sendRequest(String requestId, NativeSsoEntry entry, InstallCredentials request, Function1<ProtectedBookAction, Unit> callback);

    void upload(String requestId, String operationType, KeyPurpose request, byte[] payload, Function1<ProtectedBookAction, Unit> callback);

    /**
     * Returns a raw List, so the compiler checks no element type.
     */
    List listSessions();

    EntryGroup findRecord(SsoApp request);

    String fetchToken(String requestId) throws ApiException;

    void revoke(String requestId);

    AuthError poll(NativeSsoEntry request);
}

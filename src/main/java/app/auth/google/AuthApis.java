/*
 * Holds one shared API descriptor, built once at class load from a new client key and a client
 * builder created with argument 3, under the name Auth.GOOGLE_SIGN_IN_API.
 */
package app.auth.google;

import app.auth.AuthClientKey;
import app.identity.IdentityClientBuilder;
import app.speech.SpeechServiceHub;

public abstract class AuthApis {
	public static final SpeechServiceHub googleSignInApi;

	static {
		AuthClientKey clientKey = new AuthClientKey();
		IdentityClientBuilder clientBuilder = new IdentityClientBuilder(3);
		googleSignInApi = new SpeechServiceHub("Auth.GOOGLE_SIGN_IN_API", clientBuilder, clientKey);
	}
}

/*
 * Holds a mutable security Provider reference that starts as null.
 */
package app.security;

import java.security.Provider;

public class ProviderHolder {
	public Provider provider;

	public ProviderHolder(int variant) {
		super();
		provider = null;
	}
}

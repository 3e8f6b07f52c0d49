/*
 * Sign-in options value holding one flag and one string, both copied from a c_2 builder; equals
 * and hashCode compare those two fields.
 */
package app.auth.google;

import app.auth.AuthOptions;
import app.gms.GmsUtils;

import io.sentry.internal.debugmeta.c_2;

import java.util.Arrays;

public final class GoogleSignInOptionsImpl implements AuthOptions {
	public static final GoogleSignInOptionsImpl DEFAULT_OPTIONS;
	public final boolean booleanOption;
	public final String stringOption;

	static {
		// DEFAULT_OPTIONS has the flag false, and its string is whatever the builder holds in c
		// after construction.
		c_2 builder = new c_2(13, false);
		builder.b = false;
		DEFAULT_OPTIONS = new GoogleSignInOptionsImpl(builder);
	}

	public GoogleSignInOptionsImpl(c_2 options) {
		// Unboxing throws NullPointerException if the builder's b is null.
		this.booleanOption = (Boolean) options.b;
		this.stringOption = (String) options.c;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GoogleSignInOptionsImpl)) {
			return false;
		}
		GoogleSignInOptionsImpl options = (GoogleSignInOptionsImpl) obj;
		return GmsUtils.equal(null, null) && this.booleanOption == options.booleanOption && GmsUtils.equal(this.stringOption, options.stringOption);
	}

	@Override
	public final int hashCode() {
		// Hashes a null slot alongside the flag and string, in the same order that equals compares
		// them.
		return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.booleanOption), this.stringOption});
	}
}

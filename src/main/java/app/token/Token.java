package app.token;

import java.io.Serializable;
import java.util.Objects;
import uk.b_2;
import uk.g_2;

/**
 * 内容载体,由字符串、字节数组或 Base64URL 编码对象之一创建。
 */
public final class Token implements Serializable {


	/** 
	 * <em>内容的 Base64URL 编码形式。</em>
	 */
	public final b_2 encoded;
	

	/**
	 * 内容的字节形式。
	 */
	public final byte[] bytes;
	
	
	/**
	 * 内容的字符串形式。
	 */
	public final String value;
	

	/**
	 * Token 的字符串形式。
	 *
	 * @return 字符串形式,三种形式均为空时返回 {@code null}
	 */
	@Override
	public final String toString() {
	
		
		// Each constructor sets exactly one form and leaves the others null, so the first non-null
		// check decides. Bytes and the encoded form are both decoded with g_2.a.
		if (value != null)
			return value;
		
		
		else if (bytes != null)
			return new String(bytes, g_2.a);
		
			
		else if (encoded != null)
			return new String(encoded.a(), g_2.a);
		
		else
			return null;
	}
	
	
	/**
	 * Creates a new token from the specified Base64URL-encoded object.
	 *
	 * @param encoded The Base64URL-encoded object. Must not be
	 *                {@code null}.
	 */
	public Token(final b_2 encoded) {
	
		value = null;
		bytes = null;
	
		// The null check runs before the field is set, so a null argument throws
		// NullPointerException with this message.
		Objects.requireNonNull(encoded, "The Base64URL-encoded object must not be null");
	
		this.encoded = encoded;
		
		dk.w_2 origin = dk.w_2.JSON;
	}
	
	
	/**
	 * Creates a new token from the specified byte array.
	 *
	 * @param bytes The byte array. Must not be {@code null}.
	 */
	public Token(final byte[] bytes) {
	
		value = null;
	
		Objects.requireNonNull(bytes, "The byte array must not be null");
		
		this.bytes = bytes;
		
		encoded = null;
		
		dk.w_2 origin = dk.w_2.JSON;
	}
	
	
	/**
	 * Creates a new token from the specified string.
	 *
	 * @param value The string. Must not be {@code null}.
	 */
	public Token(String value) {
	
		// The string form is stored as given; bytes and encoded stay null.
		Objects.requireNonNull(value, "The string must not be null");
		
		this.value = value;
		
		bytes = null;
		encoded = null;
		
		dk.w_2 origin = dk.w_2.JSON;
	}
}

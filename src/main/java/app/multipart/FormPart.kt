package app.multipart

import io.ktor.http.Headers

/**
 * A data class representing a form part containing a value and its headers.
 *
 * @property value The value associated with the form part.
 * @property headers The HTTP headers associated with the form part.
 */
public data class FormPart(val value: Any, val headers: Headers)
{
    // the key is always "file", so it takes part in the hash as a fixed value
    override fun hashCode(): Int
    {
        // Equal parts still hash equally, because the fixed key term is the same for every
        // instance.
        return ("file".hashCode() * 31 + value.hashCode()) * 31 + headers.hashCode()
    }

    override fun toString(): String
    {
        return "FormPart(key=file, value=$value, headers=$headers)"
    }
}

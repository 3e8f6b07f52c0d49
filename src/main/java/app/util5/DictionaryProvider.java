/*
 * Abstract source of dictionary data; subclasses supply the DictionaryData they use.
 */
package app.util5;

import app.dictionary.DictionaryData;

public abstract class DictionaryProvider
{
	public abstract DictionaryData getDictionary();
}

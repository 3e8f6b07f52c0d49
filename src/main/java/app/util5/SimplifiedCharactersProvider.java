/*
 * Provides one dictionary, loaded from the STCharacters resource when the class initializes; every
 * instance returns that same shared object.
 */
package app.util5;

import app.dictionary.DictionaryData;

public class SimplifiedCharactersProvider extends DictionaryProvider
{
	public static final DictionaryData dictionary;
	
	static
	{
		dictionary = new DictionaryData(0);
		dictionary.entries = AppUtils.loadDictionary("/data/dictionary/STCharacters.txt");
	}
	
	@Override
	public final DictionaryData getDictionary()
	{
		return dictionary;
	}
}

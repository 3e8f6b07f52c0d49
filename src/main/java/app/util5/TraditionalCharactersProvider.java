/*
 * Provides one dictionary, loaded from the TSCharacters resource during class initialization
 * inside a class lock; every instance returns that same shared object.
 */
package app.util5;

import app.dictionary.DictionaryData;

public class TraditionalCharactersProvider extends DictionaryProvider
{
	public static final DictionaryData dictionary;
	
	static
	{
		synchronized(TraditionalCharactersProvider.class)
		{
			dictionary = new DictionaryData(0);
			dictionary.entries = AppUtils.loadDictionary("/data/dictionary/TSCharacters.txt");
		}
	}
	
	@Override
	public final DictionaryData getDictionary()
	{
		return dictionary;
	}
}

/*
 * Provides one dictionary, loaded from the STPhrases resource during class initialization inside a
 * class lock; every instance returns that same shared object.
 */
package app.util5;

import app.dictionary.DictionaryData;

public class SimplifiedPhrasesProvider extends DictionaryProvider
{
	public static final DictionaryData dictionary;
	
	static
	{
		synchronized(SimplifiedPhrasesProvider.class)
		{
			dictionary = new DictionaryData(0);
			dictionary.entries = AppUtils.loadDictionary("/data/dictionary/STPhrases.txt");
		}
	}
	
	@Override
	public final DictionaryData getDictionary()
	{
		return dictionary;
	}
}

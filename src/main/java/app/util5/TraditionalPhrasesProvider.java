/*
 * Provides one dictionary, loaded from the TSPhrases resource during class initialization inside a
 * class lock; every instance returns that same shared object.
 */
package app.util5;

import app.dictionary.DictionaryData;

public class TraditionalPhrasesProvider extends DictionaryProvider
{
	public static final DictionaryData dictionary;
	
	static
	{
		synchronized(TraditionalPhrasesProvider.class)
		{
			dictionary = new DictionaryData(0);
			dictionary.entries = AppUtils.loadDictionary("/data/dictionary/TSPhrases.txt");
		}
	}
	
	@Override
	public final DictionaryData getDictionary()
	{
		return dictionary;
	}
}

/*
 * Base for iterators that reject remove by always throwing UnsupportedOperationException.
 */
package app.collect;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator
{
	@Override
	public final void remove()
	{
		throw new UnsupportedOperationException();
	}
}

package lib.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The game's one list. Its iterator walks a snapshot taken when iteration starts, so callers may
 * add or remove elements while they loop; the iterator's own remove() removes from this list.
 */
public class JEList<E> extends ArrayList<E> {

	@Override
	public Iterator<E> iterator() {
		// The copy is taken when iterator() is called, so later changes to the list don't affect
		// this walk.
		final Iterator<E> snapshot = new ArrayList<E>(this).iterator();
		return new Iterator<E>() {
			private E last;

			@Override
			public boolean hasNext() {
				return snapshot.hasNext();
			}

			@Override
			public E next() {
				return last = snapshot.next();
			}

			@Override
			public void remove() {
				// Removes the first element equal to last, not the visited position. Called before
				// next(), it removes the first null.
				JEList.this.remove(last);
			}
		};
	}

	/** The first element, or null when the list is empty. */
	public E first() {
		return isEmpty() ? null : get(0);
	}

	/** The last element, or null when the list is empty. */
	public E last() {
		return isEmpty() ? null : get(size() - 1);
	}

	public Collection<E> asCollection() {
		return this;
	}
}

/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Objects searched by example: iterator(pattern) gives the members that match every field the
 * pattern sets, as the comparator decides. Members are kept, and found, in the order they were
 * added. Changes mark the index modified.
 */
public class MultidimensionalIndex<T> extends Persistent {
	private MultidimensionalComparator<T> comparator;
	private ArrayList<T> members = new ArrayList<T>();

	MultidimensionalIndex() {
	}

	MultidimensionalIndex(Storage storage, MultidimensionalComparator<T> comparator) {
		super(storage);
		this.comparator = comparator;
	}

	public MultidimensionalComparator<T> getComparator() {
		return comparator;
	}

	public boolean add(T obj) {
		modify();
		return members.add(obj);
	}

	public boolean remove(Object obj) {
		modify();
		return members.remove(obj);
	}

	public void clear() {
		members.clear();
		modify();
	}

	/** Deallocates every member and empties the index. */
	public void deallocateMembers() {
		for (T obj : members) {
			if (obj instanceof IPersistent) ((IPersistent)obj).deallocate();
		}
		clear();
	}

	/**
	 * The members for which comparator.compare(pattern, member, i) is EQ or LEFT_UNDEFINED in
	 * every dimension i. The result is a copy, so the index may be changed while it is read.
	 */
	public Iterator<T> iterator(T pattern) {
		List<T> found = new ArrayList<T>();
		int dimensions = comparator.getNumberOfDimensions();
		for (T member : members) {
			int i = 0;
			while (i < dimensions) {
				int c = comparator.compare(pattern, member, i);
				if (c != MultidimensionalComparator.EQ && c != MultidimensionalComparator.LEFT_UNDEFINED) break;
				i++;
			}
			if (i == dimensions) found.add(member);
		}
		return found.iterator();
	}
}

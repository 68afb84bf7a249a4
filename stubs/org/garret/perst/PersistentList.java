/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The list made by Storage.createList(): an ArrayList whose changing methods also mark the list
 * modified.
 */
class PersistentList<E> extends Persistent implements IPersistentList<E> {
	/**
	 * Forwards the List calls to a private ArrayList; the changing methods call modify() first, so
	 * the next commit writes the list, but edits made through the returned iterators or subList
	 * views skip modify().
	 */
	private ArrayList<E> items = new ArrayList<E>();

	PersistentList() {
	}

	PersistentList(Storage storage) {
		super(storage);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	public Iterator<E> iterator() {
		return items.iterator();
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public <A> A[] toArray(A[] a) {
		return items.toArray(a);
	}

	public boolean add(E e) {
		modify();
		return items.add(e);
	}

	public boolean remove(Object o) {
		modify();
		return items.remove(o);
	}

	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	public boolean addAll(Collection<? extends E> c) {
		modify();
		return items.addAll(c);
	}

	public boolean addAll(int index, Collection<? extends E> c) {
		modify();
		return items.addAll(index, c);
	}

	public boolean removeAll(Collection<?> c) {
		modify();
		return items.removeAll(c);
	}

	public boolean retainAll(Collection<?> c) {
		modify();
		return items.retainAll(c);
	}

	public void clear() {
		modify();
		items.clear();
	}

	public E get(int index) {
		return items.get(index);
	}

	public E set(int index, E element) {
		modify();
		return items.set(index, element);
	}

	public void add(int index, E element) {
		modify();
		items.add(index, element);
	}

	public E remove(int index) {
		modify();
		return items.remove(index);
	}

	public int indexOf(Object o) {
		return items.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return items.lastIndexOf(o);
	}

	public ListIterator<E> listIterator() {
		return items.listIterator();
	}

	public ListIterator<E> listIterator(int index) {
		return items.listIterator(index);
	}

	public List<E> subList(int fromIndex, int toIndex) {
		return items.subList(fromIndex, toIndex);
	}

	@Override
	public String toString() {
		return items.toString();
	}
}

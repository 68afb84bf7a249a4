/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A unique index: values kept under keys in the keys' natural order (String, Integer...), also
 * readable by position. Changes mark the index modified, so the next commit stores them.
 * Iterators work on a copy taken when they are made.
 */
public class Index<T> extends Persistent {
	public static final int ASCENT_ORDER = 0;

	private ArrayList<Object> keys = new ArrayList<Object>();
	/** Members read from the file stay oids here until they are asked for. */
	private ArrayList<Object> values = new ArrayList<Object>();

	Index() {
	}

	Index(Storage storage) {
		super(storage);
	}

	/** Returns false, and changes nothing, when the key is already present. */
	public boolean put(Object key, T obj) {
		int i = find(key);
		if (i >= 0) return false;
		keys.add(-i - 1, key);
		values.add(-i - 1, obj);
		modify();
		return true;
	}

	/** The value under the key, or null. */
	public T get(Object key) {
		int i = find(key);
		return i >= 0 ? at(i) : null;
	}

	/** Removes the key; returns its value, or null when the key is absent. */
	public T remove(String key) {
		int i = find(key);
		if (i < 0) return null;
		T obj = at(i);
		keys.remove(i);
		values.remove(i);
		modify();
		return obj;
	}

	/** The value at a position in key order. */
	public T getAt(int i) {
		return at(i);
	}

	public int size() {
		return keys.size();
	}

	/** The values in key order. */
	public Iterator<T> iterator() {
		return range(0, keys.size()).iterator();
	}

	/** The values whose (String) keys start with the prefix, in key order. */
	public Iterator<T> prefixIterator(String prefix) {
		int from = find(prefix);
		if (from < 0) from = -from - 1;
		int to = from;
		while (to < keys.size() && ((String)keys.get(to)).startsWith(prefix)) to++;
		return range(from, to).iterator();
	}

	/** Key/value entries in key order. */
	public Iterator<Map.Entry<Object, T>> entryIterator() {
		return entryIterator(0, ASCENT_ORDER);
	}

	/** Entries from the position start on, in key order (ASCENT_ORDER, the only order asked for). */
	public Iterator<Map.Entry<Object, T>> entryIterator(int start, int order) {
		List<Map.Entry<Object, T>> entries = new ArrayList<Map.Entry<Object, T>>();
		for (int i = start; i < keys.size(); i++) {
			entries.add(new AbstractMap.SimpleImmutableEntry<Object, T>(keys.get(i), at(i)));
		}
		return entries.iterator();
	}

	/** Deallocates every member and empties the index. */
	public void deallocateMembers() {
		for (T obj : range(0, keys.size())) {
			if (obj instanceof IPersistent) ((IPersistent)obj).deallocate();
		}
		keys.clear();
		values.clear();
		modify();
	}

	private int find(Object key) {
		return Collections.binarySearch(keys, key, null);
	}

	private T at(int i) {
		Object obj = storage.resolve(values.get(i));
		values.set(i, obj);
		return (T)obj;
	}

	private List<T> range(int from, int to) {
		List<T> list = new ArrayList<T>();
		for (int i = from; i < to; i++) list.add(at(i));
		return list;
	}
}

/*
 * Keeps one Perst storage for the process, opened lazily by init, whose root is a unique
 * string-keyed index mapping names to persistent objects, counters and string lists. init must run
 * before the other accessors, because rootIndex stays null until then. The save, counter and list
 * writers each update the index, mark it modified and commit at once. Removal commits only through
 * deleteFromRMS, and commit and close flush changes made directly through getStorage.
 */
package welrenix.framework.xtend.data.perst;

import welrenix.framework.android.util.FileReader;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.garret.perst.IPersistent;
import org.garret.perst.IPersistentList;
import org.garret.perst.Index;
import org.garret.perst.Storage;
import org.garret.perst.StorageFactory;

import xtend.demo.R;

public class PerstProvider {
	/**
	 * Page pool size passed to Storage.open, 64*1024 = 65536.
	 */
	private static final int PAGE_POOL_SIZE = 64*1024;
	private Storage db = StorageFactory.getInstance().createStorage();
	/**
	 * Created eagerly, but the storage it holds is not opened until init runs.
	 */
	private static PerstProvider instance = new PerstProvider();
	private Index rootIndex;
	
	private PerstProvider() {
	}
	
	public static PerstProvider getInstance() {
		return instance;
	}
	
	public void init() {
		if (!db.isOpened()) {
			// A bare file name inside the app's private files directory, built from the app name
			// resource plus a fixed suffix.
			String databasePath = FileReader.getContext().getString(R.string.app_name) + "_xtendDB.dbs";
			try {
				// Make sure the database file exists
				FileReader.getContext().openFileOutput(databasePath, Context.MODE_APPEND).close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Perst opens by filesystem path, so the Context-relative name is resolved to an
			// absolute path.
			databasePath = FileReader.getContext().getFileStreamPath(databasePath).getAbsolutePath();
			System.out.println("Initializing: " + databasePath);
			db.open(databasePath, PAGE_POOL_SIZE);
			rootIndex = (Index)db.getRoot();
			// A null root means a new or empty file: a unique index is created, so a later put on
			// an existing key returns false instead of adding a duplicate, and the install time is
			// recorded this once.
			if (rootIndex == null) {
				System.out.println("Creating for first time: " + databasePath);
				rootIndex = db.createIndex(String.class, true);
				db.setRoot(rootIndex);
				saveCounter("installTime", System.currentTimeMillis());
			}
			System.out.println("Initialized: " + databasePath);
		}
	}
	
	public Storage getStorage() {
		return db;
	}
	
	public IPersistent getPerstObject(String key) {
		return (IPersistent)rootIndex.get(key);
	}
	
	/**
	 * Failures are only printed and nothing is committed here; deleteFromRMS adds the commit.
	 */
	public void removePerstObject(final String key) {
		try {
			rootIndex.remove(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void savePerstObject(final String key,IPersistent p) {
		System.out.println("PerstProvider: saving " + key);
		// On the unique index, put returns false and leaves the old value when the key is already
		// present.
		final boolean added = rootIndex.put(key, p);
		if (!added) {
			System.out.println("NOT ADDED");
			final IPersistent old = (IPersistent)rootIndex.get(key);
			// Saving the same object again (same oid) changes nothing; a different object replaces
			// the old one, which is deallocated first.
			if (old.getOid() != p.getOid()) {
				old.deallocate();
				rootIndex.remove(key);
				rootIndex.put(key, p);
				System.out.println("REMOVED AND ADDED");
			}			
		} else {
			System.out.println("ADDED");
		}
		rootIndex.modify();
		db.commit();
	}
	
	public void commit() {
		db.commit();
	}
	
	public void close() {
		System.out.println("Closing DB");
		db.commit();
		db.close();
	}
	
	public void deleteFromRMS(String recordKey) {
		removePerstObject(recordKey);
		db.commit();
	}
	
	public String getInstallTime() {
		return String.valueOf(readCounter("installTime"));
	}
	
	public void saveCounter(String name,long counter) {
		final PerstCounter c = new PerstCounter();
		c.setCount(counter);
		// The new counter is stored only when the name is absent; otherwise the stored counter is
		// overwritten in place.
		boolean added = rootIndex.put(name, c);
		if (!added) {
			PerstCounter stored = (PerstCounter)rootIndex.get(name);
			stored.setCount(counter);
			stored.modify();
		}
		rootIndex.modify();
		db.commit();
	}
	
	public void incrementCounter(String name,int increment) {
		final PerstCounter c = new PerstCounter();
		c.setCount(increment);
		// Absent names start at the increment; e.g. stored 5 plus increment 2 becomes 7.
		boolean added = rootIndex.put(name, c);
		if (!added) {
			PerstCounter stored = (PerstCounter)rootIndex.get(name);
			stored.setCount(stored.getCount() + increment);
			stored.modify();
		}
		rootIndex.modify();
		db.commit();
	}
	
	public long readCounter(String name) {
		// The name must already exist, since a missing key yields null and getCount then throws.
		final PerstCounter c = (PerstCounter)rootIndex.get(name);
		return c.getCount();
	}
	
	public List getLOV(String name) {
		// Returns the stored persistent list itself, or null if nothing is stored under the name.
		IPersistentList<String> list = (IPersistentList<String>)rootIndex.get(name);
		return list;
	}
	
	public void saveLOV(String name,List strings) {
		IPersistentList<String> list = (IPersistentList<String>)rootIndex.get(name);
		// An existing list is cleared and refilled, so the same persistent object stays under the
		// key.
		if (list == null) {
			list = (IPersistentList)db.createList();
			list.addAll(strings);
			rootIndex.put(name,list);
		} else {
			list.clear();
			list.addAll(strings);
			list.modify();
		}
		rootIndex.modify();
		db.commit();
	}
	
	public void displayKeys() {
		System.out.println("----------------------");
		System.out.println("Perst keys:");
		final Iterator i = rootIndex.entryIterator();
		while (i.hasNext()) {
			Map.Entry m = (Map.Entry)i.next();
			System.out.println(m.getKey());
		}
		System.out.println("----------------------");
	}
	
}

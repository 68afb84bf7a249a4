/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

/**
 * Base class of stored objects. Like in Perst, each object is stored on its own, its transient
 * and static fields are skipped, references to other persistent objects are kept as oids, and a
 * stored object is created again with its no-argument constructor before its fields are set.
 */
public class Persistent implements IPersistent {
	Storage storage;
	int oid;
	boolean modified;
	/** Set by invalidate(), cleared by load(). */
	boolean raw;

	public Persistent() {
	}

	/**
	 * The object belongs to the storage but gets an oid only from makePersistent (its own or that
	 * of an object reaching it), or from the first commit that reaches it from a stored object.
	 */
	public Persistent(Storage storage) {
		this.storage = storage;
	}

	public int getOid() {
		return oid;
	}

	public boolean isPersistent() {
		return oid != 0;
	}

	public Storage getStorage() {
		return storage;
	}

	public void makePersistent(Storage storage) {
		storage.makePersistent(this);
	}

	public void modify() {
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}

	public void deallocate() {
		if (storage != null) {
			storage.deallocate(this);
		}
	}

	public void invalidate() {
		raw = true;
	}

	/**
	 * Objects it references that were invalidated too are reloaded as they are reached.
	 */
	public void load() {
		if (raw && storage != null) {
			storage.reload(this);
		}
		raw = false;
	}
}

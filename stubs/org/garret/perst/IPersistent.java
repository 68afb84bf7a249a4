/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

/**
 * An object that can be kept in a Storage. Persistent is the implementation.
 */
public interface IPersistent {
	/** The object id, 0 while the object is not persistent. */
	int getOid();

	boolean isPersistent();

	Storage getStorage();

	/** Gives the object an oid in the storage; it is written by the next commit. */
	void makePersistent(Storage storage);

	/** Marks the object changed, so the next commit writes it. */
	void modify();

	boolean isModified();

	/** Removes the object from its storage. */
	void deallocate();

	/** Drops the in-memory state; load() then reads the object as it was last committed. */
	void invalidate();

	/** Reloads an invalidated object; does nothing otherwise. */
	void load();
}

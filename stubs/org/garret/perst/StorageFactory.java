/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

public class StorageFactory {
	private static final StorageFactory instance = new StorageFactory();

	public static StorageFactory getInstance() {
		return instance;
	}

	/** A new storage; open() ties it to a file. */
	public Storage createStorage() {
		return new Storage();
	}
}

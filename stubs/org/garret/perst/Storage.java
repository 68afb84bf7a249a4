/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object store kept in one file. Each persistent object is stored as a record: its class
 * name and its non-transient fields (those declared below Persistent), written with Java
 * serialization, where references to other persistent objects become their oids. commit()
 * writes the records of new and modified objects and then the whole file; open() reads the
 * records back, and an object is built again the first time it is reached, with its
 * no-argument constructor. Index members are reached when the index hands them out.
 */
public class Storage {
	private String path;
	private boolean opened;
	private int rootOid;
	private int nextOid;
	/** The last committed record of each oid. */
	private final Map<Integer, byte[]> records = new HashMap<Integer, byte[]>();
	/** The objects of this storage that are in memory. */
	private final Map<Integer, Persistent> objects = new HashMap<Integer, Persistent>();

	Storage() {
	}

	/**
	 * Opens the storage file; an empty or missing file gives an empty storage. The page pool
	 * size is not used.
	 */
	public synchronized void open(String filePath, long pagePoolSize) {
		path = filePath;
		records.clear();
		objects.clear();
		rootOid = 0;
		nextOid = 1;
		File file = new File(path);
		if (file.length() > 0) {
			try {
				ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					rootOid = in.readInt();
					nextOid = in.readInt();
					records.putAll((Map<Integer, byte[]>)in.readObject());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException("Cannot read " + path, e);
			}
		}
		opened = true;
	}

	public synchronized boolean isOpened() {
		return opened;
	}

	/** Closes without committing. */
	public synchronized void close() {
		opened = false;
		records.clear();
		objects.clear();
		rootOid = 0;
	}

	public synchronized Object getRoot() {
		return rootOid == 0 ? null : getObjectByOID(rootOid);
	}

	public synchronized void setRoot(Object root) {
		rootOid = makePersistent(root);
	}

	/**
	 * Only unique indexes are made (keys that are already present are refused); the type is the
	 * key class, and keys are kept in their natural order.
	 */
	public <T> Index<T> createIndex(Class type, boolean unique) {
		if (!unique) throw new UnsupportedOperationException("Only unique indexes are supported");
		return new Index<T>(this);
	}

	/** The same as createIndex: every Index here also reads by position (getAt). */
	public <T> Index<T> createRandomAccessIndex(Class type, boolean unique) {
		return createIndex(type, unique);
	}

	public <T> MultidimensionalIndex<T> createMultidimensionalIndex(MultidimensionalComparator<T> comparator) {
		return new MultidimensionalIndex<T>(this, comparator);
	}

	public <T> IPersistentList<T> createList() {
		return new PersistentList<T>(this);
	}

	/**
	 * Gives the object an oid, if it has none, and returns the oid. The objects it reaches that
	 * have no oid get one too, so they can be found by oid before the next commit writes them all.
	 */
	public synchronized int makePersistent(Object obj) {
		Persistent p = (Persistent)obj;
		if (p.oid == 0) {
			p.oid = nextOid++;
			objects.put(p.oid, p);
			List<Persistent> reached = new ArrayList<Persistent>();
			reached.add(p);
			try {
				while (!reached.isEmpty()) record(reached.remove(reached.size() - 1), reached);
			} catch (Exception e) {
				throw new RuntimeException("Cannot store object " + p.oid, e);
			}
		}
		p.storage = this;
		return p.oid;
	}

	/** The object with this oid, read from the file if it is not in memory yet; null if none. */
	public synchronized Object getObjectByOID(int oid) {
		Persistent p = objects.get(oid);
		if (p != null) {
			if (p.raw) reload(p);
			return p;
		}
		byte[] record = records.get(oid);
		if (record == null) return null;
		try {
			RecordReader in = new RecordReader(record);
			// Loading the class runs its static initializers, which may fetch this same object.
			Class<?> cls = Class.forName(in.readUTF());
			p = objects.get(oid);
			if (p == null) {
				Constructor<?> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				p = (Persistent)constructor.newInstance();
				p.oid = oid;
				p.storage = this;
				objects.put(oid, p);
				readFields(p, in);
			}
			return p;
		} catch (Exception e) {
			throw new RuntimeException("Cannot load object " + oid, e);
		}
	}

	/**
	 * Writes every new or modified object, and the objects they reach that have no oid yet, then
	 * rewrites the file.
	 */
	public synchronized void commit() {
		if (!opened) throw new IllegalStateException("Storage is not opened");
		try {
			List<Persistent> toWrite = new ArrayList<Persistent>();
			for (Persistent p : objects.values()) {
				if (p.modified || !records.containsKey(p.oid)) toWrite.add(p);
			}
			while (!toWrite.isEmpty()) {
				Persistent p = toWrite.remove(toWrite.size() - 1);
				records.put(p.oid, record(p, toWrite));
				p.modified = false;
			}
			File tmp = new File(path + ".tmp");
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			try {
				out.writeInt(rootOid);
				out.writeInt(nextOid);
				out.writeObject(records);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(new File(path))) throw new IOException("Cannot replace " + path);
		} catch (Exception e) {
			throw new RuntimeException("Cannot commit " + path, e);
		}
	}

	synchronized void deallocate(Persistent p) {
		objects.remove(p.oid);
		records.remove(p.oid);
		p.oid = 0;
	}

	/** Sets the fields of an invalidated object back to its last committed record. */
	synchronized void reload(Persistent p) {
		p.raw = false;
		byte[] record = records.get(p.oid);
		if (record == null) return;
		try {
			RecordReader in = new RecordReader(record);
			in.readUTF();
			readFields(p, in);
			p.modified = false;
		} catch (Exception e) {
			throw new RuntimeException("Cannot load object " + p.oid, e);
		}
	}

	/** An index member as it was read from the file is an oid; this gives the object. */
	Object resolve(Object member) {
		return member instanceof Ref ? getObjectByOID(((Ref)member).oid) : member;
	}

	private byte[] record(Persistent p, final List<Persistent> toWrite) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes) {
			{
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object obj) {
				if (!(obj instanceof Persistent)) return obj;
				Persistent ref = (Persistent)obj;
				if (ref.oid == 0) {
					ref.oid = nextOid++;
					ref.storage = Storage.this;
					objects.put(ref.oid, ref);
					toWrite.add(ref);
				}
				return new Ref(ref.oid);
			}
		};
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (Field f : fields(p.getClass())) {
			values.put(f.getDeclaringClass().getName() + "." + f.getName(), f.get(p));
		}
		out.writeUTF(p.getClass().getName());
		out.writeObject(values);
		out.close();
		return bytes.toByteArray();
	}

	private void readFields(Persistent p, RecordReader in) throws Exception {
		// An index keeps its members as oids until they are asked for.
		in.keepRefs = p instanceof Index;
		Map<String, Object> values = (Map<String, Object>)in.readObject();
		for (Field f : fields(p.getClass())) {
			String key = f.getDeclaringClass().getName() + "." + f.getName();
			if (values.containsKey(key)) f.set(p, values.get(key));
		}
	}

	/** The stored fields: not static, not transient, declared in the classes below Persistent. */
	private static List<Field> fields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != Persistent.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/** A reference to a persistent object inside a record. */
	private static final class Ref implements Serializable {
		final int oid;

		Ref(int oid) {
			this.oid = oid;
		}
	}

	private class RecordReader extends ObjectInputStream {
		boolean keepRefs;

		RecordReader(byte[] record) throws IOException {
			super(new ByteArrayInputStream(record));
			enableResolveObject(true);
		}

		@Override
		protected Object resolveObject(Object obj) {
			return obj instanceof Ref && !keepRefs ? getObjectByOID(((Ref)obj).oid) : obj;
		}
	}
}

/*
 * Marks an object as serializable, persistable through Perst, and able to create a prototype of
 * itself.
 */
package welrenix.framework.android.ui;

import java.io.Serializable;

import org.garret.perst.IPersistent;

public interface Prototypable extends Serializable, IPersistent {

	public Prototypable createPrototype();
}

/*
 * Declares one callback that receives a store ID with its added, edited and deleted entries.
 */
package welrenix.framework.xtend.data.lov;

import java.util.Vector;

public interface StoreUpdateListener 
{
	public void storeChanged(String storeID, Vector additions, Vector edits, Vector deletions);
}

/*
 * Holds a single long count as a Perst persistent object, set and read through plain accessors.
 */
package welrenix.framework.xtend.data.perst;

import org.garret.perst.Persistent;

public class PerstCounter extends Persistent 
{
	private long count;

	public void setCount(long count)
	{
		this.count = count;
	}
	
	public long getCount()
	{
		return this.count;
	}
}

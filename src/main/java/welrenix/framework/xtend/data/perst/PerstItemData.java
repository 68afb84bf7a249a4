/*
 * Stores one record as an array of string fields plus an enabled flag, persisted through Perst.
 * Fields are filled from a GenericBean by position and read or written by index. The record can be
 * copied into a detached clone or into a prototype bound to the same storage. Only setFieldAt and
 * setFieldValueAt call modify().
 */
package welrenix.framework.xtend.data.perst;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.IndexedFieldAccess;

import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class PerstItemData
	extends Persistent implements IndexedFieldAccess, Prototypable
{
	/**
	 * Defaults to true; toString prints it last, and ItemDataComparator treats it as the final
	 * dimension.
	 */
	private boolean enabled = true;
	
	protected String[] data;

    public PerstItemData()
    {
    }
    
    public PerstItemData(int numFields, Storage db)
    {
        super(db); 
        data = new String[numFields];
    }
    
    @Override
    public Object clone()
    {
    	// Built through the no-arg constructor, so the copy has no storage; the field strings are
    	// shared, not copied.
    	PerstItemData i = new PerstItemData();
    	i.data = new String[data.length];
    	System.arraycopy(data, 0, i.data, 0, data.length);
    	i.enabled = enabled;
    	return i;
    }
	
    public void initFromBean(GenericBean bean)
    {
		// A new array is made only when the sizes differ, e.g. 3 fields against a 5-field bean
		// gives a new array of 5; otherwise it is overwritten in place.
		if (data.length != bean.getTableFields().size())
		{
			data = new String[bean.getTableFields().size()];
		}
		for (int i = 0; i < data.length; i++)
		{
			data[i] = bean.getFieldValueAsString(i);
		}
    }
    
	@Override
	public Prototypable createPrototype()
	{
		// Unlike clone, this copy is bound to this object's storage and leaves enabled at its
		// default of true.
		PerstItemData item = new PerstItemData(data.length, this.getStorage());
		for (int i = 0; i < data.length; i++)
		{
			item.data[i] = data[i];
		}
		return item;
	}
    
	public boolean getEnabled()
	{
		return enabled;
	}
	
	public String getFieldAt(int index)
	{
		return data[index];
	}
	
	public String getFieldAtColumnIndex(int i)
	{
		return data[i];
	}
	
	// Implement IndexedFieldAccess interface
	@Override
	public String getFieldValueAsString(int index)
	{
		return getFieldAt(index);
	}
	
	public int getNumFields()
	{
		return data.length;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	/**
	 * Writes without calling modify(), unlike setFieldAt.
	 */
	public void setField(int index, String value)
	{
		data[index] = value;
	}
	
	public void setFieldAt(int index, String value)
	{
		data[index] = value;
		modify();
	}
	
	// Implement IndexedFieldAccess interface
	@Override
	public void setFieldValueAt(int index, String value)
	{
		setFieldAt(index, value);
	}
	
	public int size()
	{
		return data.length;
	}
	
	@Override
	public String toString()
	{
		// For fields {"a", null} with enabled true this gives "[a,null,true]".
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		for (int i = 0; i < data.length; i++)
		{
			sb.append(data[i]);
			sb.append(',');
		}
		sb.append(this.enabled);
		sb.append(']');
		return sb.toString();
	}


}
